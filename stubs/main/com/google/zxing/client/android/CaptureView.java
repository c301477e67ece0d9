/*
 * Stand-in for the capture view of the ZXing Android client that the app's camera scanner
 * (ZXingScanner) was built against; that client is not served by any package registry. It opens
 * the device camera, takes its preview frames (NV21, luminance first) and decodes each with the
 * ZXing core readers, restricted to the SCAN_FORMATS of the scan intent; the first text read goes
 * to the listener, with the name of its format, and the camera is let go.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CaptureView extends FrameLayout implements Camera.PreviewCallback {

    private final ScanResultListener listener;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;

    /**
     * @param scanIntent  the scan request (extra SCAN_FORMATS: the formats to read)
     * @param orientation the screen orientation (ActivityInfo)
     * @param flashMode   ALWAYS_OFF, ALWAYS_ON or AUTO
     */
    public CaptureView(Context context, Intent scanIntent, ScanResultListener listener, int orientation,
                       String flashMode, CameraManager cameraManager, int width, int height) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.BLACK);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        String formats = scanIntent.getStringExtra("SCAN_FORMATS");
        if (formats != null) {
            List<BarcodeFormat> possible = new ArrayList<>();
            for (String format : formats.split(",")) {
                possible.add(BarcodeFormat.valueOf(format.trim()));
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
        reader.setHints(hints);
        try {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            Log.e("MclDroidJava", "Cannot open the camera", e);
        }
    }

    /** The camera the preview frames come from, null when it could not be opened. */
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        final Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException e) {
            return; // nothing readable in this frame
        } finally {
            reader.reset();
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        this.camera = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onScanResult(result.getText(), result.getBarcodeFormat().name());
            }
        });
    }
}
