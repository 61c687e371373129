/*
 * Date and file helpers. They build and parse WCF-style date strings, format dates as yyyy-MM-dd
 * HH:mm, and copy a raw resource to a file path.
 */
package fensaro.tianshan.xg.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	// WCF日期格式: /Date(1700000000000+0800)/
	private static final Pattern CSHARP_DATE = Pattern.compile("^/Date\\((-?\\d{1,18})([+-]\\d{4})?\\)/$");

	public static String getCurDateSerializer() {
		// Appends a fixed +0800 to the current epoch milliseconds. GetCSharpDate ignores the
		// offset and uses only the milliseconds.
		return "/Date(" + System.currentTimeMillis() + "+0800)/";
	}

	public static String getCurrentDateTime() {
		return ConvertDate(new Date());
	}

	/**
	 * 把raw资源复制到指定路径
	 */
	public static void copyFile(Context context, int rawId, String path) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(rawId);
			out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read reports end of stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// Only logs the failure, and a partly written file can remain at path.
			LogUtil.e("复制文件失败:" + e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析WCF日期, 空或格式不对时返回null
	 */
	public static Date GetCSharpDate(String date) {
		if (date == null)
			return null;
		Matcher m = CSHARP_DATE.matcher(date);
		if (!m.matches())
			return null;
		// Group 1 holds the signed epoch milliseconds, and the optional offset in group 2 is
		// ignored. So /Date(1700000000000+0800)/ and /Date(1700000000000)/ give the same Date. The
		// 18-digit limit keeps parseLong within long range.
		return new Date(Long.parseLong(m.group(1)));
	}

	public static String ConvertDate(Date date) {
		if (date == null)
			return "";
		// SimpleDateFormat is not thread-safe, so a fresh one is built on every call. The output
		// uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
