/*
 * Lists the transport protocols CommClientFactory switches on to pick a client.
 */
package com.evdazo.android.comm.client;

public enum Protocol {
	HTTP,
	FTP,
	MCL3,
	HTTPS
}
