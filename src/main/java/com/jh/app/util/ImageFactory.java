/*
 * The framework's image decoder: decodes a file subsampled to a target size
 * (what ImageLoader calls).
 */
package com.jh.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFactory {
	public static class BitmapInfo {
		private Bitmap bitmap;
		private int inSampleSize;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/** 1 = decoded at full size */
		public int getInSampleSize() {
			return inSampleSize;
		}
	}

	/**
	 * Decodes the file with the largest power-of-2 inSampleSize that keeps it at least height x
	 * width; null if the file is not an image. Height comes first, as ImageLoader calls it.
	 */
	public static BitmapInfo getFileBitmapInfo(String filePath, int height, int width,
			Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return null;
		}
		BitmapInfo info = new BitmapInfo();
		info.bitmap = bitmap;
		info.inSampleSize = sample;
		return info;
	}
}
