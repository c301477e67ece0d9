/*
 * Maps a NETWORK method name, in any letter case, to the CommClient connect or disconnect call. It
 * returns false, with no call made, for any other name.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

/**
 * NETWORK service (CNC, CND): CONNECT, DISCONNECT.
 */
public class NetworkService extends AbstractCommService {

    public NetworkService() {
    }

    @Override
    protected boolean run(String method, CommClient client, String target, SmartCollection params) {
        // Upper-casing with Locale.ENGLISH keeps "connect" matching in every device locale.
        switch (method.toUpperCase(Locale.ENGLISH)) {
            case "CONNECT": client.runNetworkConnect(target, params); return true;
            case "DISCONNECT": client.runNetworkDisconnect(target, params); return true;
            default: return false;
        }
    }
}
