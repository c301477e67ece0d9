/*
 * Reads a beacon UUID, major, minor, two optional output variables and a timeout from the
 * instruction parameters, and validates them when executed. If they pass, it asks BeaconLocator to
 * find the beacon and writes the last accuracy and RSSI into the output variables. Otherwise it
 * reports a numbered error on the environment.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.comm.util.Beacon;
import com.evdazo.android.comm.util.BeaconLocator;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

public class ZBLInstruction extends AbstractInstruction {
    private String mUUID;
    private int mMajor;
    private int mMinor;
    private MclVariable mVarAccuracy;
    private MclVariable mVarRSSI;
    private int mTimeout;


    public ZBLInstruction(SmartCollection params) {
        super(params);

        // Beacon.formatUUID normalizes the text, and execute later accepts only a 36-character
        // result.
        mUUID = Beacon.formatUUID(params.safeGetString(1, ""));
        // A missing major or minor defaults to -1, which execute rejects with error 2 or 3.
        mMajor = (int)params.getMclFunctionParams().GetParamAsUnsignedLong(2, -1);
        mMinor = (int)params.getMclFunctionParams().GetParamAsUnsignedLong(3, -1);
        mVarAccuracy = params.getMclFunctionParams().GetParamAsIMclVariable(4);
        mVarRSSI = params.getMclFunctionParams().GetParamAsIMclVariable(5);
        // The default is 250. execute accepts values from 0 to 600000 inclusive.
        mTimeout = params.safeGetInt(6, 250);
    }

    @Override
    public void execute(Context ctx, MclEnvironment env) {
        // The checks run in this order and the first one that fails sets the error, so a device
        // without BLE reports 300 even when the parameters are also bad; the search runs only when
        // every check passes.
        if (BeaconLocator.isSupported(ctx) == false) {
            env.SetError(300, "BLE not supported");
        } else if (mUUID == null || mUUID.length() != 36) {
            env.SetError(1, "Invalid UUID");
        } else if (mMajor < 0 || mMajor > 0xFFFF) {
            env.SetError(2, "Invalid major");
        } else if (mMinor < 0 || mMinor > 0xFFFF) {
            env.SetError(3, "Invalid minor");
        } else if (mTimeout < 0 || mTimeout > 600000) {
            env.SetError(4, "Invalid timeout");
        } else {
            BeaconLocator b = new BeaconLocator();

            // Both output variables are optional, so a successful search with neither set only
            // confirms the beacon exists.
            if (b.Locate(ctx, mUUID, mMajor, mMinor, mTimeout)) {
                // set the variable
                if (mVarAccuracy != null) {
                    mVarAccuracy.Set(b.getLastAccuracy());
                }
                if (mVarRSSI != null) {
                    mVarRSSI.Set(b.getLastRSSI());
                }
            } else {
                // Error 100 covers every case where Locate returns false, including a timeout.
                env.SetError(100, "Not Found");
            }
        }
    }
}
