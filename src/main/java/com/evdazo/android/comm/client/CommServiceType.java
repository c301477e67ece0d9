package com.evdazo.android.comm.client;

/**
 * The services a CNX call can address (its second argument); AbstractCommClient.getService builds
 * the matching AbstractCommService.
 */
public enum CommServiceType {
	FILE,
	HOST,
	DATABASE,
	QUEUE,
	BRIDGE,
	NETWORK
}
