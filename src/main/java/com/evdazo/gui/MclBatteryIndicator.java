/*
 * Shows the battery level as one of eleven icon slices. The first instance decodes one strip
 * image, cuts it into 45px slices and stores them in a static array that every instance shares.
 * Slices 0 to 9 are rising charge bands and slice 10 means charging or full. onBatteryChange reads
 * the current battery broadcast and shows the matching slice; it runs at construction and again
 * through the runnable given to UIUpdater.
 */
package com.evdazo.gui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.ImageView;

import com.evdazo.android.common.util.R;

public class MclBatteryIndicator extends ImageView {
	private int myId;
	private static int id = 0;
	private Bitmap currentBitmap;

	private static Bitmap[] BATTERY_STATES;

	public MclBatteryIndicator(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		myId = id++;

		// In the layout editor preview the view stops here, so no bitmaps are decoded and no
		// updater is created.
		if (isInEditMode())
			return;

		//  Setup the bitmaps for visual states (once)
		if (BATTERY_STATES == null) {
			// The strip is forced to 495x36 so that eleven slices of 45px fit exactly; this block
			// runs only while the static array is still null.
			Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_battery), 495, 36, true); //495x36 11 icons in 45px 

			//The battery icons are 36px high; scale them to the toolbar height
			float scale;
			int height = AppDimension.DEFAULT.getToolbarHeight();
			Matrix mtx = new Matrix();
			if (height != 36) {
				// For a 48px toolbar the scale is 48/36 = 1.33, so each 45x36 slice becomes about
				// 60x48; otherwise the matrix stays identity.
				scale = (float) height / 36;
				mtx.postScale(scale, scale);
			}

			BATTERY_STATES = new Bitmap[11];
			int bottomOffset = 0;
			int width = 45;
			for (int i = 0; i < BATTERY_STATES.length; i++)
				BATTERY_STATES[i] = Bitmap.createBitmap(sourceBitmap, i * width, bottomOffset, width, 36, mtx, true);
		}

		//  Initialize
		onBatteryChange();

		new UIUpdater(new Runnable() {

			@Override
			public void run() {
				onBatteryChange();
			}
		}, 2000, this);

	}

	private void onBatteryChange() {
		if (Log.isLoggable("MclDroidJava", Log.VERBOSE)) {
			Log.v("MclDroidJava", "Battery " + myId);
		}
		//  Get the state
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver returns the current sticky battery intent without registering anything,
		// so this is a one-off read.
		Intent batteryStatus = getContext().registerReceiver(null, ifilter);

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

		//  Pick the correct image based on the battery state

		Bitmap newBmp;
		if (isCharging) {
			newBmp = BATTERY_STATES[10];

		} else {
			// Level
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			// For example, level 50 of scale 100 gives 0.5, which is below 0.55 and selects slice
			// 5.
			float batteryPct = level / (float) scale;

			if (batteryPct < 0.01) {
				newBmp = BATTERY_STATES[0];
			} else if (batteryPct < 0.11) {
				newBmp = BATTERY_STATES[1];
			} else if (batteryPct < 0.22) {
				newBmp = BATTERY_STATES[2];
			} else if (batteryPct < 0.33) {
				newBmp = BATTERY_STATES[3];
			} else if (batteryPct < 0.44) {
				newBmp = BATTERY_STATES[4];
			} else if (batteryPct < 0.55) {
				newBmp = BATTERY_STATES[5];
			} else if (batteryPct < 0.66) {
				newBmp = BATTERY_STATES[6];
			} else if (batteryPct < 0.77) {
				newBmp = BATTERY_STATES[7];
			} else if (batteryPct < 0.88) {
				newBmp = BATTERY_STATES[8];
			} else {
				newBmp = BATTERY_STATES[9];
			}
		}

		// The slices are shared objects, so a reference comparison skips redundant redraws when
		// the band is unchanged.
		if (newBmp != currentBitmap) {
			currentBitmap = newBmp;
			setImageBitmap(currentBitmap);
			invalidate();
		}
	}
}
