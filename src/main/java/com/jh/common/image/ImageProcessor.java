/*
 * The framework's image helper: EXIF rotation and scaling, as ImageLoader
 * calls them.
 */
package com.jh.common.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageProcessor {
	/** The rotation the file's EXIF orientation asks for: 0, 90, 180 or 270. */
	public static int readPictureDegree(String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Scales the bitmap down to fit width x height, keeping its proportions, and rotates it. */
	public static Bitmap zoomImage(Bitmap bitmap, int width, int height, int degree) {
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
