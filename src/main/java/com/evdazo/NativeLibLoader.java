/*
 * Loads every file ending in .so from the app's native library directory with System.load, in the
 * order listFiles returns them; a missing directory loads nothing.
 */
package com.evdazo;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Loads the engine's native libraries: every library shipped in the app's native library folder.
 */
public class NativeLibLoader {

    public static void loadNativeLibs(Context context) {
        String libDir = context.getApplicationInfo().nativeLibraryDir;
        File[] libs = libDir == null ? null : new File(libDir).listFiles();
        if (libs == null) {
            return;
        }
        for (File lib : libs) {
            if (lib.getName().endsWith(".so")) {
                try {
                    // A library that fails to link is logged and skipped, so the rest still load;
                    // this can happen when a library it needs is not loaded yet.
                    System.load(lib.getAbsolutePath());
                } catch (UnsatisfiedLinkError e) {
                    Log.e("MclDroidJava", "Cannot load " + lib, e);
                }
            }
        }
    }
}
