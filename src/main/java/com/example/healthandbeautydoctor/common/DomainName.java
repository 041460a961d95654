package com.example.healthandbeautydoctor.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 服务器地址。The base address comes from the setting "domain.name" (a system property), so runs
 * and tests point the app at the server they start; it ends with a path segment and "/", so that
 * the addresses the app builds with a further "/" keep a single slash after the host.
 */
public class DomainName {
	/**
	 * Public and not final, so code that runs later, tests included, may point the app at another
	 * server by reassigning it.
	 */
	public static String domainName = System.getProperty("domain.name",
			"http://127.0.0.1:8080/app/");
	public static String controller = "?c=appuser_1_0";
	public static String apikey = "";
	public static boolean isLoginEC = false;

	/** 把 content:// 或 file:// 的 Uri 转成文件路径 */
	public static String getRealFilePath(Context context, Uri uri) {
		// A null Uri gives a null path, not an exception.
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is taken to be a plain file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String data = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// Only the image DATA column is asked for, so this serves image Uris from the media
			// store.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				// With no row, or no cursor, data stays null; callers must cope with a null path.
				if (cursor.moveToFirst()) {
					data = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return data;
	}
}
