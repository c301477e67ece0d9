/*
 * Reads an SKG call's first parameter as an action letter, matched case-insensitively, and for "S"
 * its second parameter as the new PIN, then on execute clears ("C") or changes ("S") the device
 * PIN through DeviceAdminUtil. A refusal by the password policy and a SecurityException both
 * become error 1 on the environment with different messages.
 */
package com.evdazo.android.runtimecontroller;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;

public class SKGInstruction extends AbstractInstruction {
	private String type = "";
	private String newPinCode = null;

	public SKGInstruction(SmartCollection smartCollection) {
		super(smartCollection);
		type = smartCollection.safeGetString(1, "");
		// The PIN is read only for "S" and stays null when absent, which execute treats as a
		// logged skip.
		if ("S".equalsIgnoreCase(type)) {
			newPinCode = smartCollection.safeGetString(2, null);
		}
	}

	@Override
	public void execute(Context applicationContext, MclEnvironment env) {
		if (type.equalsIgnoreCase("C")) {
			try {
				boolean clearSuccessful = DeviceAdminUtil.clearPinCode(applicationContext);
				// False means the current password policy refused an empty PIN; missing
				// device-admin privileges arrive as a SecurityException instead.
				if (!clearSuccessful) {
					env.SetError(1L, "Fail to clear pin code : current password policy requires pin code");
				}
			} catch (SecurityException se) {
				env.SetError(1L, "Fail to clear pin code : insufficient privileges");
			}
		}
		else if(type.equalsIgnoreCase("S")) {
			if (newPinCode==null) {
				Log.e("MclDroidJava-SKG", "Ignoring SKG: no pin code provided.");
			}
			else {
				try {
					boolean changeSuccessful = DeviceAdminUtil.changePinCode(applicationContext, newPinCode);
					if (!changeSuccessful) {
						env.SetError(1L, "Fail to set pin code : new pin code is not meeting quality requirements");
					}
				}
				catch (SecurityException se) {
					env.SetError(1L, "Fail to set pin code : insufficient privileges");
				}
			}
		}
		else if(type.equalsIgnoreCase("P")) {
			// "P" only logs; any other letter does nothing at all.
			Log.i("MclDroidJava", "Ignoring SKG: set password policy not supported yet.");
		}
	}

}
