/*
 * Reads a framed block from the aux named by parameter 1 into a script dynamic variable. The other
 * parameters give the target variable, start and stop strings, empty by default, and a maximum
 * length, 4096 by default. The instruction passes itself as the read's data listener, so each
 * arrival restarts the PIN timeout thread from startComm. After endComm any pending goto is sent
 * to the interpreter, and the variable is released on every path.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.AbstractAux;

public class CDIInstruction extends AbstractAuxCommInstruction {
	private String deviceAlias;
	private MclDynamicVariable dataRead;
	private String startString;
	private String stopString;
	private long maxLenght;
	private long trailingChars;

	public CDIInstruction(SmartCollection params) {
		super(params);
		deviceAlias = params.safeGetString(1, "Default");
		// May be null; the log below and the Release at the end check for it.
		dataRead = params.getMclFunctionParams().GetParamAsIMclDynamicVariable(2, true);
		startString = params.safeGetString(3, "");
		stopString = params.safeGetString(4, "");
		// Stored as a long but narrowed to int when reading starts.
		maxLenght = params.safeGetLong(5, 4096);
		trailingChars = params.safeGetLong(6, 0);
		if(dataRead != null){
			Log.d("MclDroidJava", "["+Thread.currentThread().getName()+"]CDI Constructor. Store data in "+dataRead.getPeer());
		}
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		try {
			long startTime = System.currentTimeMillis();
			AbstractAux aux = ((MclAppContext) context).getMclProjectContext().getAuxRepository().getAux(deviceAlias);
			if (aux == null) {
				env.SetError(1, "Unknown device");
			} else {
				startComm(aux, env);
				try {
					if(aux.open(context, env.getNonNegPINTimeout())){
						Log.d("MclDroidJava", "["+Thread.currentThread().getName()+"]Start CDI");
						// Passing this as the listener routes each received chunk to dataReceived,
						// which pushes the timeout back, so a slow but active stream is not cut
						// off.
						aux.startReading(context, startString, stopString, dataRead, (int)maxLenght, this);
					}else{
						Log.d("MclDroidJava", "["+Thread.currentThread().getName()+"]CDI failed : aux is not open");
						env.SetError(1, "no connection");
					}
				} catch (Exception e) {
					Log.d("MclDroidJava", "["+Thread.currentThread().getName()+"]Exception while reading", e);
					// Any exception from open or reading, not only IOException, becomes error 1
					// with its message.
					env.SetError(1, e.getMessage());
				} finally {
					Log.d("MclDroidJava", "["+Thread.currentThread().getName()+"]Leaving CDI");
					endComm(env);
				}
				// pendingGoto is inherited; the jump is requested only after endComm has stopped
				// the timer.
				if (pendingGoto != null) {
					MclEngineProxyHelper.getInstance().interpreterGoto(pendingGoto);
				}
			}
			long endTime = System.currentTimeMillis();
			Log.d("MclDroidJava-Perf", "CDI time=" + (endTime - startTime));
		} finally {
			// Runs even when the alias is unknown, so the variable is released on every path.
			if (dataRead != null) {
				dataRead.Release();
			}
		}
	}
}
