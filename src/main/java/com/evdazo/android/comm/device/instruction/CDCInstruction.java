/*
 * Connects the aux named by parameter 1, "Default" if absent, by opening it within the
 * environment's PIN timeout, with startComm before the open and endComm after it.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.AbstractAux;

import java.io.IOException;

/**
 * Connect to an AUX
 *
 */
public class CDCInstruction extends AbstractAuxCommInstruction {
	private String deviceAlias;
	
	public CDCInstruction(SmartCollection params) {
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
	    	// The timer and abort callback start before open, so a connect that hangs can be timed
	    	// out or aborted.
	    	startComm(aux, env);
	    	try {
				if(!aux.open(context, env.getNonNegPINTimeout())) {
					// A false return gives error 1, and an IOException gives error 1 with its
					// message appended.
					env.SetError(1, "Fail to connect");
				}
			} catch (IOException e) {
				env.SetError(1, "Fail to connect:"+e.getMessage());
			}
	    	finally {
				endComm(env);
			}
	    }
	}
	
}
