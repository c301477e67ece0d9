/*
 * Each @JavascriptInterface method can be called from page script once the object is registered on
 * a WebView. Variable reads and writes pass straight to MclEngineProxy, and finish closes the
 * hosting activity.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAppContext;

/**
 * JavaScript bridge giving a web view access to the engine's named variables.
 */
public class StandAloneWebViewInterface {
	private MclAppContext mclAppContext;
	private Activity activity;
	
	public StandAloneWebViewInterface(Activity activity) {
		this.activity = activity;
	}
	
	@JavascriptInterface
	public String systemVar(String varname) {
		return MclEngineProxy.GetNamedVariable(varname);
	}
	
	@JavascriptInterface
	public void setSystemVar(String varname, String value) {
		MclEngineProxy.SetNamedVariable(varname, value);
	}
	
	@JavascriptInterface
	public void finish() {
		// The activity passed to the constructor may be null, in which case finish does nothing.
		if(activity != null) {
			activity.finish();
		}
	}
}
