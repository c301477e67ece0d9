/*
 * Writes the string in parameter 2, empty by default, to the aux named by parameter 1, after
 * opening it within the PIN timeout.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.AbstractAux;

import java.io.IOException;

public class CDOInstruction extends AbstractAuxCommInstruction {

	private String deviceAlias;
	private String data;
	
	public CDOInstruction(SmartCollection params) {
		super(params);
		deviceAlias = params.safeGetString(1, "Default");
		data = params.safeGetString(2, "");
	}

	@Override
	public void execute(Context context, final MclEnvironment env) {
		AbstractAux aux = ((MclAppContext) context).getMclProjectContext().getAuxRepository().getAux(deviceAlias);
		if(aux == null) {
			env.SetError(1, "Unknown device");
		}
	    else {
	    	startComm(aux, env);
	    	try {
				if(aux.open(context, env.getNonNegPINTimeout())) {
					// Locking on the aux object keeps this write from interleaving with other code
					// that synchronizes on the same aux.
					synchronized(aux){
						// Text is encoded with the aux's own charset, and the write gets the same
						// PIN timeout as open.
						aux.write(data.getBytes(aux.getCharset()), env.getNonNegPINTimeout());
					}
				} else{
					env.SetError(1, "not open");
				}
			} catch (IOException e) {
				// Open and write I/O failures both surface as error 1 with the exception message.
				env.SetError(1, e.getMessage());
			}
	    	finally {
				endComm(env);
			}
	    }
	}

}
