package com.evrotia.bookv4.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import unnamed.Logger;

public class AppCommon {

	private static final String TAG = "AppCommon";

	/**
	 * @param filepath 原封面图片地址
	 * @return String 小尺寸(90_120)封面图片地址
	 */
	public static String GetSmallBookPic(String filepath){
		// Replaces every "_default." with "_90_120.", so "c/b_default.jpg" becomes
		// "c/b_90_120.jpg"; a path without that marker comes back unchanged.
		return filepath.replace("_default.", "_90_120.");

	}

	/***
	 * 获取图片真实路径
	 */
	public static String getPathFromUri(Activity activity, Intent data) {
		// Stays empty when the query gives no cursor, the cursor has no row, or an
		// IllegalArgumentException is caught.
		String path = "";
		try {
			Uri uri = geturi(activity, data);
			String[] proj = {MediaStore.Images.ImageColumns.DATA};
			//android多媒体数据库的封装接口
			ContentResolver cr = activity.getContentResolver();
			// Only the DATA column is requested, so the index lookup below reads from this
			// one-column projection.
			Cursor cursor = cr.query(uri, proj, null, null, null);
			if (cursor != null) {
				//获得图片路径所在列的索引值
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				//将光标移至开头 ，这个很重要，不小心很容易引起越界
				if (cursor.moveToFirst()) {
					//最后根据索引值获取图片路径
					path = cursor.getString(column_index);
				}
				Logger.debug(TAG, "path:" + path);
				cursor.close();
			}
		} catch (IllegalArgumentException e) {
			// Only IllegalArgumentException is caught, such as getColumnIndexOrThrow finding no
			// DATA column; other exceptions reach the caller.
			e.printStackTrace();
		}
		return path;
	}

	/***
	 * 解析uri
	 */
	public static Uri geturi(Context context, Intent data) {
		Uri uri = data.getData();
		String type = data.getType();

		//file://的图片uri转换为content://的uri
		if ("file".equals(uri.getScheme()) && type != null && (type.contains("image/"))) {
			String path = uri.getEncodedPath();
			if (path != null) {
				// Decoded so the bound argument matches the plain stored path; for example, "%20"
				// becomes a space.
				path = Uri.decode(path);
				ContentResolver cr = context.getContentResolver();
				StringBuffer buff = new StringBuffer();
				buff.append("(")
						.append(MediaStore.Images.ImageColumns.DATA + "=")
						.append("?")
						.append(")");
				// The selection is "(DATA=?)" with the decoded path bound as its argument.
				Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
						buff.toString(), new String[]{path}, null);
				int index = 0;
				//取最后一条记录的_id
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				}
				cur.close();
				// An index of 0 means no row matched, and the original file URI is kept.
				if (index != 0) {
					uri = Uri.parse("content://media/external/images/media/" + index);
				}
			}
		}
		return uri;
	}

	/**
	 * 获取uri对应的文件路径，查询不到时返回uri自身的路径
	 */
	public static String getRealPathFromURI(Activity activity, Uri contentUri) {
		String path = "";
		// A null projection asks for all columns, and the DATA column is found by name below.
		Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			path = contentUri.getPath();
		} else {
			boolean hasRow = cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			// Uses the URI's own path when there is no row or no DATA column (index -1).
			path = (hasRow && idx >= 0) ? cursor.getString(idx) : contentUri.getPath();
			Logger.debug(TAG, "path:" + path);
			cursor.close();
		}
		return path;


	}
}
