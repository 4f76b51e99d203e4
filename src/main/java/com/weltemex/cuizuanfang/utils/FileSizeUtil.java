/*
 * Loads an image file, downsampled by powers of two until its long side fits maxSide. It then
 * re-encodes the image as JPEG at falling quality until the result fits maxKb kilobytes, and
 * decodes that JPEG back into a Bitmap.
 */
package com.weltemex.cuizuanfang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * 图片压缩
 */
public class FileSizeUtil {
	/**
	 * 读入图片，长边缩到 maxSide 像素以内，再降低 JPEG 质量直到不超过 maxKb KB
	 */
	public static Bitmap compressBitmap(String path, int maxSide, int maxKb) throws FileNotFoundException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image size into outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Example: a 4000 px long side with maxSide 1000 tries inSampleSize 1, 2 and 4, and stops
		// at 4 because 4000 / 4 is not above 1000.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > maxKb * 1024 && quality > 0);
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}
}
