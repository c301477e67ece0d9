/*
 * Reads or replaces the address of a named aux device, and closes the device first in both modes.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.AbstractAux;
import com.evdazo.android.common.util.device.InvalidAuxAddress;

public class CDAInstruction extends AbstractInstruction {

	private String deviceAlias;
	private boolean isWrite;
	private MclVariable addressVariable;
	private String deviceAddress;

	public CDAInstruction(SmartCollection params) {
		super(params);
		// Parameter 1 sets the mode. 'W' in either case writes; anything else reads, including the
		// 'R' used when the parameter is absent.
		isWrite = Character.toUpperCase(params.safeGetChar(1, 'R')) == 'W';
		deviceAlias = params.safeGetString(2, "Default");
		if(isWrite) {
			deviceAddress = params.safeGetString(3, "");
		}
		else {
			// In read mode parameter 3 is the script variable that receives the address; in write
			// mode it is the new address string, empty if absent.
			addressVariable =  params.getMclFunctionParams().GetParamAsIMclVariable(3);
		}
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		AbstractAux aux = ((MclAppContext)context).getMclProjectContext().getAuxRepository().getAux(deviceAlias);
		if(aux == null) {
			env.SetError(1, "Unknown device");
		}
		else if(!aux.close()) {
			env.SetError(2, "Failed to close device");
		}
		else if(isWrite) {
			try {
				aux.setAddress(deviceAddress);
			} catch (InvalidAuxAddress e) {
				// An address the aux rejects gives error 3.
				env.SetError(3, "Failed to set new address");
			}
		}
		else {
			addressVariable.Set(aux.getAddress());
		}
	}
	
}
