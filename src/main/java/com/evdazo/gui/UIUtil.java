package com.evdazo.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class UIUtil {

	/**
	 * The bounds are exclusive on every side, so a point on the view's edge does not count as
	 * inside. x and y must be screen coordinates, such as MotionEvent raw coordinates.
	 */
	public static boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];
		
		// point is inside view bounds
		if ((x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view.getHeight()))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Changes passed Bitmap to a greyed ("black & white") Bitmap.
	 * 
	 * @param bitmap
	 *            the Bitmap that should be converted
	 * @return a new greyed ("black & white") Bitmap
	 */
	public static Bitmap greyIt(Bitmap bitmap) {
		int width, height;
		height = bitmap.getHeight();
		width = bitmap.getWidth();

		Bitmap grayBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(grayBitmap);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bitmap, 0, 0, paint);
		return grayBitmap;
	}

	/**
	 * True when the event lies strictly within padding of (x, y) on both axes, in the event's own
	 * coordinates. A padding of 0 or less never matches.
	 */
	public static boolean checkIfClicked(MotionEvent event, float x, float y, int padding) {
		if (x - event.getX() > -padding && x - event.getX() < padding
				&& y - event.getY() > -padding && y - event.getY() < padding) {
			return true;
		}
		else{
			return false;
		}
		
	}
	
	/**
	 * Set system to immersive full screen mode (only for mobile API 17 and newer, has no effect on older devices)
	 * @param view The activity decor view or the current visible view
     */
	public static void enterImmersiveMode(View view) {
		// API 19 and up get sticky immersive mode with the navigation bar hidden. API 17 and 18
		// only hide the status bar. Older versions and a null view are left as they are.
		if (Build.VERSION.SDK_INT >= 19 && view != null) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /*Hide virtual buttons*/);
		} else if (Build.VERSION.SDK_INT > 16 && view != null){
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
}
