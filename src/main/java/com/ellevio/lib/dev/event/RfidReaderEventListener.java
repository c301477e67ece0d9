/*
 * Callbacks an RFID reader delivers through RfidReaderEventManager: connection state, action
 * state, each tag read, and the result of an operation. Every callback receives the reader that
 * raised it.
 */
package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

public interface RfidReaderEventListener {
	
	void onReaderStateChanged(ATRfidReader reader, ConnectionState state);
	
	void onReaderActionChanged(ATRfidReader reader, ActionState action);
	
	void onReaderReadTag(ATRfidReader reader, String data, float firstParameter, float secondParameter);
	
	void onReaderResult(ATRfidReader reader, ResultCode code, ActionState action, String data, String readId, float firstParameter, float secondParameter); 
	
}
