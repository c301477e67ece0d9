/*
 * Shows the network connection as a toolbar icon: seven signal slices cut once from a shared
 * strip, a separate ethernet image, and a short connection-type letter drawn over the view. The
 * constructor builds the bitmaps and draws the current state. It then hands UIUpdater a runnable
 * calling onConnectivityChange, together with 2000 and this view. onConnectivityChange reads the
 * connection type from NamedVariableProvider and picks a bitmap from the wifi RSSI or the cellular
 * level. It resets the image and invalidates only when the bitmap or the letter changed; onDraw
 * then paints the letter.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextPaint;
import android.util.Log;
import android.widget.ImageView;

import com.evdazo.ConnectionType;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;
import com.evdazo.android.misc.utils.CellularSignalHelper;

public class MclWifiIndicator extends ImageView {
    private final static String TAG = MclWifiIndicator.class.getSimpleName();

    private static Bitmap ETHERNET;
    private static Bitmap[] WIFI_STATES;

    private String connectionTypeLetter = "";
    private WifiManager wifiManager;
    private Bitmap currentBitmap;
    private TextPaint textPaint = new TextPaint();
    /**
     * Integer math converts 11 dp to pixels: at 240 dpi, 11 * 240 / 160 = 16 px (16.5 truncated).
     * Serves as both text size and baseline offset.
     */
    private final int letterHeight = 11 * AppDimension.deviceDpi / 160; // 11dp height including string bounding box
    private final CellularSignalHelper cellularSignalHelper;
    private UIUpdater uiUpdater;

    public MclWifiIndicator(Context context) {
        super(context);

        cellularSignalHelper = new CellularSignalHelper(context);

        setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);

        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(letterHeight);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Unlike WIFI_STATES, this is decoded and scaled to 42x36 on every construction and is not
        // rescaled to the toolbar height.
        ETHERNET = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_ethernet);
        ETHERNET = Bitmap.createScaledBitmap(ETHERNET, 42, 36, true);

        // In the layout editor construction stops here, so wifiManager, WIFI_STATES and
        // currentBitmap stay unset and no updater is created.
        if(isInEditMode()) {
            return;
        }

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (WIFI_STATES == null) {
            int originalSourcePng1Width = 315;
            int originalSourcePng1Height = 36;
            // The strip splits into seven 315 / 7 = 45 by 36 pixel slices: slice 0 means no
            // connection and 1 to 6 rising signal.
            int smallestWidth = originalSourcePng1Width / 7;
            int smallestHeight = originalSourcePng1Height;
            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_wifi);

            // resize to current setting
            bitmap1 = Bitmap.createScaledBitmap(bitmap1, originalSourcePng1Width, originalSourcePng1Height, true);
            WIFI_STATES = new Bitmap[7];

            // scale the slices to the toolbar height of the current display
            int height = AppDimension.DEFAULT.getToolbarHeight();
            Matrix matrix = new Matrix();
            // Example: a toolbar height of 72 gives ratio 2.0, turning each 45x36 slice into
            // 90x72; at height 36 the identity matrix leaves slices unchanged.
            if (height != smallestHeight) {
                float ratio = ((float) height) / ( (float) smallestHeight);
                matrix.postScale(ratio, ratio);
            }

            for (int i = 0; i < 7; i++) {
                WIFI_STATES[i] = Bitmap.createBitmap(bitmap1, i * smallestWidth, 0, smallestWidth, smallestHeight, matrix, true);
            }
        }

        currentBitmap = WIFI_STATES[0];
        setImageBitmap(currentBitmap);

        onConnectivityChange();

        uiUpdater= new UIUpdater(new Runnable() {
            @Override
            public void run() {
                onConnectivityChange();
            }
        }, 2000, this);
    }

    private void onConnectivityChange() {
        ConnectionType connectionType = NamedVariableProvider.getConnectionType();
        Bitmap bitmap = null;
        String letter = "";
        switch(connectionType) {
            case None:
                bitmap = WIFI_STATES[0];
                break;
            case Ethernet:
                bitmap = ETHERNET;
                break;
            case Wireless:
                letter = "W";
                bitmap = getBitmapForWifiConnection();
                break;
            case Edge:
                letter = "E";
                bitmap = getBitmapForMobileConnection();
                break;
            case ThirdG:
                letter = "3G";
                bitmap = getBitmapForMobileConnection();
                break;
            case LTE:
                letter = "4G";
                bitmap = getBitmapForMobileConnection();
                break;
            case Gprs:
                letter = "G";
                bitmap = getBitmapForMobileConnection();
                break;
        }

        // Wifi without connection info, or mobile without a signal level, yields slice 0. Because
        // a letter is drawn in those cases, slice 1 replaces it, so slice 0 only appears for
        // ConnectionType None.
        if(bitmap == WIFI_STATES[0] && !"".equals(letter)) { // no picture for mobile letter but no connection
            bitmap = WIFI_STATES[1];
        }

        // The letter lives in onDraw, not in the bitmap, so a letter-only change still needs
        // invalidate; setImageBitmap runs only when the bitmap object differs.
        if(bitmap != currentBitmap || !letter.equals(connectionTypeLetter)) {
            if(bitmap != currentBitmap) {
                currentBitmap = bitmap;
                setImageBitmap(bitmap);
            }

            connectionTypeLetter = letter;
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The letter is drawn first, so the image painted by super.onDraw covers it where they
        // overlap.
        canvas.drawText(connectionTypeLetter, 2, letterHeight + 2, textPaint);
        super.onDraw(canvas);
    }

    private Bitmap getBitmapForMobileConnection() {
        try {
            int level = cellularSignalHelper.getSignalStrengthLeveleke();
            // The level is shifted up one slice and capped at the top one: level 2 shows slice 3,
            // level 9 shows slice 6.
            return WIFI_STATES[Math.min(level + 1, 6)];
        } catch (CellularSignalHelper.SignalStrengthNotFoundException e) {
            Log.e(TAG, "Cannot get cellular signal strength. Fallback to no connection bitmap.");
            return WIFI_STATES[0];
        }
    }

    private Bitmap getBitmapForWifiConnection() {
        WifiInfo info = wifiManager.getConnectionInfo();
        Bitmap bitmap = null;
        if (info == null) {
            bitmap = WIFI_STATES[0];
        } else {
            int rssi = info.getRssi();
            // Higher RSSI shows more bars: -70 dBm passes -77 and stops at -66, giving slice 4;
            // anything above -56 gives slice 6.
            if (rssi <= -100) {
                bitmap = WIFI_STATES[1];
            } else if (rssi <= -88) {
                bitmap = WIFI_STATES[2];
            } else if (rssi <= -77) {
                bitmap = WIFI_STATES[3];
            } else if (rssi <= -66) {
                bitmap = WIFI_STATES[4];
            } else if (rssi <= -56) {
                bitmap = WIFI_STATES[5];
            } else {
                bitmap = WIFI_STATES[6];
            }
        }
        return bitmap;
    }
}
