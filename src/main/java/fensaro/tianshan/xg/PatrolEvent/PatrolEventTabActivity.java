package fensaro.tianshan.xg.PatrolEvent;

import android.os.Bundle;
import android.widget.TextView;

import fensaro.tianshan.xg.ActivityEx;
import fensaro.tianshan.xg.R;

/**
 * 巡检事件
 */
public class PatrolEventTabActivity extends ActivityEx {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.patrol_event);
	}
}
