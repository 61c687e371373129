/*
 * Callback that FileUploadTask calls from onPostExecute with the result code and, on failure, the
 * failed paths.
 */
package fensaro.tianshan.xg.Attach;

import java.util.ArrayList;

public interface IFileUpload {
	/**
	 * 上传结束 1上传成功；2上传失败；3文件不存在
	 */
	public void OnUploadEnd(int ret,ArrayList<String> lstFail);
}
