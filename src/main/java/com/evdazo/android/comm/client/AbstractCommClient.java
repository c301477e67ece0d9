/*
 * Base for protocol clients: every CommClient operation gets a default that throws
 * UnsupportedOperationException naming the operation and the concrete class, so a subclass
 * overrides just the operations its protocol supports and any other call fails at once instead of
 * silently doing nothing. Alongside these defaults it builds a fresh service object for a service
 * type. It also offers two Jackson helpers that turn a string map into JSON text and JSON text
 * back into a map. No state is held, so the helpers and getService can be called in any order and
 * from any subclass method.
 */
package com.evdazo.android.comm.client;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdazo.android.comm.service.AbstractCommService;
import com.evdazo.android.comm.service.CommBridgeService;
import com.evdazo.android.comm.service.CommDatabaseService;
import com.evdazo.android.comm.service.CommFileService;
import com.evdazo.android.comm.service.CommHostService;
import com.evdazo.android.comm.service.CommQueueService;
import com.evdazo.android.comm.service.NetworkService;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Map;

public abstract class AbstractCommClient implements CommClient {

	@Override
	public AbstractCommService getService(CommServiceType serviceType) {
		// Each call makes a new service instance, so nothing is cached or shared between calls. A
		// type matched by no case leaves the result null, and a null serviceType makes the switch
		// itself throw NullPointerException.
		AbstractCommService service = null;
		switch (serviceType) {
			case FILE:
				service = new CommFileService();
				break;
			case HOST:
				service = new CommHostService();
				break;
			case DATABASE:
				service = new CommDatabaseService();
				break;
			case QUEUE:
				service = new CommQueueService();
				break;
			case BRIDGE:
				service = new CommBridgeService();
				break;
			case NETWORK:
				service = new NetworkService();
				break;
		}
		return service;
	}

	@Override
	public void runAppend(String targetValue, SmartCollection parameters) {
		// Pattern for every default below: the message joins the operation name with the runtime
		// class's canonical name. For example, runStatus on a CommClientFtp reports "STATUS with
		// client com.evdazo.android.comm.client.CommClientFtp". For an anonymous subclass
		// getCanonicalName returns null, so the message ends in "null".
		throw new UnsupportedOperationException("APPEND with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runStatus(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("STATUS with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runSend(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("SEND with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runWrite(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("WRITE with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runReceive(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("RECEIVE with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runDelete(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("DELETE with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runRcopy(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("RCOPY with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runRename(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("RENAME with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runRappend(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("RAPPEND with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void abort() {
		throw new UnsupportedOperationException("abort() with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runStartExecute(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("START_EXE with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runGetTime(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("GET_TIME with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runSetTime(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("SET_TIME with client " + this.getClass().getCanonicalName());
	}

	/**
	 * Unlike the other operations this one also receives an Android Context; the default ignores
	 * it and throws like the rest.
	 */
	@Override
	public void runSyncTime(Context context, String target, SmartCollection parameters) {
		throw new UnsupportedOperationException("SYNC_TIME with client " + this.getClass().getCanonicalName());
	}

    @Override
    public void runQueueGet(String targetValue, SmartCollection parameters) {
        throw new UnsupportedOperationException("QUEUE_GET with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runQueuePost(String targetValue, SmartCollection parameters) {
        throw new UnsupportedOperationException("QUEUE_POST with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runQueueStatus(String targetValue, SmartCollection parameters) {
        throw new UnsupportedOperationException("QUEUE_STATUS with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runQueueTransax(String targetValue, SmartCollection parameters) {
        throw new UnsupportedOperationException("QUEUE_STATUS with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runQueueSend(String targetValue, SmartCollection parameters) {
        throw new UnsupportedOperationException("QUEUE_SEND with client " + this.getClass().getCanonicalName());
    }

    /**
     * Takes a callback string in addition to the target and parameters; the default throws without
     * reading either.
     */
    @Override
    public void runBridge(String targetValue, String callback, SmartCollection parameters) {
        throw new UnsupportedOperationException("BRIDGE with client " + this.getClass().getCanonicalName());
    }

	//sql clients
	@Override
	public void runSqlCommand(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("SQL COMMAND with client " + this.getClass().getCanonicalName());
	}

    @Override
	public void runSqlImport(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("SQL IMPORT with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runSqlExport(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("SQL EXPORT with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runSqlExecute(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("SQL EXECUTE with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runSqlTransaction(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("SQL TRANSACTION with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runNetworkConnect(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("CNC with client " + this.getClass().getCanonicalName());
	}

	@Override
	public void runNetworkDisconnect(String targetValue, SmartCollection parameters) {
		throw new UnsupportedOperationException("CND with client " + this.getClass().getCanonicalName());
	}

	protected String buildJson(Map<String, String> params) {
		// A new ObjectMapper per call keeps the helper free of shared state, at the cost of
		// building a mapper each time. For example, a map holding a to "1" yields {"a":"1"}.
		ObjectMapper mapper = new ObjectMapper();
		String json;
		try {
			json = mapper.writeValueAsString(params);
		} catch(Exception e) {
			// Any serialization failure is rethrown unchecked with the original kept as cause, so
			// subclasses need no checked-exception handling.
			throw new RuntimeException("Cannot build JSon from params: " + e.getMessage(), e);
		}
		return json;
	}

	protected Map<String, Object> parseJsonMap(String json) {
		ObjectMapper mapper = new ObjectMapper();
		Map map;
		try {
			// Reading into the raw Map.class lets Jackson choose the value types: nested objects
			// become maps, arrays become lists, and numbers and booleans become their boxed types,
			// hence the Object values.
			map = mapper.readValue(json, Map.class);
		} catch(Exception e) {
			// Malformed text, or JSON whose top level is not an object, ends here; the message
			// quotes the offending input so it can be traced.
			throw new RuntimeException("Cannot parse JSon from value '" + json + "': " + e.getMessage(), e);
		}
		return map;
	}
}
