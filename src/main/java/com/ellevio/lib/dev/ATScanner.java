/*
 * Wraps one module-specific ATScanParameter driver and passes its events on to registered
 * listeners. The constructor picks the driver from the module type, while the software-decoder
 * constructor always uses the SE4710 driver, and gives it an internal listener. That listener
 * records the latest state. If a Handler could be created, because the constructing thread has a
 * Looper, it posts events through handleMessage so they are raised on that thread. Otherwise it
 * raises them directly on the driver's calling thread. Public methods forward to the driver and
 * become logged no-ops once destroy has cleared it.
 */
package com.ellevio.lib.dev;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ellevio.lib.dev.barcode.except.InvalidScannerTypeException;
import com.ellevio.lib.dev.barcode.params.ATScanIT5x80Parameter;
import com.ellevio.lib.dev.barcode.params.ATScanMDI3x00Parameter;
import com.ellevio.lib.dev.barcode.params.ATScanSE4710Parameter;
import com.ellevio.lib.dev.barcode.params.ATScanSE955Parameter;
import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.dev.event.BarcodeEventListener;
import com.ellevio.lib.dev.event.BarcodeEventManager;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.type.BarcodeModuleType;

public class ATScanner implements Handler.Callback {

	/**
	 * Message codes passed between the internal listener and handleMessage.
	 */
	private static final int EVENT_DECODE_EVENT_LISTENER = 1000;

	private static final int EVENT_STATE_CHANGED_LISTENER = 1001;

	protected String TAG = ATScanner.class.getSimpleName();

	/**
	 * Driver for the module. It is null after destroy, which most public methods check for.
	 */
	private ATScanParameter mParam;

	private BarcodeEventManager mEvent;

	/**
	 * Null when the constructing thread had no Looper; events are then raised synchronously.
	 */
	private Handler mEventHandler;
	
	private Context context = null;
	
	private boolean mSWDecoder = false;

	private BarcodeModuleType mType;

	/**
	 * Last state reported by the driver, Unknown until the first onStateChanged. It is set on the
	 * driver's thread before dispatch.
	 */
	private EventType mState;

	/**
	 * Given to the driver instead of user listeners, so listeners can be added to or removed from
	 * mEvent at any time.
	 */
	private BarcodeEventListener listener = new BarcodeEventListener() {

		@Override
		public void onStateChanged(EventType state) {
			mState = state;

			if (mEventHandler == null) {
				mEvent.raiseOnStateChanged(state);
			} else {
				mEventHandler.sendMessage(mEventHandler.obtainMessage(EVENT_STATE_CHANGED_LISTENER, state));
			}
		}

		@Override
		public void onDecodeEvent(final BarcodeType type, final String barcode) {
			if (mEventHandler == null) {
				mEvent.raiseOnDecodeEvent(type, barcode);
			} else {
				// Type and barcode are wrapped together so they travel as a single Message.obj.
				mEventHandler.sendMessage(mEventHandler.obtainMessage(
								EVENT_DECODE_EVENT_LISTENER,
								new DecodeEventArgs(type, barcode)));
			}
		}
	};

	/**
	 * Constructor
	 * 
	 * @param type
	 * 
	 */
	protected ATScanner(BarcodeModuleType type) throws InvalidScannerTypeException {
		mType = type;

		mEvent = new BarcodeEventManager();
		try {
			// new Handler(this) binds to the current thread's Looper and throws when there is
			// none; catching that switches to direct dispatch.
			mEventHandler = new Handler(this);
		} catch (Exception e1) {
			mEventHandler = null;
		}
		mState = EventType.Unknown;

		// Any other type, including None, throws, so callers such as ATScanManager never get a
		// half-built scanner.
		switch (mType) {
		case AT2DMDI3x00:
			mParam = new ATScanMDI3x00Parameter(listener);
			break;
		case AT2D4710M_1:
			mParam = new ATScanSE4710Parameter(listener);
			break;
		case AT2D5X80I_1:
			mParam = new ATScanIT5x80Parameter(listener);
			break;
		case AT1D955M_1:
			mParam = new ATScanSE955Parameter(listener);
			break;
		default:
			ATLog.e(TAG, "ERROR. Failed to invalidate scanner type (%s)", type);
			throw new InvalidScannerTypeException();

		}
	}

	/**
	 * Constructor for the software decoder scanner
	 * 
	 * @param type
	 * @throws InvalidScannerTypeException
	 */
	protected ATScanner(BarcodeModuleType type, boolean swdecoder, Context con) throws InvalidScannerTypeException {
			
		mType = type;
		context = con;
		mSWDecoder = swdecoder;

		mEvent = new BarcodeEventManager();
		try {
			mEventHandler = new Handler(this);
		} catch (Exception e1) {
			mEventHandler = null;
		}
		mState = EventType.Unknown;

		// The type argument is stored but plays no part in choosing the driver here.
		mParam = new ATScanSE4710Parameter(listener, mSWDecoder, context);

		
	}
	
	
	/**
	 * Destroy device
	 * 
	 * 
	 */
	public void destroy() {
		// Listeners are cleared first, so events the driver raises while stopping or disconnecting
		// reach no one.
		mEvent.removeAll();

		if (mParam != null) {
			// Stop, disconnect and destroy run in that order, and the checks skip any step the
			// driver is not in.
			if (mParam.isDecoding()) {
				mParam.stopDecode();
			}

			if (mParam.isConnected()) {
				mParam.disconnect();
			}

			mParam.destroy();
			// Clearing mParam turns later calls into logged no-ops.
			mParam = null;
		}
	}

	/**
	 * wake up device
	 * 
	 * 
	 */
	public void wakeUp() {

		if (mParam != null) {
			// Waking is a reconnect, and a failure is only logged.
			if(!mParam.connect())
			{
				ATLog.e(TAG,"wakeUp, connect failed!");
			}
		}				
	}
	
	/**
	 * sleep device
	 * 
	 * 
	 */
	public void sleep() {

		if (mParam != null) {
			// Sleeping is a plain disconnect.
			mParam.disconnect();
		}				
	}
	
	/**
	 * Connect device
	 * 
	 * @return Is connection successful?
	 */
	public boolean connect() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. connect() - Failed to invalid scanner object");
			return false;
		}
		
		return mParam.connect();
	}

	/**
	 * Disconnect device
	 * 
	 * 
	 */
	public void disconnect() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. disconnect() - Failed to invalid scanner object");
			return;
		}

		mParam.disconnect();
	}

	/**
	 * Is on now decoding?
	 * 
	 * @return decoding status
	 */
	public boolean isDecoding() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. isDecoding() - Failed to invalid scanner object");
			return false;
		}

		return mParam.isDecoding();
	}

	/**
	 * Get state
	 * 
	 * @return scanner state
	 */
	public EventType getState() {
		return mState;
	}

	/**
	 * Start decoding barcode
	 * 
	 * @return is starting decode?
	 */
	public boolean startDecode() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. startDecode() - Failed to invalid scanner object");
			return false;
		}

		return mParam.startDecode();
	}

	/**
	 * Stop decoding barcode
	 * 
	 * 
	 */
	public void stopDecode() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. stopDecode() - Failed to invalid scanner object");
			return;
		}

		mParam.stopDecode();
	}

	/**
	 * Get parameter class
	 * 
	 * @return parameter class
	 */
	public ATScanParameter getParameter() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. getParameter() - Failed to invalid scanner object");
			return null;
		}

		return mParam;
	}

	/**
	 * Get scanner type
	 * 
	 * @return scanner type
	 */
	public BarcodeModuleType getScannerType() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. getScannerType() - Failed to invalid scanner object");
			// After destroy this reports None rather than the type given at construction.
			return BarcodeModuleType.None;
		}

		return mType;
	}

	/**
	 * Get version
	 * 
	 * @return version
	 */
	public String getVersion() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. getVersion() - Failed to invalid scanner object");
			return "";
		}

		return mParam.getVersion();
	}

	/**
	 * Get character set name
	 * 
	 * @return character set name
	 */
	public String getCharSetName() {
		if (mParam == null) {
			ATLog.e(TAG,
					"ERROR. getCharSetName() - Failed to invalid scanner object");
			return "";
		}

		return mParam.getCharSetName();
	}

	/**
	 * Set character set name
	 * 
	 * @param charset
	 *            character set name
	 * @return Is setting correctly?
	 */
	public boolean setCharSetName(String charset) {
		if (mParam == null) {
			ATLog.e(TAG,
					String.format(
							"ERROR. setCharSetName(%s) - Failed to invalid scanner object",
							charset));
			return false;
		}

		return mParam.setCharSetName(charset);
	}

	/**
	 * Set listener
	 * 
	 * @param listener
	 *            barcode event listener
	 * 
	 */
	public void setEventListener(BarcodeEventListener listener) {
		// Listeners are refused after destroy, even though mEvent still exists.
		if (mEvent == null || mParam == null) {
			ATLog.e(TAG,
					"ERROR. setEventListener() - Failed to invalid scanner object");
			return;
		}

		mEvent.addEventListener(listener);
	}

	/**
	 * Remove listener
	 * 
	 * @param listener
	 *            barcode event listener
	 * 
	 */
	public void removeEventListener(BarcodeEventListener listener) {
		if (mEvent == null || mParam == null) {
			ATLog.e(TAG,
					"ERROR. removeEventListener() - Failed to invalid scanner object");
			return;
		}

		mEvent.removeEventListener(listener);
	}

	/**
	 * Message callback handler
	 * 
	 * @param msg
	 *            message
	 * @return always false
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Unknown codes are ignored. Returning false lets the Handler's own handleMessage run as
		// well.
		switch (msg.what) {
		case EVENT_DECODE_EVENT_LISTENER:
			DecodeEventArgs args = (DecodeEventArgs) msg.obj;
			mEvent.raiseOnDecodeEvent(args.getType(), args.getBarcode());

			break;
		case EVENT_STATE_CHANGED_LISTENER:
			mEvent.raiseOnStateChanged((EventType) msg.obj);
			break;
		}

		return false;
	}

	/**
	 * Carries a decode result from the driver's thread to the handler's thread.
	 */
	protected class DecodeEventArgs {

		private BarcodeType mType;

		private String mBarcode;

		protected DecodeEventArgs(BarcodeType type, String barcode) {
			mType = type;
			mBarcode = barcode;
		}

		protected BarcodeType getType() {
			return mType;
		}

		protected String getBarcode() {
			return mBarcode;
		}
	}
}
