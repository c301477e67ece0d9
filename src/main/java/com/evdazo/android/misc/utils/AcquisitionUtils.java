/*
 * Stateless helpers for the remote screen. They turn captured bitmaps into JPEG bytes, optionally
 * scaled, using the quality from AcquisitionParameters or a default of 70. They also map browser
 * keyCode values to Android KeyEvent codes for injected keys.
 */
package com.evdazo.android.misc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;

/**
 * Helpers of the remote screen: image compression and translation of browser key codes.
 */
public class AcquisitionUtils {

    /**
     * JPEG quality on the 0 to 100 scale, used when no quality is given.
     */
    private static final int JPEG_QUALITY = 70;

    /**
     * @return the bitmap as JPEG bytes
     */
    public static byte[] compressToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Scales the image by the parameters' scale and compresses it at their quality.
     *
     * @return the image as JPEG bytes
     */
    public static byte[] postProcess(Bitmap bitmap, AcquisitionParameters parameters, Context context) {
        // A null scale means 1; a scale of zero or below also leaves the image unscaled.
        float scale = parameters.getScale() == null ? 1f : parameters.getScale();
        Bitmap scaled = bitmap;
        if (scale > 0f && scale != 1f) {
            // At scale 0.5 a 1080x1920 image becomes 540x960. The lower bound of 1 keeps a tiny
            // scale from asking createScaledBitmap for a zero size, which it rejects; true turns
            // on filtering.
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A quality given in the parameters is passed to compress unchanged.
        scaled.compress(Bitmap.CompressFormat.JPEG, parameters.getQuality() == null ? JPEG_QUALITY : parameters.getQuality(), out);
        return out.toByteArray();
    }

    /**
     * Translates a JavaScript keyCode (as sent by the remote screen page) to an Android key code.
     *
     * @return the Android key code, or -1 when the key has none
     */
    public static int translateJsKeyToAndroid(int keyCode, boolean shift, boolean ctrl, boolean alt) {
        // Both letter ranges are contiguous, so the offset carries over: 67 (C) gives KEYCODE_A
        // plus 2, which is KEYCODE_C.
        if (keyCode >= 65 && keyCode <= 90) {
            return KeyEvent.KEYCODE_A + (keyCode - 65);
        }
        // The top-row digits 48 to 57 map onto KEYCODE_0 to KEYCODE_9.
        if (keyCode >= 48 && keyCode <= 57) {
            return KeyEvent.KEYCODE_0 + (keyCode - 48);
        }
        // Numeric keypad codes 96 to 105 map onto the numpad key codes.
        if (keyCode >= 96 && keyCode <= 105) {
            return KeyEvent.KEYCODE_NUMPAD_0 + (keyCode - 96);
        }
        // Codes 112 to 123 are F1 to F12.
        if (keyCode >= 112 && keyCode <= 123) {
            return KeyEvent.KEYCODE_F1 + (keyCode - 112);
        }
        // Single keys that have no range: editing keys, arrows and three punctuation keys.
        switch (keyCode) {
            case 8:
                return KeyEvent.KEYCODE_DEL;
            case 9:
                return KeyEvent.KEYCODE_TAB;
            case 13:
                return KeyEvent.KEYCODE_ENTER;
            case 27:
                return KeyEvent.KEYCODE_ESCAPE;
            case 32:
                return KeyEvent.KEYCODE_SPACE;
            case 37:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case 38:
                return KeyEvent.KEYCODE_DPAD_UP;
            case 39:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            case 40:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case 46:
                return KeyEvent.KEYCODE_FORWARD_DEL;
            case 188:
                return KeyEvent.KEYCODE_COMMA;
            case 190:
                return KeyEvent.KEYCODE_PERIOD;
            case 189:
                return KeyEvent.KEYCODE_MINUS;
            default:
                // -1 means the key has no mapping; callers must not inject it.
                return -1;
        }
    }
}
