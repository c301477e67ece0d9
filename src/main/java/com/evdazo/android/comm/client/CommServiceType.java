/*
 * Names the six services that a communication client call can address.
 */
package com.evdazo.android.comm.client;

/**
 * The services of a communication client (the CNX service argument).
 */
public enum CommServiceType {
    FILE, HOST, DATABASE, QUEUE, BRIDGE, NETWORK
}
