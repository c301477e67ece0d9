/*
 * Keeps an in-memory map from target-host names to host strings, filled by register and emptied by
 * clear. getHostAddress trims the name and strips one leading '<' and one trailing '>' before
 * lookup. getHost instead wraps the name in angle brackets, so the two methods look up different
 * key forms.
 */
package com.evdazo.android.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of target hosts and their addresses.
 */
public class TargetHostRepository {
	
	private Map<String,String> targetHosts = new HashMap<String,String>();
	
	public TargetHostRepository() {
	}
	
	public String getHostAddress(String targetHost) {
		if (targetHost == null) {
			return null;
		}
		targetHost = targetHost.trim();
		String key = targetHost;
		if (targetHost.startsWith("<")) {
			key = targetHost.substring(1);
		}
		if (key.endsWith(">")) {
			key = key.substring(0, key.length() - 1);
		}
		return targetHosts.get(key);
	}
	
	public String getHost(String targetHost) {
		return targetHosts.get("<" + targetHost + ">");
	}
	
	public void clear() {
		targetHosts.clear();
	}
	
	public void register(String targetHost, String host) {
		targetHosts.put(targetHost, host);
	}
}
