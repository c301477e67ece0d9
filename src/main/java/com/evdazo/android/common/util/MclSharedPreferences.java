/*
 * Reads and writes the system id name in one private SharedPreferences file. Each call looks that
 * file up again through the application's static context, so the context must already be set.
 */
package com.evdazo.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdazo.android.MclAndroidApplication;

/**
 * The preferences the MCL components keep for themselves (MCL base directory, system id name).
 */
public class MclSharedPreferences {

    private static final String PREFERENCES_NAME = "mcl_shared_preferences";
    private static final String SYS_ID_NAME = "sys.id.name";

    public static SharedPreferences getMclSharedPreferences() {
        return MclAndroidApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getSysIdName() {
        // Returns null until a name has been stored.
        return getMclSharedPreferences().getString(SYS_ID_NAME, null);
    }

    public static void setSysIdName(String sysIdName) {
        getMclSharedPreferences().edit().putString(SYS_ID_NAME, sysIdName).commit();
    }
}
