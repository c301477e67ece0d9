/*
 * Keeps a static map from job name to trigger and application, mirrored in a private
 * SharedPreferences file; every method is synchronized on the class. setJob updates the map and
 * the file together. loadJobs rebuilds the map from the file, and startJobTriggeredOnStartup walks
 * only the map. In a new process, loadJobs must therefore run first, or no job starts. Jobs are
 * started through MclApplicationsManager, after the launcher's application configuration is loaded
 * if none exists yet.
 */
package com.evdazo.android.commonsplugin.instruction.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.AppLauncherApplicationsConfig;
import com.evdazo.android.mcllauncher.MclApplicationsManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The job definitions set by ZSJ: a job is an MCL application that the launcher starts when the
 * job's trigger fires. Trigger "S" fires when the agent starts; trigger "N" never fires (the job is
 * kept, not started). The definitions are kept in the app's preferences, one "trigger;application"
 * value per job name, so they outlive the process; loadJobs reads them back.
 */
public class JobDefinitionRepository {

    public static final String TRIGGER_ON_STARTUP = "S";
    public static final String TRIGGER_NONE = "N";

    private static final String PREFERENCES_NAME = "mcl_jobs";

    /** job name to { trigger, application } */
    private static final Map<String, String[]> JOBS = new LinkedHashMap<String, String[]>();

    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE limits the file to this app. The preferences are fetched again from the
        // application context on every call.
        return MclAndroidApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the jobs in memory by the stored definitions.
     */
    public static synchronized void loadJobs() {
        JOBS.clear();
        for (Map.Entry<String, ?> job : getPreferences().getAll().entrySet()) {
            // The split limit of 2 cuts only at the first ';', so "S;app;v2" keeps "app;v2" as the
            // application. A value with no ';' gives a length of 1 and is skipped.
            String[] definition = String.valueOf(job.getValue()).split(";", 2);
            if (definition.length == 2) {
                JOBS.put(job.getKey(), definition);
            }
        }
        Log.d("MclDroidJava", "Jobs loaded: " + JOBS.keySet());
    }

    /**
     * Sets (or, with a null or empty application, removes) a job and stores it.
     */
    public static synchronized void setJob(String name, String application, String trigger) {
        // Removes the job from both memory and storage. Removing a name that does not exist
        // changes nothing.
        if (application == null || application.length() == 0) {
            JOBS.remove(name);
            getPreferences().edit().remove(name).commit();
        } else {
            JOBS.put(name, new String[]{trigger, application});
            // commit writes synchronously before it returns. An application name containing ';'
            // still loads back intact, because loadJobs splits only at the first ';'.
            getPreferences().edit().putString(name, trigger + ";" + application).commit();
        }
    }

    /**
     * Starts the application of every job triggered on startup, through the launcher's
     * application manager.
     */
    public static synchronized void startJobTriggeredOnStartup() {
        // Jobs whose trigger is N stay in the map but are skipped here.
        for (Map.Entry<String, String[]> job : JOBS.entrySet()) {
            if (!TRIGGER_ON_STARTUP.equals(job.getValue()[0])) {
                continue;
            }
            if (AppLauncherApplicationsConfig.getConfig() == null) {
                // no desktop yet: the applications' configuration that a start reads is loaded here
                AppLauncherApplicationsConfig.init(null);
                // The configuration is read from the applications properties file in the MCL apps
                // directory. It is loaded at most once per run, by the first startup job that
                // finds no configuration.
                AppLauncherApplicationsConfig.getConfig().reload(new File(FileUtils.getMclAppsDirectory(), AppLauncherApplicationsConfig.APPLICATIONS_PROPERTIES), null);
            }
            try {
                // A false return is logged and the loop continues, so one job that cannot start
                // does not block the jobs after it.
                if (!MclApplicationsManager.getInstance().startMclApp(MclAndroidApplication.getAppContext(), job.getValue()[1])) {
                    Log.e("MclDroidJava", "Job " + job.getKey() + ": cannot start " + job.getValue()[1]);
                }
            } catch (RuntimeException e) {
                // an application that is gone, or that cannot start here
                Log.e("MclDroidJava", "Job " + job.getKey() + ": cannot start " + job.getValue()[1] + ": " + e.getMessage());
            }
        }
    }
}
