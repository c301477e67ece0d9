/*
 * Runs the screen-lock instruction. Inside the agent's own process it calls the device
 * administrator helper directly. Anywhere else it fetches the agent's IBackgroundEngine binding
 * and asks it to lock the screen. A missing binding and a failed remote call are both reported to
 * the script as error 1 with the same message; no exception escapes execute.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.agent.IBackgroundEngine;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.intent.Const;

/**
 * SLK: locks the device screen (no arguments). The agent locks it itself through the device
 * administrator; any other process asks the agent to, through IBackgroundEngine.lockDevice, the way
 * PGD reaches the agent for the clock.
 */
public class SLKInstruction extends AbstractInstruction
{
    public SLKInstruction(SmartCollection instruction)
    {
        super(instruction);
    }

    @Override
    public void execute(Context context, MclEnvironment theEnv)
    {
        // The agent can lock the screen directly, so it skips the remote call and returns at once.
        if (Const.isAgentContext())
        {
            DeviceAdminUtil.lockDevice(context);
            return;
        }
        IBackgroundEngine backgroundEngine = IBackgroundEngineProvider.getIBackgroundEngine(context);
        try
        {
            // When no engine is available there is nothing to call. The error set here matches the
            // one for a remote failure, so the script sees a single failure outcome.
            if (backgroundEngine == null)
            {
                theEnv.SetError(1L, "Device cannot be locked");
                return;
            }
            backgroundEngine.lockDevice();
        }
        catch (RemoteException e)
        {
            Log.e("MclDroidJava", "SLK fail due to remote exception", e);
            // The cause goes only to the log; the script receives the generic message.
            theEnv.SetError(1L, "Device cannot be locked");
        }
    }
}
