/*
 * Follows a throwable's cause chain to its end, also stopping where a throwable names itself as
 * its cause.
 */
package com.evdazo.util;

/**
 * Debugging helpers.
 */
public class DebugUtil {

    /**
     * @return the innermost cause of t (t itself when it has no cause)
     */
    public static Throwable getRootCause(Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
