/*
 * Keeps a synchronized list of listeners in registration order, ignoring null and duplicates, and
 * exposes it to subclasses as listenerList.
 */
package com.ellevio.lib.event;

import java.util.ArrayList;
import java.util.List;

/**
 * List of registered listeners behind the library's event managers; a listener is held once.
 */
public class EventListener<T> {

	protected List<T> listenerList = new ArrayList<T>();

	public synchronized void addEventListener(T listener) {
		// contains uses equals, so a listener equal to one already held is skipped rather than
		// kept twice.
		if (listener == null || listenerList.contains(listener)) {
			return;
		}
		listenerList.add(listener);
	}

	public synchronized void removeEventListener(T listener) {
		if (listener == null) {
			return;
		}
		listenerList.remove(listener);
	}

	public synchronized void removeLastEventListener() {
		if (listenerList.size() > 0) {
			// Removes the most recent registration and does nothing on an empty list.
			listenerList.remove(listenerList.size() - 1);
		}
	}

	public synchronized void removeAll() {
		listenerList.clear();
	}

	public synchronized int getCount() {
		return listenerList.size();
	}
}
