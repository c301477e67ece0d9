/*
 * Single-method callback that startReading accepts, to be invoked with an AbstractAux.
 */
package com.evdazo.android.common.util.device;

public interface DataReceiveListener {
	void dataReceived(AbstractAux aux);
}
