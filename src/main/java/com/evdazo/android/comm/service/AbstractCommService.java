/*
 * Base of the per-service dispatchers. runMethod hands a method name to the subclass's run, which
 * calls the matching CommClient operation and reports whether it knew the name. An unknown or null
 * name becomes an UnsupportedOperationException, and handleThrowable turns any failure into the
 * script's error state after resetting the shared HTTP client.
 */
package com.evdazo.android.comm.service;

import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.common.util.InstructionException;
import com.evdazo.android.common.util.SmartCollection;

/**
 * A service of a communication client (FILE, HOST, DATABASE, QUEUE, BRIDGE, NETWORK): runs the
 * client operation that a method name (any case) stands for.
 */
public abstract class AbstractCommService {

    /**
     * @throws UnsupportedOperationException when the service has no such method
     */
    public void runMethod(String method, CommClient client, String target, SmartCollection params) {
        // Checking null first means no run needs a null test of its own. A name that run rejects
        // gives a message such as "FOO is not a method of CommFileService".
        if (method == null || !run(method, client, target, params)) {
            throw new UnsupportedOperationException(method + " is not a method of " + getClass().getSimpleName());
        }
    }

    /**
     * @param method the method name, as the script gives it
     * @return false when the service has no such method
     */
    protected abstract boolean run(String method, CommClient client, String target, SmartCollection params);

    /**
     * Reports a failure to the script: the error code of an InstructionException, 1 otherwise.
     * The shared HTTP client is reset, so that the next request starts on a fresh connection.
     */
    public void handleThrowable(Throwable throwable, MclEnvironment env) {
        Log.e("MclDroidJava", getClass().getSimpleName() + " failed", throwable);
        CommClientHttp.resetClient();
        // The log entry and the client reset happen even without an environment; only the script
        // report is skipped.
        if (env == null) {
            return;
        }
        String message = throwable.getMessage() != null ? throwable.getMessage() : "No details";
        if (throwable instanceof InstructionException) {
            env.SetError(((InstructionException) throwable).getErrorCode(), message);
        } else {
            env.SetError(1L, message);
        }
    }
}
