/*
 * Contract for a protocol client: a getService method plus one run method per operation, grouped
 * into connection, file, time, queue, bridge and SQL operations, with abort last. Nearly every run
 * method takes a target string and a SmartCollection of parameters; runSyncTime adds an Android
 * Context and runBridge a callback string. AbstractCommClient makes all of them throw
 * UnsupportedOperationException by default, so a caller must know which operations the concrete
 * client overrides.
 */
package com.evdazo.android.comm.client;

import android.content.Context;

import com.evdazo.android.comm.service.AbstractCommService;
import com.evdazo.android.common.util.SmartCollection;

public interface CommClient {
	//generic
    AbstractCommService getService(CommServiceType serviceType);

    //connect/disconnect
	void runNetworkConnect(String targetValue, SmartCollection parameters);
    void runNetworkDisconnect(String targetValue, SmartCollection parameters);

    //file operations
	void runStatus(String targetValue, SmartCollection parameters);
	void runAppend(String targetValue, SmartCollection parameters);
	void runDelete(String targetValue, SmartCollection parameters);
	void runRename(String targetValue, SmartCollection parameters);
	void runRappend(String targetValue, SmartCollection parameters);
	void runSend(String targetValue, SmartCollection parameters);
    void runWrite(String targetValue, SmartCollection parameters);
    void runReceive(String targetValue, SmartCollection parameters);
	void runRcopy(String targetValue, SmartCollection parameters);
	void runStartExecute(String targetValue, SmartCollection parameters);

    //time operations
	void runGetTime(String targetValue, SmartCollection parameters);
	void runSetTime(String targetValue, SmartCollection parameters);
	void runSyncTime(Context context, String targetValue, SmartCollection parameters);

	//queue operations
	void runQueueGet(String targetValue, SmartCollection parameters);
	void runQueuePost(String targetValue, SmartCollection parameters);
	void runQueueStatus(String targetValue, SmartCollection parameters);
    void runQueueTransax(String targetValue, SmartCollection parameters);
    void runQueueSend(String targetValue, SmartCollection parameters);

	//bridge operations
    void runBridge(String targetValue, String callback, SmartCollection parameters);

	//sql operations
	void runSqlCommand(String targetValue, SmartCollection parameters);
    void runSqlExport(String targetValue, SmartCollection parameters);
    void runSqlImport(String targetValue, SmartCollection parameters);
    void runSqlExecute(String targetValue, SmartCollection parameters);
    void runSqlTransaction(String targetValue, SmartCollection parameters);

	/**
	 * Meant to stop an operation in progress; the base default throws, while the FTP client
	 * forwards the call to its FTPClient and only logs failures.
	 */
	void abort();
}
