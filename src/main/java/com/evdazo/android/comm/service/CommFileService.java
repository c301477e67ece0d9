package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

/**
 * FILE service: SEND, RECEIVE, APPEND, WRITE, DELETE, RENAME, RAPPEND, RCOPY, STATUS.
 */
public class CommFileService extends AbstractCommService {

	@Override
	protected boolean run(String method, CommClient client, String target, SmartCollection params) {
		switch (upper(method)) {
			case "SEND":
				client.runSend(target, params);
				break;
			case "RECEIVE":
				client.runReceive(target, params);
				break;
			case "APPEND":
				client.runAppend(target, params);
				break;
			case "WRITE":
				client.runWrite(target, params);
				break;
			case "DELETE":
				client.runDelete(target, params);
				break;
			case "RENAME":
				client.runRename(target, params);
				break;
			case "RAPPEND":
				client.runRappend(target, params);
				break;
			case "RCOPY":
				client.runRcopy(target, params);
				break;
			case "STATUS":
				client.runStatus(target, params);
				break;
			default:
				return false;
		}
		return true;
	}
}
