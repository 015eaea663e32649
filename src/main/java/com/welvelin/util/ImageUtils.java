/*
 * Crops a bitmap to its centred square and masks it to a circle in a new ARGB bitmap, leaving the
 * source untouched.
 */
package com.welvelin.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ImageUtils {

	/**
	 * The centred square of the bitmap cut to a circle, as large as the bitmap's shorter side.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		// Example: a 200 x 300 bitmap gives side 200, so the circle is 200 x 200.
		return getCircleBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
	}

	/**
	 * The centred square of the bitmap scaled to size x size pixels and cut to a circle; the
	 * corners are transparent.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int size) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Offsets that centre the square: for 200 x 300, left is 0 and top is (300 - 200) / 2 =
		// 50, so rows 50 to 249 are kept.
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;

		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
		return output;
	}
}
