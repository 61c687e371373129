package fensaro.tianshan.xg.PatrolDataManage;

import android.os.Bundle;
import android.widget.TextView;

import fensaro.tianshan.xg.ActivityEx;
import fensaro.tianshan.xg.R;

/**
 * 数据管理
 */
public class PatrolDataManageActivity extends ActivityEx {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.data_manage);
	}
}
