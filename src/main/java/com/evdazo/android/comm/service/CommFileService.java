/*
 * Maps the nine file method names to the client's file operations, each given the target and
 * parameters unchanged. The name is upper-cased first, so "rcopy" and "RCopy" both reach runRcopy.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

/**
 * FILE service: SEND, RECEIVE, APPEND, WRITE, DELETE, RENAME, RAPPEND, RCOPY, STATUS.
 */
public class CommFileService extends AbstractCommService {

    public CommFileService() {
    }

    @Override
    protected boolean run(String method, CommClient client, String target, SmartCollection params) {
        switch (method.toUpperCase(Locale.ENGLISH)) {
            case "SEND": client.runSend(target, params); return true;
            case "RECEIVE": client.runReceive(target, params); return true;
            case "APPEND": client.runAppend(target, params); return true;
            case "WRITE": client.runWrite(target, params); return true;
            case "DELETE": client.runDelete(target, params); return true;
            case "RENAME": client.runRename(target, params); return true;
            case "RAPPEND": client.runRappend(target, params); return true;
            case "RCOPY": client.runRcopy(target, params); return true;
            case "STATUS": client.runStatus(target, params); return true;
            // An unknown name returns false, which runMethod turns into an
            // UnsupportedOperationException; no client operation has run by then.
            default: return false;
        }
    }
}
