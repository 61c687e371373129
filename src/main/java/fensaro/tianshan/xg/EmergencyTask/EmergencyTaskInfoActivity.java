/*
 * Shows one emergency task read-only. The task passed in the intent fills the text fields,
 * feedback editing and the upload button are turned off, and the task's attachments are fetched by
 * TaskId. The Volley callbacks hand the parsed AttachmentsBean, or an error, to handler, which
 * routes it to getSuccess, getError or NetError; getSuccess splits the files into a picture grid
 * and a video grid. The intent must carry an ExecutedTaskResult under "intent_emergency_task",
 * because initView and getAttachments both read mInfo.
 */
package fensaro.tianshan.xg.EmergencyTask;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import fensaro.tianshan.xg.ActivityEx;
import fensaro.tianshan.xg.Attach.AttchAdapterForResultBean;
import fensaro.tianshan.xg.Data.AttachmentsBean;
import fensaro.tianshan.xg.Data.AttchFile;
import fensaro.tianshan.xg.Data.ExecutedTaskResult;
import fensaro.tianshan.xg.Net.Constant_URL;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.model.RequestManager;
import fensaro.tianshan.xg.util.CommonFunc;
import fensaro.tianshan.xg.util.CommonUtils;
import fensaro.tianshan.xg.util.LogUtil;
import fensaro.tianshan.xg.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class EmergencyTaskInfoActivity extends ActivityEx implements View.OnClickListener {

    private EmergencyTaskInfoActivity mContext;
    private TextView task_time, task_finish_time, task_publisher, task_content;
    private EditText feedbackContent;
    private MyGridView camera_grid;
    private MyGridView video_grid;

    private AttchAdapterForResultBean mPicAdapter;

    private AttchAdapterForResultBean mVideoAdapter;

    private LinearLayout ll_task_finish_time;

    private ExecutedTaskResult mInfo; //跳转时传过来的数据

    /**
     * Message codes for handler; each code has the same name as the method it dispatches to.
     */
    private final int getSuccess = 0,getError=1,NetError = 2;
    /**
     * Built on the main thread with its default looper, so every branch runs there and may update
     * views and show toasts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case getSuccess:
                    getSuccess(msg);
                    break;

                case getError:
                    getError(msg);
                    break;

                case NetError:
                    NetError(msg);
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_tasks_report);
        mContext = this;
        // Must be read before initView and getAttachments, which both dereference it.
        mInfo= (ExecutedTaskResult) getIntent().getSerializableExtra("intent_emergency_task");
        initView();
        getAttachments();
    }
    private void initView(){
        ((TextView)findViewById(R.id.title)).setText(R.string.title_emergency_task_info);
        ll_task_finish_time = (LinearLayout) findViewById(R.id.ll_task_finish_time);
        ll_task_finish_time.setVisibility(View.VISIBLE);
        task_time = (TextView) findViewById(R.id.task_time);
        task_finish_time = (TextView) findViewById(R.id.task_finish_time);
        task_publisher = (TextView) findViewById(R.id.task_publisher);
        task_content = (TextView) findViewById(R.id.task_content);
        feedbackContent = (EditText) findViewById(R.id.feedbackContent);
        // The feedback box only displays the stored TaskFeedback; it cannot be edited and shows no
        // hint.
        feedbackContent.setEnabled(false);
        feedbackContent.setHint("");
        TextView tv_camera = (TextView) findViewById(R.id.tv_camera);
        TextView tv_video = (TextView) findViewById(R.id.tv_video);
        tv_camera.setText("照片展示：");
        tv_video.setText("视频展示：");
        // No upload is offered in this read-only view.
        findViewById(R.id.task_upload_button).setVisibility(View.GONE);
        //初始化布局
        task_time.setText(CommonUtils.ConvertDate(mInfo.TaskCreateTime));
        task_finish_time.setText(CommonUtils.ConvertDate(mInfo.TaskEndTime));
        task_publisher.setText(mInfo.TaskInvokerName);
        task_content.setText(mInfo.TaskContent);
        feedbackContent.setText(mInfo.TaskFeedback);
        //获取布局控件
        camera_grid = (MyGridView) findViewById(R.id.camera_grid);
        video_grid = (MyGridView) findViewById(R.id.video_grid);
        //照片列表
        ArrayList<AttchFile> mPicList = new ArrayList<>();
        // Both adapters start with no data; getSuccess fills them once the attachments arrive.
        mPicAdapter = new AttchAdapterForResultBean(this, null);
        camera_grid.setAdapter(mPicAdapter);
        //视频列表
        BitmapFactory.decodeResource(getResources(), R.drawable.icon_video);
        ArrayList<AttchFile> mVideoList = new ArrayList<>();
        mVideoAdapter = new AttchAdapterForResultBean(this, null);
        video_grid.setAdapter(mVideoAdapter);
        //重置照片列表高度
        LinearLayout.LayoutParams cameraParams = (LinearLayout.LayoutParams) camera_grid.getLayoutParams();// 取控件当前的布局参数
        // Height is 67 pixels per row, counting one row more than the integer quotient; mPicList
        // is empty here, so e.g. with 3 columns it is (0 / 3 + 1) * 67 = 67, and getSuccess does
        // not change it.
        cameraParams.height = (mPicList.size() / camera_grid.getNumColumns() + 1) * 67;
        camera_grid.setLayoutParams(cameraParams);
        //返回事件
        Button btnReturn = (Button) findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReturn:
                finish();
                break;
        }
    }

    /***************************获得任务的附件*************************************************/
    private void getAttachments(){
        // The URL is the server, then the DOWNLOAD_FILE path, then the task's TaskId.
        String url= CommonFunc.GetServer(mContext) + Constant_URL.DOWNLOAD_FILE + mInfo.TaskId;
        LogUtil.e("获取附件url=" + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtil.e("返回结果=" + s);
                Gson gson = new Gson();
                AttachmentsBean attachmentsBean = null;
                try {
                    attachmentsBean = gson.fromJson(s, AttachmentsBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A JsonSyntaxException is caught and leaves attachmentsBean null, as does an
                // empty body, which Gson parses to null; both cases go to getError.
                if (attachmentsBean != null) {
                    handler.sendMessage(handler.obtainMessage(getSuccess, attachmentsBean));
                } else {
                    handler.sendMessage(handler.obtainMessage(getError, attachmentsBean));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.e("返回错误=" + volleyError);
                // The toast text is Volley's error message; NetError falls back to the get-data
                // error when there is none.
                handler.sendMessage(handler.obtainMessage(NetError, volleyError.getMessage()));
            }
        });
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Sorts the result by exact, case-sensitive file type: ".jpg" entries go to the picture grid
     * and ".mp4" entries to the video grid, and any other type is dropped. A null result list
     * leaves both grids as they were.
     */
    private void getSuccess(Message msg){
        AttachmentsBean attachmentsBean = (AttachmentsBean) msg.obj;
        List<AttachmentsBean.GetAttachmentsResultBean> data = attachmentsBean.getGetResourcesResult();
        if (data != null) {
            ArrayList<AttachmentsBean.GetAttachmentsResultBean> jpg = new ArrayList<>();
            ArrayList<AttachmentsBean.GetAttachmentsResultBean> mp4 = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                AttachmentsBean.GetAttachmentsResultBean temp = data.get(i);
                if (".jpg".equals(temp.getFileType())) {
                    jpg.add(temp);
                } else if (".mp4".equals(temp.getFileType())) {
                    mp4.add(temp);
                }
            }
            mPicAdapter.setData(jpg, true);
            mVideoAdapter.setData(mp4, false);
        }
    }

    /**
     * Used when the response body could not be turned into an AttachmentsBean.
     */
    private void getError(Message msg){
        Toast.makeText(getApplicationContext(), R.string.exp_getdata, Toast.LENGTH_SHORT).show();
    }
    private void NetError(Message msg){
        // Only a toast is shown; both grids stay empty.
        String text = msg.obj != null ? (String) msg.obj : getString(R.string.exp_getdata);
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
