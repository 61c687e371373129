/*
 * List adapter for attachment thumbnails. In picture mode each row's image is fetched from the
 * item's URL through the shared Volley queue; otherwise every row shows the fixed video icon.
 * setData swaps the list and the mode together and refreshes the view. A freshly constructed
 * adapter stays in video mode until setData passes true.
 */
package fensaro.tianshan.xg.Attach;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import fensaro.tianshan.xg.Data.AttachmentsBean.GetAttachmentsResultBean;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.model.RequestManager;
import fensaro.tianshan.xg.util.LogUtil;

import java.util.ArrayList;

/**
 * 附件列表: 照片从服务器地址加载, 视频显示视频图标
 */
public class AttchAdapterForResultBean extends BaseAdapter {

	private Context mContext;
	private ArrayList<GetAttachmentsResultBean> mList;
	private boolean isPicture;

	public AttchAdapterForResultBean(Context context, ArrayList<GetAttachmentsResultBean> list) {
		mContext = context;
		mList = list;
	}

	public void setData(ArrayList<GetAttachmentsResultBean> list, boolean isPicture) {
		mList = list;
		this.isPicture = isPicture;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public GetAttachmentsResultBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.attach_item, parent, false);
		final ImageView image = (ImageView) convertView.findViewById(R.id.attach_image);
		// In video mode no request is made and the URL is never read, so items without a URL still
		// render.
		if (!isPicture) {
			image.setImageResource(R.drawable.icon_video);
			return convertView;
		}
		final String url = getItem(position).getURL();
		// The view is tagged with the URL it is waiting for, so the response can check whether the
		// recycled view has since been bound to another row.
		image.setTag(url);
		// Max width and height of zero ask Volley to decode at full size, cropped by CENTER_CROP,
		// in RGB_565 at two bytes per pixel. A failed load is only logged, and the recycled view
		// keeps whatever image it showed last.
		RequestManager.getRequestQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// 控件已被复用给别的附件时不再设置
				if (url.equals(image.getTag()))
					image.setImageBitmap(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("加载图片失败:" + url);
			}
		}));
		return convertView;
	}
}
