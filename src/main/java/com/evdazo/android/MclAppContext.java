/*
 * Lets a context object hold the project context and replace it, with other code reading it back
 * through the getter.
 */
package com.evdazo.android;

import com.evdazo.android.common.util.MclProjectContext;

/**
 * A Context that holds the script project's context (the service that hosts the plugins).
 */
public interface MclAppContext {

    MclProjectContext getMclProjectContext();

    void setMclProjectContext(MclProjectContext mclProjectContext);
}
