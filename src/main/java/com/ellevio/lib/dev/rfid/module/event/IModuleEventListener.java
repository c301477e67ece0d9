/*
 * Callback interface through which a module reports changes of the running operation, tags read
 * during an inventory, and the outcome of each tag access.
 */
package com.ellevio.lib.dev.rfid.module.event;

import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

/**
 * Events of an RFID module: the running operation changed, a tag was read, a tag access ended.
 * RSSI is in tenths of a dB, phase in steps of 2.8125 degrees.
 */
public interface IModuleEventListener {
	void onActionChanged(ActionState action);

	void onReadTag(String epc, int rssi, int phase);

	void onAccessResult(ResultCode result, ActionState action, String epc, String data, int rssi, int phase);
}
