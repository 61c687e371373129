/*
 * Adapter listing executed emergency tasks with content, publisher and formatted end time. Tapping
 * a row opens EmergencyTaskInfoActivity with the task passed as a Serializable extra. It then
 * tells the optional IemergencyTask listener the row's position.
 */
package fensaro.tianshan.xg.EmergencyTask;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensaro.tianshan.xg.Data.ExecutedTaskResult;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.util.CommonUtils;

import java.util.ArrayList;

/**
 * 已执行紧急任务列表: 内容、发布人、结束时间; 点击打开任务详情
 */
public class EmergencyTaskCompletedAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ExecutedTaskResult> mList;
	private IemergencyTask mIemergencyTask;

	public EmergencyTaskCompletedAdapter(Context context, ArrayList<ExecutedTaskResult> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the list
	 * view itself.
	 */
	public void setData(ArrayList<ExecutedTaskResult> list) {
		mList = list;
	}

	public void setIEmergencyTask(IemergencyTask iemergencyTask) {
		mIemergencyTask = iemergencyTask;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ExecutedTaskResult getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.emergency_task_item, parent, false);
		// A null TaskEndTime shows as empty text, because ConvertDate maps null to an empty
		// string.
		final ExecutedTaskResult item = getItem(position);
		((TextView) convertView.findViewById(R.id.task_content)).setText(item.TaskContent);
		((TextView) convertView.findViewById(R.id.task_publisher)).setText(item.TaskInvokerName);
		((TextView) convertView.findViewById(R.id.task_finish_time)).setText(CommonUtils.ConvertDate(item.TaskEndTime));
		// The listener is rebuilt on every bind, so a recycled row always opens the task it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EmergencyTaskInfoActivity.class);
				// The whole object travels in the Intent, including its local id and flag.
				intent.putExtra("intent_emergency_task", item);
				mContext.startActivity(intent);
				// The callback runs after the activity is started. A null listener just skips it.
				if (mIemergencyTask != null)
					mIemergencyTask.ItemClicked(position);
			}
		});
		return convertView;
	}
}
