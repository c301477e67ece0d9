package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

/**
 * NETWORK service: CONNECT (CNC), DISCONNECT (CND).
 */
public class NetworkService extends AbstractCommService {

	@Override
	protected boolean run(String method, CommClient client, String target, SmartCollection params) {
		switch (upper(method)) {
			case "CONNECT":
				client.runNetworkConnect(target, params);
				break;
			case "DISCONNECT":
				client.runNetworkDisconnect(target, params);
				break;
			default:
				return false;
		}
		return true;
	}
}
