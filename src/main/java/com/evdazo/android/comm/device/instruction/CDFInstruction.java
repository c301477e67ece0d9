/*
 * Flushes the aux named by parameter 1 after calling open with the PIN timeout. Both calls run
 * between startComm and endComm, and open and flush failures are reported under separate messages.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.AbstractAux;

import java.io.IOException;

public class CDFInstruction extends AbstractAuxCommInstruction {

	private String deviceAlias;

	public CDFInstruction(SmartCollection params) {
		super(params);
		deviceAlias = params.safeGetString(1, "Default");
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		AbstractAux aux = ((MclAppContext) context).getMclProjectContext().getAuxRepository().getAux(deviceAlias);
		if (aux == null) {
			env.SetError(1, "Unknown device");
			// Returns before startComm, so no timer or abort callback is registered for an unknown
			// alias.
			return;
		}
		startComm(aux, env);
		try {
			if (aux.open(context, env.getNonNegPINTimeout())) {
				try {
					aux.flush(context, env.getNonNegPINTimeout());
				} catch (IOException e) {
					// A flush failure is reported apart from an open failure.
					Log.e("MclDroidJava", "CDF failed", e);
					env.SetError(1, "Failed to flush device");
				}
			} else {
				Log.e("MclDroidJava", "CDF Failed to open device");
				env.SetError(1, "Failed to open device");
			}
		} catch (IOException e) {
			// An IOException thrown by open lands here, since flush errors are caught inside.
			Log.e("MclDroidJava", "CDF Failed to flush. Device closed");
			env.SetError(1, "Failed to open device");
		}
		finally {
			endComm(env);
		}
	}

}
