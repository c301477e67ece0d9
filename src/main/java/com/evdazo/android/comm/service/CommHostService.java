package com.evdazo.android.comm.service;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

/**
 * HOST service: START_EXE, GET_TIME, SET_TIME, SYNC_TIME.
 */
public class CommHostService extends AbstractCommService {

	@Override
	protected boolean run(String method, CommClient client, String target, SmartCollection params) {
		switch (upper(method)) {
			case "START_EXE":
				client.runStartExecute(target, params);
				break;
			case "GET_TIME":
				client.runGetTime(target, params);
				break;
			case "SET_TIME":
				client.runSetTime(target, params);
				break;
			case "SYNC_TIME":
				client.runSyncTime(MclAndroidApplication.getAppContext(), target, params);
				break;
			default:
				return false;
		}
		return true;
	}
}
