package com.evdazo.android.comm.service;

import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.common.util.InstructionException;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

/**
 * A service of a CommClient (CNX second argument): runs one of its methods, named as the clients
 * name them in their messages (SEND, GET_TIME, COMMAND, ...), on the client.
 */
public abstract class AbstractCommService {

	/**
	 * Runs method (any case) on the client with the target (CNX resource) and the parameters.
	 * @throws UnsupportedOperationException when the service has no such method
	 */
	public void runMethod(String method, CommClient client, String target, SmartCollection params) {
		String name = method == null ? "" : method.trim();
		if (!run(name, client, target, params)) {
			throw new UnsupportedOperationException(name + " is not a method of service " + getClass().getSimpleName());
		}
	}

	/**
	 * @return false when method is not one of this service's methods
	 */
	protected abstract boolean run(String method, CommClient client, String target, SmartCollection params);

	protected static String upper(String method) {
		return method.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Reports a failure of runMethod to the script, as the plugins do: the code of an
	 * InstructionException with its message, 1 for any other error. The shared HTTP client is
	 * reset, so a connection left in a bad state is not reused.
	 */
	public void handleThrowable(Throwable t, MclEnvironment env) {
		Log.e("MclDroidJava", "Comm service " + getClass().getSimpleName() + " failed", t);
		CommClientHttp.resetClient();
		String message = t.getMessage() != null ? t.getMessage() : "No details";
		if (t instanceof InstructionException) {
			env.SetError(((InstructionException) t).getErrorCode(), message);
		} else {
			env.SetError(1L, message);
		}
	}
}
