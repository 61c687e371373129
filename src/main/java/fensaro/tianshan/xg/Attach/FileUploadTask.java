/*
 * Sends files to the server one by one on a background thread, each as the raw body of its own
 * POST, with its metadata (owner, association id, name, extension, size, image level) URL-encoded
 * into the address. The constructors fill attachList, mId and the callback. onPreExecute resets
 * the failure list and may show a progress dialog. doInBackground uploads the files, fills
 * lstFail2Upload and drives onProgressUpdate through publishProgress. onPostExecute then turns the
 * return code and that list into one OnUploadEnd call. The first failed file stops the run, and
 * every later file is reported as failed with it.
 */
package fensaro.tianshan.xg.Attach;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import fensaro.tianshan.xg.Media.FileAccessEx;
import fensaro.tianshan.xg.Net.Constant_URL;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.util.CommonFunc;
import fensaro.tianshan.xg.util.JsonUtil;
import fensaro.tianshan.xg.util.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads each path in attachList as its own raw POST and reports the outcome to IFileUpload from
 * onPostExecute. doInBackground returns only RET_FILE_NOT_EXIST (nothing to upload) or
 * RET_UPLOAD_OVER (loop ended, with or without failures).
 */
public class FileUploadTask extends AsyncTask<Object, Integer, Integer> {

    /**
     * Used on the UI thread for the dialog and toasts, and on the background thread to look up the
     * server base address.
     */
    public Context context;
    /**
     * Files are uploaded in the order of this list. After a failure, the same order decides which
     * paths count as not sent; a null or empty list ends the run with RET_FILE_NOT_EXIST.
     */
    public ArrayList<String> attachList;
    /**
     * Sent as AssociationID with every file of the run.
     */
    private String mId;
    private ProgressDialog dialog;
    private IFileUpload mIFileUpload;
    /**
     * Stays false unless the multi-file constructor sets it; when false, no dialog is built and no
     * progress or timeout toast is published.
     */
    private boolean mShowDialog;
    /**
     * Written only by doInBackground and read by onPostExecute. The first entry is always the file
     * that failed, and the rest are the files listed after it.
     */
    private ArrayList<String> lstFail2Upload;

    /**
     * Both timeouts are in milliseconds, so 240000 allows four minutes to connect and four minutes
     * between reads, for each file separately.
     */
    private final int CONNECT_TIMEOUT = 240000;
    private final int READ_TIMEOUT = 240000;
    /**
     * doInBackground returns RET_UPLOAD_OVER or RET_FILE_NOT_EXIST. onPostExecute turns
     * RET_UPLOAD_OVER into SUCCEED or FAIL.
     */
    public static final int RET_UPLOAD_OVER = 0;// 是否上传完毕
    public static final int RET_UPLOAD_SUCCEED = 1;// 是否上传成功
    public static final int RET_UPLOAD_FAIL = 2;// 是否上传失败
    public static final int RET_FILE_NOT_EXIST = 3;// 文件不存在

    public static final int CATEGORY_LIVECASE = 0;  // 现场证据
    public static final int CATEGORY_SHIFT = 1;     // 交接班
    public static final int CATEGORY_MESSAGE = 2;   // 系统消息
    public static final int CATEGORY_TASK = 3;      // 工作任务
    public static final int CATEGORY_DEVFAULT = 4;  // 设备故障

    public static final int CATEGORY_BROADCAST = 5;  // 通知发布

    /**
     * 手持单文件上传
     */
    public FileUploadTask(Context ctx, String filepath, String id,
                          int category, IFileUpload iFileUpload) {
        // mShowDialog is not set here, so a single-file upload runs with no dialog and no
        // progress.
        context = ctx;
        mId = id;
        attachList = new ArrayList<String>();
        attachList.add(filepath);

        mIFileUpload = iFileUpload;
    }

    /**
     * 手持多文件上传
     */
    public FileUploadTask(Context ctx, ArrayList<String> filelist, String id,
                          int category, IFileUpload iFileUpload, boolean isShow) {
        context = ctx;
        mId = id;
        // The caller's list object is kept, not copied, so changing it before the task finishes
        // changes what gets uploaded.
        attachList = filelist;

        mIFileUpload = iFileUpload;

        mShowDialog = isShow;
    }

    @Override
    protected void onPreExecute() {
        if (lstFail2Upload == null)
            lstFail2Upload = new ArrayList<String>();

        // Emptied before each run so that onPostExecute sees only this run's failures.
        lstFail2Upload.clear();
        // dialog stays null when mShowDialog is false, which is why onPostExecute checks it before
        // calling dismiss.
        if (mShowDialog) {
            dialog = new ProgressDialog(context);
            dialog.setIcon(R.drawable.earth_upload);
            dialog.setTitle(R.string.uploadPre);
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            // The bar runs from 0 to 100, matching the percentages doInBackground computes across
            // all files.
            dialog.setMax(100);
            dialog.show();
            dialog.setCancelable(false);// 对话框不响应回退按键事件
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (mShowDialog) {
            // -1 is the marker doInBackground publishes when the server rejects a file; every
            // other value is a percentage.
            if (progress[0] == -1) {
                Toast.makeText(context, R.string.exp_connecttimeout,
                        Toast.LENGTH_LONG).show();
            } else {
                dialog.setProgress(progress[0]);
                dialog.setTitle(R.string.uploading);
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (mIFileUpload != null) {
            // Only RET_FILE_NOT_EXIST and RET_UPLOAD_OVER can arrive here. RET_UPLOAD_OVER counts
            // as success only when no path was recorded as failed.
            if (result == RET_FILE_NOT_EXIST) {
                mIFileUpload.OnUploadEnd(RET_FILE_NOT_EXIST, null);
            } else if (result == RET_UPLOAD_OVER) {
                if (lstFail2Upload != null && lstFail2Upload.size() != 0) {
                    mIFileUpload.OnUploadEnd(RET_UPLOAD_FAIL, lstFail2Upload);
                } else {
                    mIFileUpload.OnUploadEnd(RET_UPLOAD_SUCCEED, null);
                }
            }
        }
    }

    @Override
    protected Integer doInBackground(Object... arg0) {
        if (lstFail2Upload == null)
            lstFail2Upload = new ArrayList<String>();

        lstFail2Upload.clear();

        // Returns before any connection is opened.
        if (attachList == null || attachList.size() == 0) {
            return RET_FILE_NOT_EXIST;
        }
        int progress = 0;
        int currentPos = 0;
        int filenum = attachList.size();
        for (String filePath : attachList) {
            if (mShowDialog) {
                currentPos++;
                // Before file n of filenum, the bar jumps to (n-1)*100/filenum; with 4 files, the
                // second one starts at 25.
                progress = (currentPos - 1) * 100 / filenum;
                publishProgress(progress);
            }

            try {
                // fileLength is sent as FileSize and is also the divisor for progress within the
                // file.
                FileAccessEx fileAccessEx = new FileAccessEx(filePath, 0);
                Long fileLength = fileAccessEx.getFileLength();
                // Each read takes at most 102400 bytes.
                byte[] buffer = new byte[1024 * 100];
                Long nStart = 0L;
                int length = -1;
                File file = new File(filePath);
                String fileName = file.getName();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("OwnerModule", "KeepWatch");
                    obj.put("AssociationID", mId);
                    obj.put("IsDefault", 1);
                    obj.put("Name", fileName);
                    // FileType is the extension including the dot, e.g. "a.jpg" gives ".jpg". A
                    // name with no dot gives "".
                    String fileType = fileName.lastIndexOf(".") == -1 ? ""
                            : fileName.substring(fileName.lastIndexOf("."));
                    obj.put("FileType", fileType);
                    obj.put("FileSize", fileLength.toString());
                    obj.put("TextIntroduction", "test");
                    int level = 2;
                    // Level 1 marks images, 2 everything else. The checks ignore case, so ".JPG"
                    // gets 1 too.
                    fileType = fileType.toLowerCase(Locale.ROOT);
                    if (fileType.equals(".jpg") ||
                            fileType.equals(".jpeg") || fileType.equals(".bmp")
                            || fileType.equals(".gif") || fileType.equals(".png")) {
                        level = 1;//图片
                    }
                    obj.put("Level", level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole metadata JSON is URL-encoded as UTF-8 and appended after the server
                // base and UPLOAD_FILE, so only the file bytes go in the body.
                String urlStr = CommonFunc.GetServer(context)
                        + Constant_URL.UPLOAD_FILE
                        + URLEncoder.encode(obj.toString(), "utf-8");
                URL url = new URL(urlStr);

                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // setDoOutput(true) allows getOutputStream, and together with POST it makes the
                // file bytes the request body.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);// 不允许使用缓存
                conn.setDefaultUseCaches(false);
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod("POST");

                // 文件内容直接作为请求体发送
                DataOutputStream ds = new DataOutputStream(
                        conn.getOutputStream());
                FileInputStream fStream = new FileInputStream(file);
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                    if (mShowDialog) {
                        nStart += length;
                        // Adds this file's share to its base value: with 4 files, file 2 at 50000
                        // of 100000 bytes gives 25 + (100*50000/100000)/4 = 25 + 12 = 37. An empty
                        // file never enters this loop, so fileLength is not used as a divisor for
                        // it.
                        progress = (int) ((currentPos - 1) * 100 / filenum + ((100 * nStart) / fileLength) / filenum);
                        publishProgress(progress);
                    }
                }
                fStream.close();
                // The request body is flushed and closed before getInputStream, which then waits
                // for the reply.
                ds.flush();
                ds.close();

                // An HTTP error status makes getInputStream throw, and the IOException handler
                // then records the file as failed.
                InputStream is = conn.getInputStream();// 获得返回值

                StringBuffer b = new StringBuffer();
                int ch;
                // Each byte becomes one char, so the reply is compared without any charset
                // decoding.
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                String result = b.toString();
                is.close();
                conn.disconnect();
                // An empty reply fails this file and stops the loop. Later files are not sent; they
                // are listed in lstFail2Upload after the loop.
                if (result == null || result.equals("")) {
                    lstFail2Upload.add(filePath);
                    break;
                } else {
                    // A plain "false" body fails the file and, when the dialog is on, shows the
                    // timeout toast.
                    if (result.equals("false")) {
                        if (mShowDialog) {
                            publishProgress(-1);
                        }
                        lstFail2Upload.add(filePath);

                        break;
                    } else {
                        // Any other reply is read as JSON, and only its UploadFileResult value is
                        // checked.
                        String upload_result = JsonUtil.GetJsonString(result,
                                "UploadFileResult");
                        int code = -1;
                        // code is 1000 for "true" and -1 otherwise. -1 takes the failure branch,
                        // so only a "true" reply counts as uploaded.
                        if (upload_result.equals("true"))
                            code = 1000;

                        if (code == 0)
                            continue;
                        if (code == -1 || code == Constant_URL.EXP_NET_NO_CONNECT
                                || code == Constant_URL.EXP_NET_CONNECT_ERROR
                                || code == Constant_URL.EXP_NET_CONNECT_TIMEOUT) {
                            if (mShowDialog) {
                                publishProgress(-1);
                            }
                            lstFail2Upload.add(filePath);
                            break;   // 上传失败退出
                        }
                    }
                }
            } catch (IOException e) {
                // Any IOException, whether from opening, writing or reading, fails this file and
                // ends the loop without a toast.
                lstFail2Upload.add(filePath);

                e.printStackTrace();
                LogUtil.e("IO异常=" + e.toString());
                break;
            }
        }

        // A failure stops the loop, so the files after the first failed one are failed too.
        if (lstFail2Upload.size() != 0) {
            lstFail2Upload.addAll(attachList.subList(
                    attachList.indexOf(lstFail2Upload.get(0)) + 1, filenum));
        }
        // Returns RET_UPLOAD_OVER even after failures. onPostExecute decides the outcome from
        // lstFail2Upload.
        return RET_UPLOAD_OVER;

    }
}
