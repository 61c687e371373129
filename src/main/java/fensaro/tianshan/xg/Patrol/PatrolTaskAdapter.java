/*
 * Adapter listing patrol tasks by name, with progress shown as done/required, for example 3/5.
 * Tapping a row reports its position to the IpatrolTask listener if one is set. setData swaps the
 * list without notifying, so callers must refresh the view themselves.
 */
package fensaro.tianshan.xg.Patrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensaro.tianshan.xg.R;

import java.util.ArrayList;

/**
 * 巡检任务列表: 任务名称和 已巡检次数/需要巡检次数
 */
public class PatrolTaskAdapter extends BaseAdapter {

	public interface OnRefreshItemListener {
		void onRefresh();
	}

	public interface OnCompleteClickListener {
		void CompleteClick(int id);
	}

	private Context mContext;
	private ArrayList<PatrolTask.EventResult> mList;
	private IpatrolTask mIPatrolTask;
	private OnRefreshItemListener mOnRefreshItemListener;
	private OnCompleteClickListener mOnCompleteClickListener;

	public PatrolTaskAdapter(Context context, ArrayList<PatrolTask.EventResult> list) {
		mContext = context;
		mList = list;
	}

	public void setData(ArrayList<PatrolTask.EventResult> list) {
		mList = list;
	}

	public void setIPatrolTask(IpatrolTask iPatrolTask) {
		mIPatrolTask = iPatrolTask;
	}

	public void setonRefreshItemListener(OnRefreshItemListener listener) {
		mOnRefreshItemListener = listener;
	}

	public void setOnCompleteClickListener(OnCompleteClickListener listener) {
		mOnCompleteClickListener = listener;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public PatrolTask.EventResult getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.patrol_task_item, parent, false);
		PatrolTask.EventResult item = getItem(position);
		((TextView) convertView.findViewById(R.id.task_name)).setText(item.Name);
		((TextView) convertView.findViewById(R.id.task_times)).setText(item.WatchedTimes + "/" + item.WatchTimes);
		// Rebuilt on every bind, so a recycled row reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIPatrolTask != null)
					mIPatrolTask.ItemClicked(position);
			}
		});
		return convertView;
	}
}
