/*
 * Maps the five database method names to the client's matching SQL operations, passing the target
 * and parameters through.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

/**
 * DATABASE service: COMMAND, IMPORT, EXPORT, EXECUTE, TRANSACTION.
 */
public class CommDatabaseService extends AbstractCommService {

    public CommDatabaseService() {
    }

    @Override
    protected boolean run(String method, CommClient client, String target, SmartCollection params) {
        // Locale.ENGLISH keeps the upper-casing stable on any device; under a Turkish locale
        // "import" would become "İMPORT" and miss its case.
        switch (method.toUpperCase(Locale.ENGLISH)) {
            case "COMMAND": client.runSqlCommand(target, params); return true;
            case "IMPORT": client.runSqlImport(target, params); return true;
            case "EXPORT": client.runSqlExport(target, params); return true;
            case "EXECUTE": client.runSqlExecute(target, params); return true;
            case "TRANSACTION": client.runSqlTransaction(target, params); return true;
            default: return false;
        }
    }
}
