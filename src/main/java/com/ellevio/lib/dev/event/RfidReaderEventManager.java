/*
 * Forwards each reader callback to the last entry of the inherited listenerList with the same
 * arguments. Any exception the listener throws is caught and logged together with those arguments.
 * The reader therefore never sees a listener failure, and the four methods share the same lookup
 * pattern.
 */
package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.event.EventListener;

/**
 * Raises each event on the most recently registered listener only.
 */
public class RfidReaderEventManager extends EventListener<RfidReaderEventListener> {
	
	private static final String TAG = "RfidReaderEventManager";
	
	public void onReaderStateChanged(ATRfidReader reader, ConnectionState state) {
		RfidReaderEventListener listener = null;
		// i is the index of the newest listener, so three registered listeners give index 2. An
		// empty list gives -1, and the event is dropped.
		int i = listenerList.size() - 1;
		if (i >= 0) {
			listener = listenerList.get(i);
			// A null last entry drops the event. The method does not fall back to an earlier
			// listener.
			if ( listener != null ) {
				try {
					listener.onReaderStateChanged(reader, state);
				} catch ( Exception ex ) {
					// The exception is logged and not rethrown, so the caller continues as if the
					// event had been delivered.
					ATLog.e(TAG, ex, "ERROR. Failed to raise RFID Reader state changed (%s, %s)", reader, state);
				}
			}
		}
	}
	
	public void onReaderActionChanged(ATRfidReader reader, ActionState action) {
		RfidReaderEventListener listener = null;
		int i = listenerList.size() - 1;
		if (i >= 0) {
			listener = listenerList.get(i);
			if ( listener != null ) {
				try {
					listener.onReaderActionChanged(reader, action);
				} catch ( Exception ex ) {
					ATLog.e(TAG, ex, "ERROR. Failed to raise RFID Reader action changed (%s, %s)", reader, action);
				}
			}
		}
	}

	public void onReaderReadTag(ATRfidReader reader, String data, float firstParameter, float secondParameter) {
		RfidReaderEventListener listener = null;
		int i = listenerList.size() - 1;
		if (i >= 0) {
			listener = listenerList.get(i);
			if ( listener != null ) {
				try {
					listener.onReaderReadTag(reader, data, firstParameter, secondParameter);
				} catch ( Exception ex ) {
					// The two float parameters are logged with two decimal places. For example,
					// 12.345f is written as 12.35.
					ATLog.e(TAG, ex, "ERROR. Failed to raise RFID Reader read tag (%s, %s, %.2f, %.2f)", reader, data, firstParameter, secondParameter);
				}
			}
		}		
	}
	
	public void onReaderResult(
			ATRfidReader reader, ResultCode result, ActionState action,
			String data, String readId, float firstParameter, float secondParameter) {
		RfidReaderEventListener listener = null;
		int i = listenerList.size() - 1;
		if (i >= 0) {
			listener = listenerList.get(i);
			if ( listener != null ) {
				try {
					listener.onReaderResult(reader, result, action, data, readId, firstParameter, secondParameter);
				} catch ( Exception ex ) {
					// The log line lists all seven arguments in the order they were passed to the
					// listener.
					ATLog.e(TAG, ex, "ERROR. Failed to raise RFID Reader result (%s, %s, %s, %s, %s, %.2f, %.2f)", 
						reader, result, action, data, readId, firstParameter, secondParameter);
				}
			}
		}
	}
	
}
