/*
 * Tab host with a single tab titled from title_emergency_task. The tab's content is
 * EmergencyTaskCompletedActivity, launched inside it. Each further tab would need its own addTab
 * call with a distinct tag.
 */
package fensaro.tianshan.xg.EmergencyTask;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import fensaro.tianshan.xg.R;

/**
 * 紧急任务: 已执行任务一个标签页
 */
public class EmergencyTaskTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("completed").setIndicator(getString(R.string.title_emergency_task))
				.setContent(new Intent(this, EmergencyTaskCompletedActivity.class)));
	}
}
