package com.evdazo.android;

import android.content.ContextWrapper;

import com.evdazo.android.common.util.MclProjectContext;

import org.robolectric.RuntimeEnvironment;

/** The plugins' host, as BackgroundEngineService is in the app: a context that holds the project. */
public class PluginTestHost extends ContextWrapper implements MclAppContext {

    /** The agent's application, without the engine start of the app's own subclass. */
    public static class AgentApp extends MclAndroidApplication {
    }

    private MclProjectContext project;

    public PluginTestHost(String projectName) {
        super(RuntimeEnvironment.getApplication());
        project = new MclProjectContext(projectName, false);
    }

    @Override
    public MclProjectContext getMclProjectContext() {
        return project;
    }

    @Override
    public void setMclProjectContext(MclProjectContext mclProjectContext) {
        project = mclProjectContext;
    }
}
