/*
 * Sets up PIN entry handling: the constructor reads a timeout, a timeout action name and then
 * alternating hot-key name and action name pairs, resolving each action to an interpreter call.
 * The timeout is also passed to the environment at construction time, while execute replaces
 * whatever the shared LastPINHandler holds with this timeout and these hot keys.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclCall;
import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.KeyCodeMapper;
import com.evdazo.android.common.util.LastPINHandler;
import com.evdazo.android.common.util.SmartCollection;

import java.util.ArrayList;
import java.util.List;

public class PINInstruction extends AbstractInstruction {
    private long timeout=0;
    private MclCall timeoutAction=null;
    private List<HotKeyCall> hotKeys = new ArrayList<HotKeyCall>();

    public PINInstruction(SmartCollection parms) {
        super(parms);

        // A missing timeout defaults to 0.
        timeout=parms.safeGetLong(1,0L);
        String timeoutActionName = parms.getString(2);

        parms.getMclEnvironment().SetPINTimeout(timeout, timeoutActionName);
        timeoutAction = parms.getMclEnvironment().GetInterpreterCall(timeoutActionName);
        
        int i = 3;
        if (parms.size()>3)
        {
        	// The i+1 bound ensures both parts of a pair exist; with size 6 the pair at 3 and 4 is
        	// read and a lone name at 5 is ignored.
        	while (i+1 < parms.size()) {
                String hotKeyName = parms.getString(i);
                String hotKeyActionName = parms.getString(i + 1);
                MclCall hotKeyAction = parms.getMclEnvironment().GetInterpreterCall(hotKeyActionName);
                // A pair is dropped when KeyCodeMapper returns -1 for the key name or the action
                // name resolves to no call.
                if (KeyCodeMapper.getKeyCode(hotKeyName) > -1 && hotKeyAction != null) {
                    hotKeys.add(new HotKeyCall(hotKeyAction, hotKeyName, hotKeyActionName));
                }
                i += 2;
            }
        }
    }

    @Override
    public void execute(Context context, MclEnvironment mclEnv) {
        // Clearing first stops hot keys from an earlier PIN instruction from staying registered.
        LastPINHandler.getInstance().clear();
        LastPINHandler.getInstance().registerTimeout(timeout,timeoutAction);
        for (HotKeyCall hotKeyCall : hotKeys) {
            LastPINHandler.getInstance().registerHotKey(
                    hotKeyCall.actionLabel,
                    hotKeyCall.call,
                    hotKeyCall.mclKeyCode);
        }
    }

    /**
     * The mclKeyCode field holds the key name, and registerHotKey receives the action name first
     * and the key name last.
     */
    private class HotKeyCall {
        private MclCall call;
        private String mclKeyCode;
        private String actionLabel;

        private HotKeyCall(MclCall call, String mclKeyCode, String actionLabel) {
            this.call = call;
            this.mclKeyCode = mclKeyCode;
            this.actionLabel = actionLabel;
        }
    }
}
