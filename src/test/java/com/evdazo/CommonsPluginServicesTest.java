/*
 * Robolectric tests of the services CommonsPlugin gives StandInEngine at registration besides its
 * functions: the APK installation handler and the file-system IO trigger provider kept under "FS".
 * Before each test the plugin list and engine are reset and the plugins are rebuilt. Each test
 * then drives the registered objects through MclEngineProxy or StandInEngine's registries. Files
 * go under folders that MclEngineProxy.GetFileLocation resolves from symbolic roots such as <MCL>
 * and <APKINSTALL>.
 */
package com.evdazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdazo.android.PluginTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What CommonsPlugin registers with the engine besides its functions: the APK installation handler
 * and the file-system IO trigger provider, called as the engine calls them. (In package com.evdazo
 * to read the stand-in engine's registries and system variables.)
 */
@RunWith(RobolectricTestRunner.class)
public class CommonsPluginServicesTest {

    /** As in a fresh process, the plugins are built on this test's application. */
    @Before
    public void registerPlugins() throws Exception {
        // Without this step, the plugin list and engine registries would keep entries from the
        // previous test, so handler lookups and function counts would see stale data.
        PluginTestHost.registerPluginsOn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anApkTheDeviceManagerCannotInstallGoesToTheManualInstallFolder() throws Exception {
        // The APK only needs some bytes to exist, because the assertion below only compares the
        // copied bytes with these.
        File apk = new File(MclEngineProxy.GetFileLocation("<MCL>/update/tool.apk"));
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "PK apk".getBytes(StandardCharsets.UTF_8));

        // the agent makes this folder when the engine starts (BackgroundEngineApp)
        File manualInstall = new File(MclEngineProxy.GetFileLocation("<APKINSTALL>"));
        manualInstall.mkdirs();

        // The installation must report true even though the only result checked is a copy of the
        // file in the manual-install folder.
        assertTrue(MclEngineProxy.InstallPDK(apk.getPath(), false));

        File copy = new File(manualInstall, "tool.apk");
        assertEquals("PK apk", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // This fallback also writes "M" into StandInEngine's system variable 98.
        assertEquals("M", StandInEngine.systemVariables.get(98L));
    }

    @Test
    public void aFileCreatedInAWatchedFolderFiresItsTrigger() throws Exception {
        // A null here would mean CommonsPlugin registered no provider under the key "FS".
        IMclIoTriggerProvider fileSystem = StandInEngine.ioTriggerProviders.get("FS");
        File inbox = new File(MclEngineProxy.GetFileLocation("<MCL>/inbox"));
        inbox.mkdirs();
        // The event comes from the file watcher, not from the test thread, so it is handed over
        // through a blocking queue that the test can wait on.
        final BlockingQueue<List<Object>> fired = new LinkedBlockingQueue<List<Object>>();
        IMclIoTriggerListener engine = new IMclIoTriggerListener() {
            @Override
            public boolean OnIoTrigger(String triggerName, MclVariantVectorMutable data, IMclEventCallback callback) {
                List<Object> event = new ArrayList<Object>();
                event.add(triggerName);
                // The data vector is unwrapped through StandInEngine's peer state into Holder
                // objects, so each trigger value becomes a plain list element after the trigger
                // name.
                for (Object value : StandInEngine.<List<Object>>state(StandInEngine.peerOf(data))) {
                    event.add(((StandInEngine.Holder) value).value);
                }
                fired.add(event);
                // The return value is whatever the provider's own callback answers to OnPrepare.
                return callback.OnPrepare();
            }

            @Override
            public boolean areSame(IMclIoTriggerListener other) {
                // Identity comparison lets StopListener find exactly this listener object again.
                return other == this;
            }
        };

        // The "C" given here comes back as the first data value of each event.
        assertTrue(fileSystem.Setup(1, "<MCL>/inbox", "C"));
        assertTrue(fileSystem.StartListener("<MCL>/inbox", engine));
        File order = new File(inbox, "order.txt");
        Files.write(order.toPath(), "1".getBytes(StandardCharsets.UTF_8));

        // The wait is capped at ten seconds; a null result means no trigger fired for the new
        // file.
        List<Object> event = fired.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        // Expected event: the trigger name "FS:" plus the watched folder, then the "C" from Setup,
        // then the full path of the created file.
        assertEquals(Arrays.<Object>asList("FS:<MCL>/inbox", "C", order.getPath()), event);
        // StopListener must accept the same listener object that was given to StartListener.
        assertTrue(fileSystem.StopListener(engine));
    }

    @Test
    public void aStartupJobOfAMissingAppLeavesEveryRegistrationInPlace() throws Exception {
        // This records a startup job for an application named Gone, which has no folder, so the
        // next registration meets an app it cannot find.
        StandInEngine.call("ZSJ job1 \"Gone\" S");
        // Registering again runs the startup jobs, and the failed job must not cut the
        // registration short.
        PluginTestHost.registerPluginsOn(RuntimeEnvironment.getApplication());
        // 36 is the full function count after a complete registration, so a lower number means
        // registration stopped partway.
        assertEquals(36, StandInEngine.functions().size());
        assertTrue(StandInEngine.installationHandlers.containsKey("*.apk"));
    }
}
