/*
 * Host for the plugins in tests: a ContextWrapper over the Robolectric application that implements
 * MclAppContext by holding an MclProjectContext. The static helper recreates a fresh process
 * before each registration, because PluginLoader keeps its plugins in a static list that would
 * otherwise live on from one test to the next.
 */
package com.evdazo.android;

import android.content.Context;
import android.content.ContextWrapper;

import com.evdazo.StandInEngine;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.PluginLoader;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The plugins' host, as BackgroundEngineService is in the app: a context that holds the project. */
public class PluginTestHost extends ContextWrapper implements MclAppContext {

    /** The agent's application, without the engine start of the app's own subclass. */
    public static class AgentApp extends MclAndroidApplication {
    }

    /**
     * As in a fresh process: drops the plugins built before and resets the engine; with a host,
     * PluginLoader builds the plugins on it.
     */
    public static void registerPluginsOn(Context host) throws Exception {
        // plugins is read by reflection as a static List, since get is called with a null
        // instance.
        Field plugins = PluginLoader.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((List<?>) plugins.get(null)).clear();
        // The engine is reset after the list is cleared, so the next registration fills empty
        // registries.
        StandInEngine.reset();
        // A null host only resets state; the tests' teardowns pass null for this reason.
        if (host != null) {
            PluginLoader.performRegistration(host);
        }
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
