/*
 * Tab host with a single tab titled from title_patrol_task. The tab's content is
 * PatrolTaskProcessingActivity, launched inside it. Each further tab would need its own addTab
 * call with a distinct tag.
 */
package fensaro.tianshan.xg.Patrol;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import fensaro.tianshan.xg.R;

/**
 * 巡检任务: 待执行任务一个标签页
 */
public class PatrolTaskTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("processing").setIndicator(getString(R.string.title_patrol_task))
				.setContent(new Intent(this, PatrolTaskProcessingActivity.class)));
	}
}
