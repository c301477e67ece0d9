/*
 * Feeds the scanner's camera fallback one synthetic camera frame and checks the decoded result. A
 * profile whose source is "Camera" with QR enabled goes through resume, prepareForScan and doScan
 * in that order, which puts a CaptureView as the first child of the activity's root layout. The
 * test then pulls the Camera out of that view and pushes a hand-built NV21 preview frame through
 * its callback. The frame's text comes back through the receiver, and the view is taken down.
 */
package com.evdazo.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera fallback of the scanner, as a profile with the camera source reaches it. */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {

    @Test
    public void cameraFallbackReturnsTheTextOfAQrImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Clears any scanner an earlier test left behind, so getScanner returns one made for this
        // setup.
        AbstractScanner.setScanner(null);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        final List<String> results = new ArrayList<>();
        ScannerResultReceiver receiver = new ScannerResultReceiver() {
            public boolean scanComplete(String barcode, ScannerSymbology symbology, String symbologyName) {
                return results.add(symbology + ":" + barcode);
            }

            public Context getContext() {
                return activity;
            }
        };
        ScannerProfile profile = new ScannerProfile("test");
        profile.setScannerSource("Camera");
        profile.addEnabledSymbology(ScannerSymbology.QRCode);

        AbstractScanner scanner = AbstractScanner.getScanner();
        scanner.resume(activity);
        scanner.prepareForScan(receiver, profile);
        scanner.doScan(receiver, profile);
        // Runs the work doScan posted to the main looper; the capture view only appears in root
        // after this.
        shadowOf(Looper.getMainLooper()).idle();

        // The device's camera hands the capture view one preview frame (NV21) showing the QR code.
        Camera camera = ((CaptureView) root.getChildAt(0)).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized to the camera's reported preview size, because the NV21 layout
        // depends on width and height.
        shadowOf(camera).invokePreviewCallback(frame("https://127.0.0.1/item?id=42", size.width, size.height));
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver formats each result as symbology, then ':', then the text, so exactly one
        // decode yields this single-element list.
        assertEquals(Arrays.asList("QRCode:https://127.0.0.1/item?id=42"), results);
        assertEquals(0, root.getChildCount());
    }

    /** A width x height NV21 frame: white, the QR code (with its quiet zone) in the middle, grey chroma. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter size each, so
        // the frame is width*height*3/2 bytes; 640 x 480 gives 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // Chroma 0x80 is neutral, so only the luma plane carries the image.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        // Centres the 300 x 300 matrix; for a 640 x 480 preview, left = 170 and top = 90. The
        // preview must be at least 300 pixels each way or the indexes go out of range.
        int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Dark modules become luma 0 (black) on the 0xFF white background.
                if (qr.get(x, y)) nv21[(top + y) * width + left + x] = 0;
            }
        }
        return nv21;
    }
}
