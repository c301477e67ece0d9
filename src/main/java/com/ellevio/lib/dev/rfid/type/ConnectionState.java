/*
 * Gives four connection states codes 0 to 3; valueOf(int) returns the state whose code matches and
 * Disconnected for anything else, such as -1.
 */
package com.ellevio.lib.dev.rfid.type;

public enum ConnectionState {
	Disconnected(0),
	Listen      (1),
	Connecting  (2),
	Connected   (3);
	
	private final int state;
	
	private ConnectionState(int state) {
		this.state = state;
	}
	
	public int getState() {
		return state;
	}
	
	public static ConnectionState valueOf(int state) {
		for (ConnectionState value : values()) {
			if (value.getState() == state)
				return value;
		}
		
		return ConnectionState.Disconnected;
	} 
}
