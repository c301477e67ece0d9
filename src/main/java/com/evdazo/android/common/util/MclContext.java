/*
 * Static holder for the current MclProjectContext, with readers that return null, false or 0 when
 * no context is set.
 */
package com.evdazo.android.common.util;

@Deprecated
public class MclContext {

    private static MclProjectContext mclProjectContext;

    public static String getAppName(){
        if (mclProjectContext == null) return null;
        return mclProjectContext.getAppName();
    }

    public static boolean isForceLogoffOnExit () {
        if (mclProjectContext == null) return false;
        return mclProjectContext.isForceLogoffOnExit();
    }

    public static long getForceExitOnIdleTimeout() {
        if (mclProjectContext == null) return 0;
        return mclProjectContext.getForceExitOnIdleTimeout();
    }

    public static void setContext(MclProjectContext mclProjectContext) {
        //teardown any prior context
        if (MclContext.mclProjectContext != null && !MclContext.mclProjectContext.equals(mclProjectContext)) {
            // Runs when a different context, or null, replaces a set one; setting the same
            // instance again leaves it running.
            MclContext.mclProjectContext.terminate();
        }
        MclContext.mclProjectContext = mclProjectContext;
    }

    public static MclProjectContext getContext() {
        return mclProjectContext;
    }
}
