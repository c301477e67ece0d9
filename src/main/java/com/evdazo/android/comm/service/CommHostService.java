/*
 * Maps the four host method names to the client's program-start and time operations, after
 * upper-casing them with the English locale.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

/**
 * HOST service: START_EXE, GET_TIME, SET_TIME, SYNC_TIME.
 */
public class CommHostService extends AbstractCommService {

    public CommHostService() {
    }

    @Override
    protected boolean run(String method, CommClient client, String target, SmartCollection params) {
        switch (method.toUpperCase(Locale.ENGLISH)) {
            case "START_EXE": client.runStartExecute(target, params); return true;
            case "GET_TIME": client.runGetTime(target, params); return true;
            case "SET_TIME": client.runSetTime(target, params); return true;
            // Only SYNC_TIME needs an Android context, which is taken from the application on each
            // call rather than passed in.
            case "SYNC_TIME": client.runSyncTime(MclAndroidApplication.getAppContext(), target, params); return true;
            default: return false;
        }
    }
}
