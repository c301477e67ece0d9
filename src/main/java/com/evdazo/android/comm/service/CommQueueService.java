/*
 * Maps a QUEUE method name, in any letter case, to the matching CommClient queue call, passing
 * target and params through unchanged. The boolean result tells the caller whether the name was
 * recognised.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

/**
 * QUEUE service: GET, POST, STATUS, TRANSAX, SEND.
 */
public class CommQueueService extends AbstractCommService {

    public CommQueueService() {
    }

    @Override
    protected boolean run(String method, CommClient client, String target, SmartCollection params) {
        // A fixed locale keeps names such as "post" or "transax" matching whatever the device
        // locale is. Any other name makes no client call and returns false.
        switch (method.toUpperCase(Locale.ENGLISH)) {
            case "GET": client.runQueueGet(target, params); return true;
            case "POST": client.runQueuePost(target, params); return true;
            case "STATUS": client.runQueueStatus(target, params); return true;
            case "TRANSAX": client.runQueueTransax(target, params); return true;
            case "SEND": client.runQueueSend(target, params); return true;
            default: return false;
        }
    }
}
