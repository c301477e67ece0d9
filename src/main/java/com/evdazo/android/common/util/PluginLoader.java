/*
 * Discovers, creates and drives a fixed set of optional plugin classes, all held in one static
 * list that every method shares. performRegistration must run first: it loads whichever candidate
 * class names exist in the APK, builds each one through a constructor taking a Context, and calls
 * performRegistration on every instance. init, terminate, handleHotKey and fireEvent then walk the
 * list in candidate order, logging a failing plugin and moving on. init and terminate also
 * broadcast an app start or terminate intent carrying the app name.
 */
package com.evdazo.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEventParameters;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.MclAppContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class PluginLoader {
    /**
     * Filled only by performRegistration; its order follows potentialPlugins, and that order
     * decides which plugin gets first say in handleHotKey and fireEvent.
     */
    private static List<AbstractMclPlugin> plugins = new ArrayList<AbstractMclPlugin>();
    /**
     * Fully qualified names tried by findPluginClasses; a name whose class is not packaged is
     * skipped with an info log.
     */
    private static String[] potentialPlugins = new String[]{
        "com.evdazo.android.commonsplugin.CommonsPlugin",
        "com.evdazo.android.displaymanager.DisplayManagerPlugin",
        "com.evdazo.android.comm.CommPlugin",
        "com.evdazo.android.runtimecontroller.RuntimeControllerPlugin",
        "com.evdazo.android.sound.SoundPlugin",
        "com.evdazo.android.nfc.NfcPlugin",
        "com.evdazo.android.parser.ParserPlugin",
        "com.evdazo.android.voice.VoicePlugin",
        "com.evdazo.panasonic.CameraButtonPlugin"
    };
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private static boolean killProcessOnMclAppExit = false;

    public static void performRegistration(Context context) {
        // Discovery runs only while the list is empty, so repeated calls reuse the same instances;
        // if no candidate could be built, the next call tries again.
        if (plugins.size() == 0) {
            //Get plugins classes
            List<Class<?>> pluginClasses = findPluginClasses();
            //Create plugins instances
            for (Class pluginClass : pluginClasses) {
                try {
                    // Each plugin must expose a public constructor taking a Context; without one,
                    // NoSuchMethodException is logged and the class is skipped.
                    Constructor<?> ctor = pluginClass.getConstructor(Context.class);
                    plugins.add((AbstractMclPlugin) ctor.newInstance(new Object[]{context}));

                } catch (ClassCastException e) {
                    Log.e("PluginLoader", "The class " + pluginClass.getCanonicalName() + " is not an AbstractMclPlugin", e);
                } catch (InstantiationException e) {
                    Log.e("PluginLoader", "The class " + pluginClass.getCanonicalName() + " cannot be instantiated", e);
                } catch (IllegalAccessException e) {
                    Log.e("PluginLoader", "The class " + pluginClass.getCanonicalName() + " is not accessible", e);
                } catch (NoSuchMethodException e) {
                    Log.e("PluginLoader", "The class " + pluginClass.getCanonicalName() + " is not accessible", e);
                } catch (InvocationTargetException e) {
                    Log.e("PluginLoader", "The class " + pluginClass.getCanonicalName() + " is not accessible", e);
                }
            }
        }

        //call performRegistration on all plugins
        for (AbstractMclPlugin plugin : plugins) {
            // Runs on every call, including later calls that skip discovery.
            plugin.performRegistration();
        }
    }

    public static void init(Context context) {
        for (AbstractMclPlugin plugin : plugins) {
            try {
                plugin.init(context);
            } catch (Throwable t) {
                Log.e("MclDroidJava", "Error while initializing plugin " + plugin, t);
            }
        }

        //Send a broadcast message to informe any listener that the MclApp is started
        Intent broadcastIntent = new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START");
        // The cast requires the Context passed in to be an MclAppContext; any other Context throws
        // ClassCastException after the plugins have been initialized.
        broadcastIntent.putExtra("com.evdazo.mclapp.name", ((MclAppContext) context).getMclProjectContext().getAppName());
        context.sendBroadcast(broadcastIntent);
    }

    public static void terminate() {
        for (AbstractMclPlugin plugin : plugins) {
            try {
                plugin.terminate();
            } catch (Throwable t) {
                Log.e("MclDroidJava", "Error while terminating plugin " + plugin, t);
            }
        }

        // Runs after every plugin has had its terminate call, whether or not any of them threw.
        MclEngineProxyHelper.getInstance().terminate();

        //Send a broadcast message to inform any listener that the MclApp has been terminated
        Intent broadcastIntent =  new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
        broadcastIntent.putExtra("com.evdazo.mclapp.name", MclContext.getAppName());
        MclAndroidApplication.getAppContext().sendBroadcast(broadcastIntent);

    }

    public static boolean handleHotKey(KeyEvent hotkey) {
        for (AbstractMclPlugin plugin : plugins) {
            try {
                // The first plugin returning true consumes the key and later plugins are not
                // asked; a plugin that throws counts as not handling it.
                if (plugin.handleHotKey(hotkey)) {
                    return true;
                }
            }
            catch (Throwable t) {
                Log.e("MclDroidJava", "Error while handleHotKey for plugin " + plugin, t);
            }
        }
        return false;
    }

    public static List<Class<?>> findPluginClasses() {
        List<Class<?>> pluginClasses = new ArrayList<Class<?>>();
        for(String potentialPlugin : potentialPlugins) {
            try {
                pluginClasses.add(Class.forName(potentialPlugin));
            } catch(ClassNotFoundException cnfe) {
                Log.i("MclDroidJava", "Plugin: " + potentialPlugin + " not found in this apk");
            }
        }
        return pluginClasses;
    }

    public static boolean fireEvent(MclEventBase eventType, MclEventParameters eventArgs, String fileName) {
        for (AbstractMclPlugin plugin : plugins) {
            try {
                // Same first-true-wins rule as handleHotKey; the fourth argument is always passed
                // as null from here.
                if (plugin.fireEvent(eventType, eventArgs, fileName, null)) {
                    return true;
                }
            }
            catch (Throwable t) {
                Log.e("MclDroidJava", "Error while fireEvent for plugin " + plugin, t);
            }
        }
        return false;
    }

    public static boolean isKillProcessOnMclAppExit() {
        return killProcessOnMclAppExit;
    }

    public static void setKillProcessOnMclAppExit(boolean killProcessOnMclAppExit) {
        PluginLoader.killProcessOnMclAppExit = killProcessOnMclAppExit;
    }
}
