/*
 * Exposes an app's .inf descriptor as typed getters, each reading a section and key from the
 * MclProperties parsed by ApplicationInfoFactory. The oldFormat flag, set when the descriptor came
 * from Application.inf, changes the source of the code and of the generic splash. The COMPONENTS
 * section is turned into a map of component URL to id, ordered by the numeric keys.
 */
package com.evdazo.android.common.util;

import android.content.res.Configuration;
import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class provides access to an application descriptor (.inf) file.
 *
 */
public class ApplicationInfo extends AbstractApplicationInfo {
    /**
     * Same names, in the same order, as ApplicationInfoFactory.INF_FILE_NAMES.
     */
    public static final String[] INF_FILE_NAMES = {"_.inf", "Application.inf"};

    private static final String APP_EXEC = "APP_EXEC";

    /**
     * The descriptor file the factory actually opened, either _.inf or Application.inf.
     */
    private String usedConfigFileName;

    /**
     * Only the factory should call this constructor
     *
     * @param mclProperties
     * @param appDir
     */
    ApplicationInfo(MclProperties mclProperties, File appDir, String usedConfigFileName, boolean oldFormat) {
        super(mclProperties, appDir, oldFormat);
        this.usedConfigFileName = usedConfigFileName;
    }

    @Override
    public String getConfigFileName() {
        return usedConfigFileName;
    }

    @Override
    public boolean applicationExists() {
        // Existence is judged by the app directory, not by the descriptor file.
        return getAppDir().exists();
    }

    @Override
    public String getAppDirName() {
        return getAppDir().getName();
    }

    @Override
    public String getName() {
        return get("INFO", "Name");
    }

    @Override
    public String getCode() {
        // In the old format, Name doubles as the code.
        if (isOldFormat) {
            // In old format there was no setting specifically for code
            return get("INFO", "Name");
        } else {
            // In new format is explicitly setting code
            return get("INFO", "Code");
        }
    }

    @Override
    public String getVersion() {
        return get("INFO", "Version");
    }

    @Override
    public String getSplashFileName(int orientation) {
        String result;
        // Orientation-specific splash keys are always read from APP_EXEC, even in the old format.
        // Any other orientation skips them.
        switch(orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                result = get(APP_EXEC, "SplashPortrait");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                result = get(APP_EXEC, "SplashLandscape");
                break;
            default:
                result = null;
                break;
        }
        // For example, a portrait request with no SplashPortrait falls back to Splash, taken from
        // INFO in the old format and from APP_EXEC in the new one.
        return result != null ? result : get(isOldFormat ? "INFO" :  APP_EXEC, "Splash");
    }

    public String getDisplayDPI() {
        return get("DISPLAY", "DPI");
    }

    public String getDisplayWidth() {
        return get("DISPLAY", "Width");
    }

    @Override
    public LinkedHashMap<String, String> getPdkComponents() {
        Set<String> sectionKeys = this.getSectionKeys("COMPONENTS");

        // A null key set for the section gives null, not an empty map.
        if  (sectionKeys == null) {
            return null;
        }

        // The TreeMap orders entries by integer key: keys "10" and "2" come out as 2, then 10.
        // "total" is skipped in any case, and non-integer keys are logged and dropped. Keys that
        // parse to the same integer, such as "1" and "01", overwrite each other.
        TreeMap<Integer, String> sortedProperties = new TreeMap<>();
        for (String key : sectionKeys) {
            if (key.equalsIgnoreCase("total")) {
                continue;
            }
            try {
                sortedProperties.put(Integer.valueOf(key),
                        this.get("COMPONENTS", key));
            } catch (NumberFormatException e) {
                Log.w("MclDroidJava",
                        "Invalid key in " + "COMPONENTS" + " section: " + key +
                                ". Must be an integer. Ignoring.", e);
            }
        }

        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        for (String value : sortedProperties.values()) {
            // The value splits at its first '|'. "a|b|c" gives URL "a" and id "b|c". A value with
            // no '|', or with '|' as its last character, is skipped, while an empty URL such as
            // "|x" is accepted.
            int k = value.indexOf('|');
            if (k <= -1 || k+1 >= value.length()) {
                Log.w("MclDroidJava",
                        "Invalid value in " + "COMPONENTS" + " section: " + value +
                                ". Must contain a '|' with "  + "at least 1 following character. " +
                                        "Ignoring.");
                continue;
            }

            String componentUrl = value.substring(0, k);
            String componentId = value.substring(k+1);
            // The LinkedHashMap keeps the numeric order. A repeated URL keeps its first position
            // but takes the later id.
            result.put(componentUrl, componentId);
        }

        return result;
    }

    public String getDisplayHeight() {
        return get("DISPLAY", "Height");
    }
}
