package com.evdazo.android.comm.device.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.AbstractAux;

/**
 * Disconnects an aux, under a PIN so a hung close can be aborted.
 */
public class CDDInstruction extends AbstractAuxCommInstruction {

	private String deviceAlias;
	
	public CDDInstruction(SmartCollection params) {
		super(params);
		deviceAlias = params.safeGetString(1, "Default");
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		AbstractAux aux = ((MclAppContext) context).getMclProjectContext().getAuxRepository().getAux(deviceAlias);
		if(aux == null) {
			env.SetError(1, "Unknown device");
		}
	    else {
	    	startComm(aux, env);
	    	try {
				// Only a false return is reported; close declares no checked exception here.
				if(!aux.close()) {
					env.SetError(1, "Fail to disconnect");
				}
			} finally {
				endComm(env);
			}
	    }
	}

}
