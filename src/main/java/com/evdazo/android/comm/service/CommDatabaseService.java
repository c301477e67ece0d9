package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

/**
 * DATABASE service: COMMAND, IMPORT, EXPORT, EXECUTE, TRANSACTION.
 */
public class CommDatabaseService extends AbstractCommService {

	@Override
	protected boolean run(String method, CommClient client, String target, SmartCollection params) {
		switch (upper(method)) {
			case "COMMAND":
				client.runSqlCommand(target, params);
				break;
			case "IMPORT":
				client.runSqlImport(target, params);
				break;
			case "EXPORT":
				client.runSqlExport(target, params);
				break;
			case "EXECUTE":
				client.runSqlExecute(target, params);
				break;
			case "TRANSACTION":
				client.runSqlTransaction(target, params);
				break;
			default:
				return false;
		}
		return true;
	}
}
