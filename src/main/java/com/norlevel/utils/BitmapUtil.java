package com.norlevel.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * JPEG bytes of at most kb KiB, lowering the quality step by step; null when even the lowest
	 * quality is larger.
	 */
	public static byte[] decodeToCompressSize(Bitmap bitmap, int kb) {
		for (int quality = 100; quality >= 0; quality -= 10) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			if (baos.size() <= kb * 1024)
				return baos.toByteArray();
		}
		return null;
	}
}
