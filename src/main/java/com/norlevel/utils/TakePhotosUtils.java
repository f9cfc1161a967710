/*
 * Starts the camera app to capture into a new file and returns that file's path right away, before
 * the photo exists. The file is named by timestamp under the app cache directory. On API 24 and
 * later the path is inserted into MediaStore to obtain a content Uri, while earlier versions pass
 * a file Uri. The finished capture is reported to the activity's result callback under the given
 * request code.
 */
package com.norlevel.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/*调用照相机照相，返回图片存放文件路径*/
public class TakePhotosUtils {

	public static String takePhoto(Activity aty, int _RequestCode) {
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		String photoPath = aty.getCacheDir().getAbsolutePath() + File.separator + fileName;
		File photoFile = new File(photoPath);
		if (!photoFile.getParentFile().exists()) {
			photoFile.getParentFile().mkdirs();
		}
		Uri imageUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
			// The inserted row stores the cache path in the DATA column, which the lookup below
			// reads back.
			imageUri = aty.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		}
		else {
			imageUri = Uri.fromFile(photoFile);
		}
		Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		aty.startActivityForResult(takeIntent, _RequestCode);
		return getRealPathFromURI(aty, imageUri);
	}

	/**通过URI获取图片绝对路径*/
	private static String getRealPathFromURI(Activity aty, Uri contentURI) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader cl = new CursorLoader(aty, contentURI, proj, null, null, null);
		// Runs the query synchronously on the calling thread. A file Uri (before API 24) has no
		// provider to ask, and is its own path.
		Cursor cursor = cl.loadInBackground();
		if (cursor == null)
			return contentURI.getPath();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// The Uri names a single row, so the first row holds its stored path.
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}
}
