/*
 * Reads one piece of information from the engine's app launcher and stores it in a script
 * variable. The key and the result variable are taken from the function parameters once, when the
 * instruction is built. execute then queries the launcher service each time it runs.
 */
package com.evdazo.android.runtimecontroller;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.rpc.IAppLauncherProvider;

/**
 * Handles the ZCC function: reads an information of the engine's application launcher
 * (IAppLauncher.getInfo). Index 1 is the key of the information, index 2 the result variable.
 */
public class EngineInfoInstructionZCC extends AbstractInstruction {

	private String key;
	private MclVariable infoResult;

	public EngineInfoInstructionZCC(SmartCollection smartCollection) {
		super(smartCollection);
		// A missing key parameter becomes the empty string.
		key = smartCollection.safeGetString(1, "");
		infoResult = smartCollection.getMclFunctionParams().GetParamAsIMclVariable(2L);
	}

	@Override
	public void execute(Context applicationContext, MclEnvironment theEnv) {
		IAppLauncher iAppLauncherService = IAppLauncherProvider.getIAppLauncher();
		if (iAppLauncherService == null) {
			// With no launcher service the script gets error 1, and the result variable is left
			// untouched.
			theEnv.SetError(1L, "Engine unreachable - not installed ?");
			return;
		}
		String info;
		try {
			info = iAppLauncherService.getInfo(key);
		}
		catch (RemoteException e) {
			// Rethrown so the plugin's catch-all reports the AppLauncher as unreachable.
			throw new RuntimeException(e);
		}
		Log.d("MclDroidJava", "ZCC INFO " + key + " is " + info);
		// Without a result variable the value is only logged; a null answer is stored as an empty
		// string.
		if (infoResult != null) {
			infoResult.Set(info == null ? "" : info);
		}
	}
}
