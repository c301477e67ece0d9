/*
 * Builds the descriptor object for an app directory. It opens the first file that exists among
 * _.inf and Application.inf, parses it into MclProperties, and classifies it by its APP_EXEC keys
 * to choose the ApplicationInfo, ExternalApplicationInfo or WebApplicationInfo type. It returns
 * null when the directory or both descriptor files are missing.
 */
package com.evdazo.android.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.IOUtils;

public class ApplicationInfoFactory {

    public static final String[] INF_FILE_NAMES = {"_.inf", "Application.inf"};


    enum APP_TYPE {
        MCL,
        EXTERNAL,
        WEB
    }

    /**
     * Precedence is fixed: any Url value means WEB whatever Action says. Otherwise Action EXE
     * (case-insensitive) means EXTERNAL and Run means MCL. Anything else, including no Action,
     * falls back to MCL with a warning.
     */
    private static APP_TYPE determineAppType(MclProperties mclProperties) {
        if (mclProperties.get("APP_EXEC", "Url") != null) {
            return APP_TYPE.WEB;
        }
        if ("EXE".equalsIgnoreCase(mclProperties.get("APP_EXEC", "Action"))) {
            return APP_TYPE.EXTERNAL;
        }
        if ("Run".equalsIgnoreCase(mclProperties.get("APP_EXEC", "Action"))) {
            return APP_TYPE.MCL;
        }

        Log.w("MclDroidJava", "Unexpected application descriptor (assuming mclApp). APP_EXEC.Action " +
                "is :" + mclProperties.get("APP_EXEC", "Action"));

        return APP_TYPE.MCL;
    }

    public static IApplicationInfo build(File appDir) {
        if (!appDir.exists()) {
            return null;
        }

        FileInputStream fis = null;
        String usedConfigFileName = null;
        boolean oldFormat = false;
        // Opening the stream is the existence test, and the loop stops at the first file that
        // opens.
        for (int i = 0; i < INF_FILE_NAMES.length; i++) {
            try {
                usedConfigFileName = INF_FILE_NAMES[i];
                File configFile = new File(appDir, usedConfigFileName);
                fis = new FileInputStream(configFile);
                // Only the second name, Application.inf, marks the descriptor as old format.
                if(i > 0) oldFormat = true;
                break;
            } catch (FileNotFoundException e) {
                // When neither file opens, fis stays null and build returns null, even though
                // usedConfigFileName still holds the last name tried.
                fis = null;
            }
        }


        if(fis != null) {
            try {
                MclProperties mclProperties = new MclProperties(fis);
                APP_TYPE appType = determineAppType(mclProperties);

                switch (appType) {
                    case MCL:
                        return new ApplicationInfo(mclProperties, appDir, usedConfigFileName, oldFormat);
                    case EXTERNAL:
                        ExternalApplicationInfo externalApplicationInfo =
                                new ExternalApplicationInfo(mclProperties, appDir);
                        // An external app that is not installed is only logged, and its descriptor
                        // is still returned.
                        if (!externalApplicationInfo.applicationExists()) {
                            Log.e("MclDroidJava", "External app not installed");
                        }
                        return externalApplicationInfo;
                    case WEB:
                        return new WebApplicationInfo(mclProperties, appDir);
                    default:
                        return new ApplicationInfo(mclProperties, appDir, usedConfigFileName, oldFormat);
                }
            } finally {
                // The stream is closed on every path after parsing. Exceptions from MclProperties
                // still reach the caller, because there is no catch.
                IOUtils.closeQuietly(fis);
            }
        }

        return null;
    }


}
