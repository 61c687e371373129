package fensaro.tianshan.xg.Report;

import android.os.Bundle;
import android.widget.TextView;

import fensaro.tianshan.xg.ActivityEx;
import fensaro.tianshan.xg.R;

/**
 * 补点上传
 */
public class AddWatchTracksPoint extends ActivityEx {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.watchtrack_upload);
	}
}
