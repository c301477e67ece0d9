/*
 * Declares one callback, handleEvent, which receives an event as plain text.
 */
package com.evdazo.android.misc.utils;

public interface RemoteControlService {

	void handleEvent(String text);
}
