/*
 * Fetches a response body from a URL with an HTTP connection and returns it as a String, or
 * returns a JSON error object built by CreatErrorMsg with "code" and "errMsg" fields. OpenConnect
 * first checks the local IP address, then connects with one-minute timeouts and maps each
 * exception type to a code from Constant_URL, and the stored Context is used only to look up
 * localized messages. Callers therefore receive the raw body, the error JSON, or an empty string,
 * all in the same String.
 */
package fensaro.tianshan.xg.Net;

import android.content.Context;

import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.util.CommonFunc;
import fensaro.tianshan.xg.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WCFServiceMananger {
	private static final String TAG = "WCFServiceMananger";
	/**
	 * Both timeouts are in milliseconds: 60 * 1000 = 60000, one minute each.
	 */
	private final int CONNECT_TIMEOUT = 60 * 1000;
	private final int READ_TIMEOUT = 60 * 1000;

	private Context context;

	public WCFServiceMananger(Context context) {
		this.context = context;
	}

	/**
	 * 打开连接得到数据
	 */
	public String OpenConnect(String methodPath) {
		String result = "";
		if (CommonFunc.getLocalIpAddress().endsWith("0.0.0.0")) {
			result = CreatErrorMsg(context,
					Constant_URL.EXP_NET_NO_CONNECT);
		} else {
			HttpURLConnection connection = null;
			try {
				URL url = new URL(methodPath);
				LogUtil.i("URL -->" + url.toString());
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.setUseCaches(true);
				connection.setDefaultUseCaches(true);
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				// Rethrowing a connect-phase timeout as ConnectTimeoutException lets the catch
				// below report it as 1002 instead of the read-timeout code 1003.
				try {
					connection.connect();
				} catch (SocketTimeoutException e) {
					throw new ConnectTimeoutException(e.getMessage());
				}
				int resCode = connection.getResponseCode();
				if (resCode == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(is));
					String lines = null;
					// readLine strips line breaks and the lines are joined without a separator, so
					// a body of "{" and "}" on two lines comes back as "{}".
					while ((lines = in.readLine()) != null) {
						result += lines;
					}
					in.close();
					// An empty 200 body returns "" at once; the finally block still disconnects.
					if (result.equals("")) {
						LogUtil.i("WCFServiceMananger result-->" + result);
						return "";
					}
				} else {
					// Any status other than 200, including other 2xx codes, yields the 1004 error
					// JSON.
					LogUtil.i("WCFServiceMananger resCode-->" + resCode);
					result = CreatErrorMsg(context,
							Constant_URL.EXP_NET_SERVICE_ER);
				}
			} catch (ConnectException e) {
				e.printStackTrace();
				result = CreatErrorMsg(context, Constant_URL.EXP_NET_CONNECT_ERROR);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				result = CreatErrorMsg(context,
						Constant_URL.EXP_NET_CONNECT_TIMEOUT);
			} catch (SocketTimeoutException e) {
				// HttpURLConnection reports connect timeouts as SocketTimeoutException too; those
				// are rethrown from connect() as ConnectTimeoutException, so only read timeouts
				// reach this branch.
				e.printStackTrace();
				result = CreatErrorMsg(context, Constant_URL.EXP_NET_READ_TIME_OUT);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				result = CreatErrorMsg(context, Constant_URL.EXP_NET_CONNECT_ERROR);
			} catch (ProtocolException e) {
				e.printStackTrace();
				result = CreatErrorMsg(context, Constant_URL.EXP_NET_CONNECT_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				result = "";
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Only five codes map to string resources; for any other code errorMsg stays null, and
	 * org.json's put with a null value removes the key, so CreatErrorMsg(ctx, 2002) returns
	 * {"code":2002}.
	 */
	public static String CreatErrorMsg(Context ctx, int errorCodeNum) {
		String errorMsg = null;
		switch (errorCodeNum) {
		case Constant_URL.EXP_NET_NO_CONNECT:
			errorMsg = ctx.getString(R.string.exp_notconnect);
			break;
		case Constant_URL.EXP_NET_CONNECT_TIMEOUT:
			errorMsg = ctx.getString(R.string.exp_connecttimeout);
			break;
		case Constant_URL.EXP_NET_READ_TIME_OUT:
			errorMsg = ctx.getString(R.string.exp_readtimeout);
			break;
		case Constant_URL.EXP_NET_SERVICE_ER:
			errorMsg = ctx.getString(R.string.exp_interface);
			break;
		case Constant_URL.EXP_NET_CONNECT_ERROR:
			errorMsg = ctx.getString(R.string.exp_connect);
			break;
		default:
			break;
		}
		final JSONObject jsonP = new JSONObject();
		try {
			jsonP.put("code", errorCodeNum);
			jsonP.put("errMsg", errorMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonP.toString();
	}
}
