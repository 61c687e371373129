package fensaro.tianshan.xg.EcologyResources;

import android.os.Bundle;
import android.widget.TextView;

import fensaro.tianshan.xg.ActivityEx;
import fensaro.tianshan.xg.R;

/**
 * 生态资源
 */
public class EcologyTabActivity extends ActivityEx {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.title_ecology);
	}
}
