package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

/**
 * BRIDGE service: the method is the server function called on the target, as
 * "/&lt;target&gt;/&lt;function&gt;"; every name is accepted.
 */
public class CommBridgeService extends AbstractCommService {

	@Override
	protected boolean run(String method, CommClient client, String target, SmartCollection params) {
		client.runBridge(target, method, params);
		return true;
	}
}
