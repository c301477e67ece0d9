/*
 * Recreates the agent's start as a fresh process would see it. It mounts external storage, fires
 * the application's storage-ready callback, clears the static ENGINE_STARTED flag, and then
 * creates BackgroundEngineService and runs the main looper. Tests call it once per start they
 * need, in that fixed order.
 */
package com.evdazo.android.agent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** The agent's start as in a fresh process, for the tests that run behind it. */
public final class FreshAgentProcess {

    private FreshAgentProcess() {
    }

    /**
     * On a device with its storage mounted: the Application's storage-ready callback, then the
     * background engine service it starts.
     */
    public static void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((BackgroundEngineApp) RuntimeEnvironment.getApplication()).callbackSdCardReady();
        // If this flag stayed true from an earlier start in the same JVM, the service would skip
        // starting the engine.
        Field started = BackgroundEngineHelper.class.getDeclaredField("ENGINE_STARTED");
        started.setAccessible(true);
        ((AtomicBoolean) started.get(null)).set(false);
        // create runs the service's onCreate, which is where the engine start and plugin
        // registration are triggered.
        Robolectric.buildService(BackgroundEngineService.class).create();
        // One second of looper time lets the work that onCreate posted, including delayed posts,
        // run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
