/*
 * Stand-in for the native engine: runs in place of MclEnvironment's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclEnvironment.class)
public class ShadowMclEnvironment {

    @Implementation
    protected void SetError(long peer, long code, String message) {
        StandInEngine.setError(code, message);
    }

    @Implementation
    protected void SetSystemVariableValue(long peer, long id, String value) {
        StandInEngine.systemVariables.put(id, value);
    }

    @Implementation
    protected long GetPINTimeout(long peer) {
        return StandInEngine.pinTimeout;
    }

    @Implementation
    protected void SetPINTimeout(long peer, long timeoutMs, String actionLabel) {
        StandInEngine.pinTimeout = timeoutMs;
        StandInEngine.pinTimeoutLabel = actionLabel;
    }

    /** The script goes on at the timeout action, when there is one. */
    @Implementation
    protected void OnPINTimeout(long peer) {
        if (StandInEngine.pinTimeoutLabel != null) {
            StandInEngine.jumped(StandInEngine.pinTimeoutLabel);
        }
    }

    @Implementation
    protected void StartPIN(long peer, IMclAbortable abortable) {
        StandInEngine.abortables.add(abortable);
    }

    @Implementation
    protected void StopPIN(long peer, IMclAbortable abortable) {
        StandInEngine.abortables.remove(abortable);
    }

    @Implementation
    protected MclCall GetInterpreterCall(long peer, String label) {
        return label == null || label.isEmpty() ? null : new MclCall(StandInEngine.newPeer(label));
    }

    @Implementation
    protected String GetVariableValue(long peer, String name) {
        return StandInEngine.asString(StandInEngine.readVariable(name));
    }

    /** The stand-in runs no script project, so there is no design-time screen. */
    @Implementation
    protected MclSourceInfo GetSourceInfo(long peer) {
        return null;
    }
}
