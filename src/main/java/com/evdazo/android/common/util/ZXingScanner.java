/*
 * Connects an embedded camera scanner view to the AbstractScanner contract. doScan checks the
 * camera, then on the UI thread either opens a CaptureView over the activity's root RelativeLayout
 * or, if one is already open, closes it. The view gets an intent listing the allowed barcode
 * formats, an orientation relative to the device's natural orientation, and the profile's flash
 * mode. onScanResult removes the view and passes non-empty text with its symbology to the
 * receiver. resume must run before doScan because it supplies the activity and CameraManager, and
 * every assignment to captureView happens under LOCK_CAPTURE_VIEW.
 */
package com.evdazo.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.CaptureView;
import com.google.zxing.client.android.ScanResultListener;
import com.google.zxing.client.android.camera.CameraManager;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.gui.AppDimension;
import com.evdazo.intent.Const;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ZXingScanner extends AbstractScanner implements ScanResultListener {

	/**
	 * Static lock shared by all instances, used so that opening and closing captureView from
	 * UI-thread runnables and result callbacks do not interleave.
	 */
	private static final Object[] LOCK_CAPTURE_VIEW = new Object[0];
	private CaptureView captureView; // android view
	private CameraManager cameraManager;
	private Activity activity;
	/**
	 * Cached natural orientation: -1 until first computed, then 1 for a portrait-natural device or
	 * 2 for a landscape-natural one.
	 */
	private int DEVICE_DEFAULT_ORIENTATION_CACHE = -1;

	@Override
	public void resume(Context context) {
		// The context must be an Activity or the cast throws; each resume creates a new
		// CameraManager.
		this.activity = (Activity) context;
		cameraManager = new CameraManager(context);
	}

	@Override
	public void release() {
		if (activity != null) {
			// The removal is posted to the UI thread, so this method returns before the view is
			// actually gone and isOpen may still report true briefly.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					synchronized (LOCK_CAPTURE_VIEW) {
						if (captureView != null) {
							((ViewGroup) captureView.getParent()).removeView(captureView);
							captureView = null;
						}
					}
				}
			});
		}
	}

	public boolean isOpen() {
		return captureView != null;
	}

	@Override
	public void cancelScan(boolean force) {
		synchronized (LOCK_CAPTURE_VIEW) {
			// A non-forced cancel leaves an open view in place.
			if (force && captureView != null) {
				release();
			}
		}
	}

	/**
	 * Screen orientation of the current activity, expressed relative to the device's
	 * default orientation as one of 0, 1, 8, 9.
	 */
	private int getCurrentOrientation()
	{
		// check if the device's default orientation is portrait or landscape
		// tablet = landscape & phone = portrait
		int rotation = ((Activity) scannerResultReceiver.getContext())
				.getWindowManager().getDefaultDisplay().getRotation();
		// On a portrait-natural device, rotation 0 gives 1 and rotation 1 gives 0; on a
		// landscape-natural device these swap, so rotation 1 gives 1. Rotation 2 gives 9 or 8, and
		// rotation 3 gives the other value.
		switch(rotation)
		{
		case 0:
			if (getDeviceDefaultOrientation() == 1) {
				return 1;
			} else {
				return 0;
			}
		case 1:
			if (getDeviceDefaultOrientation() == 1) {
				return 0;
			}else {
				return 1;
			}
		case 2:
			if (getDeviceDefaultOrientation() == 1) {
				return 9;
			}else {
				return 8;
			}
		default:
			if (getDeviceDefaultOrientation() == 1) {
				return 8;
			}else {
				return 9;
			}
		}
	}

	private int getDeviceDefaultOrientation() {
		if (DEVICE_DEFAULT_ORIENTATION_CACHE < 0) {
			// tablet = 2 phone = 1
			WindowManager windowManager =  (WindowManager)scannerResultReceiver.getContext().getSystemService(Context.WINDOW_SERVICE);

			  Configuration config = scannerResultReceiver.getContext().getResources().getConfiguration();

			  int rotation = windowManager.getDefaultDisplay().getRotation();

			  // The natural orientation is inferred: rotation 0 or 180 with a landscape
			  // configuration, or 90 or 270 with a portrait one, means landscape-natural (2);
			  // anything else means portrait-natural (1). It is computed once per instance.
			  if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
			          config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			      || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
			          config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
				  // this is a tablet
				  DEVICE_DEFAULT_ORIENTATION_CACHE = 2;
			  } else {
				  // this is a phone
				   DEVICE_DEFAULT_ORIENTATION_CACHE = 1;
			  }
		}
		return DEVICE_DEFAULT_ORIENTATION_CACHE;
	}

	@Override
	public void doScan(final ScannerResultReceiver receiver, final ScannerProfile profile) {
		// The probe opens and releases the camera; if that fails, a toast is shown and the
		// receiver and view are left unchanged.
		if (! isCameraAvailable()) {
			((Activity) receiver.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(((Activity) receiver.getContext()), " Camera used by another process. Scanner unavailable", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		// The receiver is stored before posting so that getCurrentOrientation and onScanResult can
		// reach its context.
		this.scannerResultReceiver = receiver;
		((Activity) receiver.getContext()).runOnUiThread(new Runnable() {
			public void run() {
				// Runs under the lock so that creation cannot interleave with onScanResult or
				// release. A new view is sized at 80% of device width and 50% of height, e.g.
				// 720×1280 gives 576×640.
				synchronized (LOCK_CAPTURE_VIEW) {
					// a scan request while the view is already open closes it
					if (captureView != null) {
						((RelativeLayout) getRootRelativeLayout((Activity) receiver.getContext())).removeView(captureView);
						captureView = null;
					} else {
						// construct on-demand the scanner
						captureView = new CaptureView(receiver.getContext(),
								setupIntentScan((Activity) activity, profile),
								ZXingScanner.this, getCurrentOrientation(),
								profile.getFlashMode().name(), cameraManager,
								 (AppDimension.deviceWidth*80/100), (AppDimension.deviceHeight*50/100));
						// CameraManager gets the same orientation value that the view was built
						// with.
						cameraManager.setScreen_orientation(getCurrentOrientation());
						// Added at full size to the root RelativeLayout so that it overlays the
						// activity content.
						getRootRelativeLayout((Activity) receiver.getContext()).addView(captureView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						captureView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private boolean isCameraAvailable()
	{
		boolean isAvailable = true;
		Camera cam = null;
		try {
			// Camera.open throws a RuntimeException when the camera is unavailable; any camera
			// that did open is released in finally so the probe does not keep it.
			cam = Camera.open();
		} catch (RuntimeException e){
			isAvailable = false;
		} finally {
			if (cam != null) {
				cam.release();
			}
		}
		return isAvailable;
	}
	private RelativeLayout getRootRelativeLayout(Activity activity)
	{
		// Expects the first child of the content frame to be a RelativeLayout; the casts throw
		// ClassCastException otherwise.
		ViewGroup parentDummy = ((FrameLayout)activity.getWindow().getDecorView()
				.findViewById(android.R.id.content));
		RelativeLayout parent = (RelativeLayout) parentDummy.getChildAt(0);
		return parent;
	}

	@Override
	public void onScanResult(String scanResult, String format) {
		synchronized (LOCK_CAPTURE_VIEW) {
        	// The view is removed before the empty check, so a null or empty result still closes
        	// the scanner without notifying the receiver.
        	getRootRelativeLayout((Activity) scannerResultReceiver.getContext()).removeView(captureView);
			captureView = null;
			if (scanResult != null && scanResult.length() > 0) {
				// UPC_E always maps back to UPC_E0, and an unknown format gives a null symbology,
				// which is still passed to scanComplete.
				ScannerSymbology symb = getSymbologyFromFormat(format);
				scannerResultReceiver.scanComplete(scanResult, symb, null);
			}
		}
	}

	@Override
	public boolean isScanTriggered(int keyCode, KeyEvent event) {
		// Only the first press counts, so any repeat returns false. Key codes 0, 32802, 111 and
		// BACK are triggers, and every other key is not.
		if (event.getRepeatCount() > 0) return false;
		switch (keyCode) {
		case 0: // Bluebird hardware trigger
			if ((event.getScanCode() == 103
					|| event.getScanCode() == 102
					|| event.getScanCode() == 87
					|| event.getScanCode() == 88)) {
				return true;
			}
			return true;
		case 32802: //RFIDEA
			return true;
		case KeyEvent.KEYCODE_BACK:
			return true;
		case 111: // FN key
			return true;
		}
		return false;
	}

	private Collection<String> getAvailableFormat(ScannerProfile profile) {
		// Returns null when there is no profile or when no enabled symbology has a format string,
		// and the intent then carries no SCAN_FORMATS extra. The set drops duplicates, e.g. UPC_E0
		// and UPC_E1 both add UPC_E.
		if (profile == null) return null;
		Collection<String> formats = new HashSet<String>();
		{
		Collection<ScannerSymbology> enableSymbologies = profile.getEnabledSymbologies();
			final List<ScannerSymbology> symbologiesNotSupported = new ArrayList<ScannerSymbology>();
		for (ScannerSymbology s : enableSymbologies) {
			String f = getFormatStringForSymbology(s);
			if (f != null) formats.add(f);
			else symbologiesNotSupported.add(s);
		}
			// information
			if (symbologiesNotSupported.size() == profile.getEnabledSymbologies().size()) {
				// This toast also appears when the profile enables no symbologies, since 0
				// unsupported then equals 0 enabled.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Symbology/ies not supported on this device", Toast.LENGTH_LONG).show();
					}
				});
			} else if (symbologiesNotSupported.size() > 0
					&& !profile.getProfileName().toLowerCase().equals("default")
					&& !profile.getProfileName().toLowerCase().equals("general")) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						StringBuilder sb = new StringBuilder();
						for (ScannerSymbology s : symbologiesNotSupported) {
							if (sb.length() > 0) sb.append(',');
							sb.append(s.getMclName());
						}
					}
				});
			}
		}
		return (formats.size() > 0)?formats:null;
	}

	private Intent setupIntentScan(Activity activity, ScannerProfile profile) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		Collection<String> formats = getAvailableFormat(profile);
		if (formats != null) {
			StringBuilder sb = new StringBuilder();
			for (String s : formats) {
				if (sb.length() > 0) sb.append(',');
				sb.append(s);
			}
			Log.d("MCLDJ-Scanner", "SCAN_FORMATS:" + sb.toString());
			// Formats are joined with commas, e.g. QR_CODE,EAN_13; HashSet iteration leaves the
			// order unspecified.
			intent.putExtra("SCAN_FORMATS", sb.toString());
		}
		// The intent is not started here; doScan passes it to the CaptureView constructor.
		intent.setPackage(Const.getEnginePackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		return intent;
	}

	private String getFormatStringForSymbology(ScannerSymbology s) {
		// Symbologies without a case here, such as Maxicode, return null and count as unsupported
		// in getAvailableFormat.
		switch (s) {
		case Aztec:
			return "AZTEC";
		case QRCode:
			return "QR_CODE";
		case UPC_A:
			return "UPC_A";
		case UPC_E0:
		case UPC_E1:
			return "UPC_E";
		case EAN_8:
			return "EAN_8";
		case EAN_13:
			return "EAN_13";
		case RSS14:
			return "RSS_14";
		case Code39:
			return "CODE_39";
		case RSSExpanded:
			return "RSS_EXPANDED";
		case Code93:
			return "CODE_93";
		case Code128:
			return "CODE_128";
		case Codabar:
			return "CODABAR";
		case Interleaved2Of5:
			return "ITF";
		case Datamatrix:
			return "DATA_MATRIX";
		case PDF417:
			return "PDF_417";
		}
		return null;
	}

	private ScannerSymbology getSymbologyFromFormat(String format) {
		// Inverse of getFormatStringForSymbology, plus MAXICODE; a null or unrecognised format
		// returns null.
		if ("UPC_A".equals(format)) {
			return ScannerSymbology.UPC_A;
		} else if ("UPC_E".equals(format)) {
			return ScannerSymbology.UPC_E0;
		} else if ("EAN_8".equals(format)) {
			return ScannerSymbology.EAN_8;
		} else if ("EAN_13".equals(format)) {
			return ScannerSymbology.EAN_13;
		} else if ("RSS_14".equals(format)) {
			return ScannerSymbology.RSS14;
		} else if ("CODE_39".equals(format)) {
			return ScannerSymbology.Code39;
		} else if ("RSS_EXPANDED".equals(format)) {
			return ScannerSymbology.RSSExpanded;
		} else if ("CODE_93".equals(format)) {
			return ScannerSymbology.Code93;
		} else if ("CODE_128".equals(format)) {
			return ScannerSymbology.Code128;
		} else if ("CODABAR".equals(format)) {
			return ScannerSymbology.Codabar;
		} else if ("ITF".equals(format)) {
			return ScannerSymbology.Interleaved2Of5;
		} else if ("QR_CODE".equals(format)) {
			return ScannerSymbology.QRCode;
		} else if ("DATA_MATRIX".equals(format)) {
			return ScannerSymbology.Datamatrix;
        } else if ("MAXICODE".equals(format)) {
            return ScannerSymbology.Maxicode;
        } else if ("PDF_417".equals(format)) {
			return ScannerSymbology.PDF417;
		} else if ("AZTEC".equals(format)) {
			return ScannerSymbology.Aztec;
		}
		return null;
	}
}
