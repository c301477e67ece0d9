/*
 * Forwards any method name, together with the target and parameters, to the client's bridge call.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

/**
 * BRIDGE service: the method is the name of the server function called on the target.
 */
public class CommBridgeService extends AbstractCommService {

    public CommBridgeService() {
    }

    @Override
    protected boolean run(String method, CommClient client, String target, SmartCollection params) {
        client.runBridge(target, method, params);
        // Always true, so runMethod never rejects a non-null bridge method name.
        return true;
    }
}
