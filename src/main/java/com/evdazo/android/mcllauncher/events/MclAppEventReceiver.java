/*
 * Reacts to the broadcasts sent when an application terminates or starts. On terminate it reloads
 * the launcher configuration, tells lifecycle listeners the app stopped and logs the end; if the
 * app was the login application it logs a login and may schedule the user's default app, or logs a
 * logout, and for any other app flagged for forced logoff it hands the desktop a runner that
 * brings back the login application. On start it notifies listeners, logs the start and, for the
 * login application, records the current login status and timestamp. The terminate branch compares
 * against those recorded values, so both broadcasts must reach the same receiver instance.
 */
package com.evdazo.android.mcllauncher.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.mcllauncher.AppLauncherApplicationsConfig;
import com.evdazo.android.mcllauncher.AppLauncherConfig;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.mcllauncher.SdCardNotAvailableException;
import com.evdazo.util.EventLogger;
import com.evdazo.util.StringUtil;

import java.util.List;

public class MclAppEventReceiver extends BroadcastReceiver {

    /**
     * Login status captured when the login application started; at its termination, false while
     * now logged means a new login, and true while now logged out means a logout.
     */
    private boolean wasLogged = false;
    /**
     * Login timestamp captured with wasLogged, kept empty when not logged, so a new session can be
     * told apart even when wasLogged is already true.
     */
    private String userLoggedTimestamp = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE".equals(action)) {
            // Reload config to check if we should do something when the session is ended
            if (AppLauncherConfig.getConfig() != null && AppLauncherConfig.getAppLauncherConfigFile() != null) {
                // Reloaded first so the default after-login app read by getDefaultUserAppName
                // reflects the current configuration file.
                AppLauncherConfig.getConfig().reload(AppLauncherConfig.getAppLauncherConfigFile());
            }

            // Event triggered when an application stops
            // Notify listeners that the application is stopped

            MclApplicationsManager applicationsManager = MclApplicationsManager.getInstance();

            // False signals that the application stopped.
            applicationsManager.notifyMclAppLifecycleListeners(false);

            String appName = intent.getStringExtra("com.evdazo.mclapp.name");

            // Logged before the empty-name check, so a missing name is still logged, concatenated
            // as "null".
            logAppTerminateEvent(appName);

            if (!StringUtil.isEmpty(appName)) {
                if (DesktopActivity.isLoginApplication(appName)) {
                    if (NamedVariableProvider.isLogged()) {
                        // A login event is written only on the transition from not logged to
                        // logged, not on every exit of the login app.
                        if (!wasLogged) {
                            logLoginEvent();
                        }
                        Log.d("MclDroidJava", "If an after login app is defined, then it must start now !");
                        // The user's own default app takes precedence; the configured after-login
                        // app is only the fallback.
                        final String autoStartAppName = getDefaultUserAppName();
                        if (!StringUtil.isEmpty(autoStartAppName)) {
                            boolean autostartAppIdentified = false;

                            try {
                                List<IApplicationInfo> applicationInfos = MclApplicationsManager.getInstance().getAllExistingApplications(true);
                                // The app only counts if it survives the desktop's filtering; with
                                // no SD card the flag stays false and nothing is auto-started.
                                List<IApplicationInfo> visibleApplications = DesktopActivity.INSTANCE.filterAndSortApplications(applicationInfos);
                                for(IApplicationInfo appInfo : visibleApplications) {
                                    if (appInfo.getCode().equalsIgnoreCase(autoStartAppName)) {
                                        autostartAppIdentified = true;
                                        break;
                                    }
                                }
                            } catch (SdCardNotAvailableException e) {
                                Log.e("MclDroidJava", "No sdcard!!!", e);
                            }

                            // Examples: wasLogged false, start; wasLogged true with recorded "T1"
                            // and engine now "T2", a new session, start; same "T1", the user
                            // merely returned to the login app, no start.
                            if (autostartAppIdentified && (!wasLogged || wasLogged && !userLoggedTimestamp.equals(MclEngineProxy.GetNamedVariable("USR_LOGGED_TIMESTAMP")))) {
                                Runnable autoStartRunner = new Runnable() {
                                    @Override
                                    public void run() {
                                        MclApplicationsManager.getInstance().startMclAppIfAllowed(context, autoStartAppName, "AUTO");
                                    }
                                };

                                if (DesktopActivity.INSTANCE != null) {
                                    // The app is marked stopped before the delayed start so the
                                    // start-if-allowed check sees no running app; the 150 ms delay
                                    // runs it on the main thread after this broadcast returns.
                                    MclApplicationsManager.getInstance().markMclAppAsStopped();
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(autoStartRunner, 150);
                                }
                                // Returns whether or not a desktop exists, so without one the
                                // auto-start is dropped.
                                return;
                            }
                        }
                    } else {
                        // A logout is logged only when the login app had started with a logged
                        // user.
                        if (wasLogged) {
                            logLogoutEvent();
                        }
                    }
                } else {
                    // For any other application, the per-app configuration decides whether exiting
                    // it logs the user off.
                    if (AppLauncherApplicationsConfig.getConfig().getForceLogoffOnExit(appName)) {
                        // If the current app has a force logoff tag, then force logoff on app exit
                        if (NamedVariableProvider.isLogged()) {
                            Runnable autoStartRunner = new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the login app's splash, if any, then starts the login
                                    // app 200 ms later with reason ONAUTOLOGOFF.
                                    DesktopActivity.displaySplashScreenIfDefined(DesktopActivity.INSTANCE.getLoginApplication(), DesktopActivity.INSTANCE, true);
                                    // Asks to display the login application programmatically
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DesktopActivity.INSTANCE.startMclApp(DesktopActivity.INSTANCE.getLoginApplication(), "ONAUTOLOGOFF");
                                        }
                                    }, 200);
                                }
                            };
                            if (DesktopActivity.INSTANCE != null) {
                                // The runner is handed to the desktop rather than run here, so the
                                // desktop controls when the login app returns.
                                DesktopActivity.INSTANCE.setAutoStartRunner(autoStartRunner);
                            }
                        }
                    }
                }
            }
        } else if ("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START".equals(action)) {
            // Event triggered when an application starts
            // Notify listeners that the application is started

            MclApplicationsManager.getInstance().notifyMclAppLifecycleListeners(true);

            String appName = intent.getStringExtra("com.evdazo.mclapp.name");

            logAppStartedEvent(appName);

            if (!StringUtil.isEmpty(appName)) {
                if (DesktopActivity.isLoginApplication(appName)) {
                    //Keep latest login status
                    wasLogged = NamedVariableProvider.isLogged();
                    // Defaults to empty when not logged, and the null check below keeps the equals
                    // comparison in the terminate branch from failing.
                    userLoggedTimestamp = wasLogged ? MclEngineProxy.GetNamedVariable("USR_LOGGED_TIMESTAMP"):"";
                    if (userLoggedTimestamp == null) {
                        userLoggedTimestamp = "";
                    }
                }
            }
        }
    }


    /**
     * Gets the name of the default app to be started after the login window
     * @return the user's default app name, or the after login app from the configuration if none is set
     */

    public String getDefaultUserAppName() {
        // Empty or null counts as unset and falls back to the configuration.
        String defaultUserApp = MclEngineProxy.GetNamedVariable("USR_DEFAULT_APP");

        if (StringUtil.isEmpty(defaultUserApp))
        {
            // App not specified, take the defined after login app from the configuration
            defaultUserApp = AppLauncherConfig.getConfig().getDefaultAfterLoginApp();
        }
        return defaultUserApp;
    }

    private void logLoginEvent(){
        EventLogger eventLogger = EventLogger.MAIN;
        // The payload is a sequence of quoted key/value pairs holding the engine's current user id
        // and name.
        eventLogger.log("DSK", "D", "USR_LOGIN", "1","\"Usr_Id\":\"" + MclEngineProxy.GetNamedVariable("USR_ID") + "\"" +
                ",\"Usr_Name\":\"" + MclEngineProxy.GetNamedVariable("USR_NAME") + "\"");
    }

    private void logLogoutEvent(){
        EventLogger eventLogger = EventLogger.MAIN;
        // Same fields as the login event plus Automatic set to false, because this logout was
        // detected when the login app exited, not forced by another app.
        eventLogger.log("DSK", "D", "USR_LOGOUT", "1","\"Usr_Id\":\"" + MclEngineProxy.GetNamedVariable("USR_ID") + "\"" +
                ",\"Usr_Name\":\"" + MclEngineProxy.GetNamedVariable("USR_NAME") + "\",\"Automatic\":\"false\"");
    }

    private void logAppStartedEvent(String appName){
        EventLogger eventLogger = EventLogger.MAIN;
        // Category, level and the event name APP_STARTED, with the raw app name in the payload.
        eventLogger.log("DSK", "D", "APP_STARTED", "1","\"App_Name\":\"" + appName + "\"");
    }

    private void logAppTerminateEvent(String appName){
        EventLogger eventLogger = EventLogger.MAIN;
        eventLogger.log("DSK", "D", "APP_ENDED", "1","\"App_Name\":\"" + appName + "\"");
    }
}
