/*
 * Mirrors the serial scanner state from NamedVariableProvider: hidden for 0, animated waiting
 * frames for 1, a connected icon for 2. refresh applies a state only when it differs from the last
 * one. Once the view is attached, the refresher polls it every second. The waiting state starts
 * the animator, which cycles frames every 750 ms while the state stays 1. Detaching clears the
 * remembered state and all pending posts. Tapping while waiting in scan-to-pair mode renders the
 * Bluetooth MAC address as a Code 128 barcode and opens SerialScannerPairingDialog with it.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;

import java.util.HashMap;

public class SerialScannerIndicator extends ImageView {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private static final long ANIMATION_DELAY_MS = 750;
    private static final int[] res_ids = new int[]{R.drawable.serial_scanner_waiting_0, R.drawable.serial_scanner_waiting_1};

    /**
     * Last applied state; -1 makes the next refresh apply whatever state is current.
     */
    private int current = -1;
    int currentIndex = 0; // index of res_ids for animation
    int res_ids_count = res_ids.length;

    private static Bitmap icon;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Reposts itself, so polling lasts until onDetachedFromWindow clears the handler.
            handler.postDelayed(refresher, 1000);
        }
    };

    private Runnable animator = new Runnable() {
        @Override
        public void run() {

            //when current is not 1, then stop the animation
            if (current != 1) return;

            // Frames run 0, 1, 0, 1, with currentIndex wrapping after the last entry of res_ids.
            setImageResource(res_ids[currentIndex]);
            currentIndex++;

            // if currentIndex == number of items in res array, then revert
            if (currentIndex == res_ids_count) {
                currentIndex = 0;
            }

            if (current == 1)  // any other current value stops the animation, otherwise it continues.
                // here animation will call itself to change the image to next in res to
                // animate image from 0th to last index image in the res array.
                handler.postDelayed(this, ANIMATION_DELAY_MS);
        }
    };

    public SerialScannerIndicator(Context context) {
        super(context);
        setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        // Runs before attachment so visibility is right at once; in the waiting state this also
        // schedules the animator.
        refresh();

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NamedVariableProvider.getInstance().getSerialScannerState() == 1) { // waiting
                    if (NamedVariableProvider.getInstance().isScanToPair()) {
                        // The dialog opens only if encoding succeeded; createPairingBitmap returns
                        // null on a WriterException.
                        Bitmap bitmap = createPairingBitmap();
                        if (bitmap != null)
                            new SerialScannerPairingDialog(getContext(), bitmap).show();
                    }
                }
            }
        });
    }

    public void refresh() {
        if (current == NamedVariableProvider.getInstance().getSerialScannerState())
            return;

        current = NamedVariableProvider.getInstance().getSerialScannerState();
        if (current == 0) { // none
            setVisibility(View.GONE);
        } else if (current == 1) { // waiting
            setVisibility(View.VISIBLE);
            setImageResource(R.drawable.serial_scanner_waiting_0);
            // The first animator run re-shows frame 0 at 750 ms, so the first visible change to
            // frame 1 comes at 1500 ms.
            currentIndex = 0;
            handler.postDelayed(animator, ANIMATION_DELAY_MS);
        } else if (current == 2) { // connected
            setVisibility(View.VISIBLE);
            setImageResource(R.drawable.serial_scanner_connected);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        handler.postDelayed(refresher, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting to -1 makes the next refresh re-apply the state even if it is unchanged;
        // clearing callbacks stops both the refresher and the animator.
        current = -1;
        handler.removeCallbacksAndMessages(null);
    }

    private Bitmap createPairingBitmap() {
        Bitmap result = null;

        HashMap hintMap = new HashMap();

        MultiFormatWriter writer = new MultiFormatWriter();

        // A fixed prefix plus the MAC address without colons, so a 17-character address adds 12
        // characters.
        String content = "\u00F3B" + NamedVariableProvider.getInstance().getBluetoothMacAddress().replaceAll(":", "");

        try {

            // Each matrix cell becomes one black or white ARGB pixel, stored row by row.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.CODE_128, 1000, 350, hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
                }
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);

            // Add space around code128 image for nicer presentation
            int extra = 20;
            // A 1000x350 code becomes 1040x390; filling it white first keeps the margin opaque
            // instead of transparent.
            Bitmap paddedResult = Bitmap.createBitmap(result.getWidth() + 2 * extra, result.getHeight() + 2 * extra, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(paddedResult);

            Paint paint = new Paint();
            paint.setColor(WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            canvas.drawBitmap(result, extra, extra, null);

            result = paddedResult;

        } catch (WriterException e) {

        }

        return result;
    }
}
