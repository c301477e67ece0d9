package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

/**
 * QUEUE service: GET, POST, STATUS, TRANSAX, SEND.
 */
public class CommQueueService extends AbstractCommService {

	@Override
	protected boolean run(String method, CommClient client, String target, SmartCollection params) {
		switch (upper(method)) {
			case "GET":
				client.runQueueGet(target, params);
				break;
			case "POST":
				client.runQueuePost(target, params);
				break;
			case "STATUS":
				client.runQueueStatus(target, params);
				break;
			case "TRANSAX":
				client.runQueueTransax(target, params);
				break;
			case "SEND":
				client.runQueueSend(target, params);
				break;
			default:
				return false;
		}
		return true;
	}
}
