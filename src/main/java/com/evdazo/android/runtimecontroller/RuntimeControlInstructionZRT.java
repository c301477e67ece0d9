/*
 * Turns a ZRT script call into one action on the runtime: the constructor reads a runtime id, a
 * command and a target (application name or message text) from the call's parameters, and execute
 * dispatches on the command to start an app, kill engine processes, report a status or show a
 * notification. STATUS builds a semicolon-separated description, either from the launcher's own
 * static state (target "APL") or from the remote IAppLauncher service filling an IAppStatus, and
 * writes it into the variable given as fourth parameter. Failures go to the environment through
 * SetError and, when a Notifier instance exists, to a notification.
 */
package com.evdazo.android.runtimecontroller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclAppsManager;
import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.engine.dto.IAppStatus;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.intent.Const;

import java.util.List;

public class RuntimeControlInstructionZRT extends AbstractInstruction {

	/**
	 * runtimeId selects the runtime (only "A" is acted on), command is START, STOP, STATUS or
	 * DISPLAY, and applicationToControl is the third parameter.
	 */
	private String runtimeId, command, applicationToControl;
	private MclVariable statusResult;
	private String displayText;

	public RuntimeControlInstructionZRT(SmartCollection smartCollection) {
		super(smartCollection);
		runtimeId = smartCollection.getString(1);
		command = smartCollection.getString(2);
		// The third parameter is read with "" as its fallback value, so later equality checks such
		// as "APL" never see null from here.
		applicationToControl = smartCollection.safeGetString(3, 0, "");
		if ("STATUS".equals(command)) {
			// Only STATUS reads the fourth parameter, as the variable that receives the status
			// string; for every other command statusResult stays null.
			statusResult = smartCollection.getMclFunctionParams().GetParamAsIMclVariable(4L);
		}
		else if ("DISPLAY".equals(command)) {
			// For DISPLAY the third parameter is the message text rather than an application name.
			displayText = applicationToControl;
		}
	}

	public String getApplicationToControl() {
		return applicationToControl;
	}

	@Override
	public void execute(Context applicationContext, MclEnvironment theEnv) {

		if(!"A".equals(runtimeId)) {
			return; // Only runtime "A" is handled; calls for other runtimes are ignored.
		}

		if("START".equals(command)) {
			executeStart(applicationContext, theEnv);
		}
		else if("STOP".equals(command)) {
			executeStop();
		}
		else if("STATUS".equals(command)) {
			// in this case, we expect to also receive the variable name
			executeStatus(theEnv);
		}
		else if ("DISPLAY".equals(command)) {
			executeDisplay();
		}
		else {
			// An unknown command is only logged; no error is set on the environment.
			Log.e("MCLSERVICE", "Unknown command : "+command);
		}
	}

	private void executeStatus(MclEnvironment theEnv) {
		// All fields start null, and any field still null when described is written as "!".
		IAppStatus status = new IAppStatus();
		// "APL" is answered locally without calling the remote service, which is why the plugin
		// lets this case run even when the engine is not installed.
		if ("APL".equals(applicationToControl)) {
			// In this case, the status is to be retrieved from the AppLauncher itself.
			status.mName = "AppLauncher";
			status.mVersion = Const.getPackageVersionName(Const.getAgentPackageName());
			// Error code 1 is set, but the status is still filled in and written to the result.
			if (! MclAndroidApplication.appDesktopRunning) {
				theEnv.SetError(1L, "AppDesktop is not running");
			}
			// Times are filled only once a start time is known; otherwise they render as "!".
			// Example: start 1000, now 4000 gives uptime "3000" and idle "0".
			if (MclAndroidApplication.getStartTime()>0) {
				status.mStartTime = ""+MclAndroidApplication.getStartTime();
				status.mIdleTime = "0";
				status.mUpTime = "" + (System.currentTimeMillis()-MclAndroidApplication.getStartTime());
			}
			String res = getDescription(status);
			statusResult.Set(res);
			Log.d("MclDroidJava", "ZRT STATUS FOR "+applicationToControl+" response is "+res);
		}
		else {
			try {
				IAppLauncher iAppLauncherService = IAppLauncherProvider.getIAppLauncher();
				if (iAppLauncherService==null) {
					theEnv.SetError(1L, "Engine unreachable - not installed ?");
				}
				else {
					// The remote call fills the status object in place.
					iAppLauncherService.getStatus(applicationToControl, status);
				}
			}
			catch(RemoteException e) 
			{
				if (Notifier.NotifierHolder.getInstance()!=null) {
					Notifier.NotifierHolder.getInstance().refreshNotification("Error when getting status of "+applicationToControl, R.drawable.ic_launcher_warn);
				}

				// Rethrown unchecked so the plugin's execute catch reports the AppLauncher as
				// unreachable and writes "!" into the result variable.
				throw new RuntimeException(e);
			}
			// When the service was null the status is still empty, so mName is null and the result
			// written is just "!".
			if (statusResult != null) {
				String res = getDescription(status);
				statusResult.Set(res);
				Log.d("MclDroidJava", "ZRT STATUS FOR "+applicationToControl+" response is "+res);
			}
			
		}
	}

	/**
	 * Produces name;version;start;uptime;idle with "!" for each null field, or a lone "!" when the
	 * name is null. Example: name "AppLauncher", null version, start 1000, uptime 3000, idle "0"
	 * gives "AppLauncher;!;1000;3000;0".
	 */
	private String getDescription(IAppStatus status) {
		StringBuilder sb = new StringBuilder();
		if (status.mName==null) {
			sb.append("!");
		}
		else {
			sb
			.append(status.mName==null?
					"!" :
						status.mName)
					.append(";")
					.append(status.mVersion==null?
							"!" :
								status.mVersion)
							.append(";")
							.append(status.mStartTime==null?
									"!" :
										status.mStartTime)
									.append(";")
									.append(status.mUpTime==null?
											"!" :
												status.mUpTime)
											.append(";")
											.append(status.mIdleTime==null?
													"!" :
														status.mIdleTime);
		}

		return sb.toString();
	}

	private void executeStop() {
		// Kill every process of the engine
		ActivityManager am = (ActivityManager) MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Every running process visible to this app whose name contains "engineProcess" is killed;
		// no error is reported if none match.
		List<ActivityManager.RunningAppProcessInfo> runl = am.getRunningAppProcesses();
		for(int i=0;i<runl.size();i++) {
			if (runl.get(i).processName.contains("engineProcess")) {
				android.os.Process.killProcess(runl.get(i).pid);
			}
		}
	}

	private void executeStart(Context applicationContext,MclEnvironment theEnv){
		// A false return is reported as error code 0 and, when a Notifier exists, as a warning
		// notification.
		if(!MclAppsManager.INSTANCE.get().startMclApp(applicationContext, applicationToControl)){			
			if (Notifier.NotifierHolder.getInstance()!=null) {
				Notifier.NotifierHolder.getInstance().refreshNotification("Fail to start: "+ applicationToControl+" (no application with that name)", R.drawable.ic_launcher_warn);
			}
			theEnv.SetError(0L, "No application with that name");
		}
	}
	
	private void executeDisplay() {
		// Without a Notifier instance DISPLAY has no visible effect.
		if (Notifier.NotifierHolder.getInstance()!=null) {
			Notifier.NotifierHolder.getInstance().refreshNotification(displayText, R.drawable.ic_launcher_warn);
		}
	}

}
