package com.evdazo.android.agent;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.MclProjectContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

/**
 * Stores background engine apps on the phone.
 * And also  starts the engine applications.
 *
 */
public class BackgroundEngineHelper {

    public static final String ADMIN_SCRIPT_INSTALL_DIR = "admin";
    public static final String ADMIN_SCRIPT_PACKAGE_NAME = "AdminScript";
    public static final String ADMIN_SCRIPT_PROJECT_NAME = "scripts";

    // atomically track whether or not we already started the engine
    private static final AtomicBoolean ENGINE_STARTED = new AtomicBoolean(false);

    /**
     * Starts the background engine application.
     * The caller should make sure that the context is really engine context.  This is not checked.
     *
     * @return true if engine was started || engine was already started
     * @throws RuntimeException whenever an IOException is caught when resolving the script install path
     */
    public static synchronized boolean startBackgroundEngine(Context pContext, boolean setWithVer) {

        // getAndSet ensures only one call performs the start. A failed start clears the flag so
        // a later call can retry.
        if(ENGINE_STARTED.getAndSet(true)) {
            return true;
        }

        CloudUtils.getLsDomain();

        // Take AdminScript from assets and copy to install directory if needed
        storeEngineScriptOnDevice(pContext, setWithVer);

        String start_profile = "AUTO";
        MclProjectContext appContext = new MclProjectContext(ADMIN_SCRIPT_PROJECT_NAME, true);
        MclContext.setContext(appContext);
        ((MclAppContext) pContext).setMclProjectContext(appContext);

        String path;
        try {
            // Any IOException while resolving the canonical path clears ENGINE_STARTED and is
            // rethrown as unchecked.
            path = new File(getAdminScriptInstallDir(), ADMIN_SCRIPT_PROJECT_NAME).getCanonicalPath();
            // The engine expects a project path ending with a separator, for example
            // ".../admin/scripts/".
            path += "/";
        } catch (IOException e) {
            ENGINE_STARTED.set(false);
            throw new RuntimeException(e);
        }

        // start the engine and execute the engine main .mcl script
        boolean res = false;
        try {
            res = MclEngineProxyHelper.getInstance().startProject(path, pContext, "startup.mcl", start_profile);
        } finally {
            if (!res) ENGINE_STARTED.set(false);
        }

        // A failed start shows a toast, so pContext must be usable for UI at this point.
        if (!res) Toast.makeText(pContext, "Admin Script didn't start !!!", Toast.LENGTH_LONG).show();
        return res;
    }

    /**
     * Gets the engine installation folder.
     *
     * @return The engine installation folder
     */
    private static File getAdminScriptInstallDir() {
        return new File(FileUtils.getMclBaseDirectory(), ADMIN_SCRIPT_INSTALL_DIR);
    }

    public static File getAdminScriptDir(Context context) {

        return new File(getAdminScriptInstallDir(), ADMIN_SCRIPT_PROJECT_NAME);
    }


    /**
     * Unpacks the engine script from "assets/mclApps/AdminScript" to the phone file system.
     * <br>If the folder at &lt;mcl_POC_folder&gt;/admin/scripts exists, we assume it is valid and not a partial copy, unless setWithVer is true.
     *
     * @param pContext Application context
     */
    private static void storeEngineScriptOnDevice(Context pContext, boolean setWithVer) {
        File adminScriptsInstallDir = getAdminScriptInstallDir();

        try {
            // Check if the scripts folder exists and is a folder
            File scriptsFolder = new File(adminScriptsInstallDir, BackgroundEngineHelper.ADMIN_SCRIPT_PROJECT_NAME);
            // A regular file in place of the folder also triggers redeployment.
            boolean shouldRedeploy = !(scriptsFolder.exists() && scriptsFolder.isDirectory());

            String appName = ADMIN_SCRIPT_PACKAGE_NAME;

            if (setWithVer == true || shouldRedeploy) {
                Log.d("INSTALL", "appName is " + appName);
                // Check if the package info file is in the assets
                InputStream packageData = pContext.getAssets().open("mclApps/" + appName + "/_.inf");
                if (packageData != null) {

                    // extract the admin script
                    BackgroundEngineService.deployFlatAdminScript(pContext);

                    // Extract dependent profiles
                    BackgroundEngineService.deployAdminScriptProfiles(pContext);

                    // The stream is closed only after deployment succeeds; if a deploy step
                    // throws, it stays open.
                    IOUtils.closeQuietly(packageData);
                }
            } else {
                Log.d("INSTALL", "Skipping install of AdminScript : it is already there.");
            }
        } catch (IOException e) {
            Log.e("INSTALL", "Unexpected exception while installing apps:" + e.getMessage(), e);
        }
    }


}
