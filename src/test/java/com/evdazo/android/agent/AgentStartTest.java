/*
 * Robolectric tests of the agent's start-up on its default application, BackgroundEngineApp. They
 * cover the storage-ready callback and engine service that deploy the admin script and register
 * the plugins, the version check on the packaged script, startup jobs run at registration, and the
 * shutdown broadcast. Every start goes through FreshAgentProcess.start, so the static
 * engine-started flag never blocks a second start. StandInEngine records the registered functions,
 * script calls and stop requests that the assertions read.
 */
package com.evdazo.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.evdazo.MclAppsManager;
import com.evdazo.StandInEngine;
import com.evdazo.android.PluginTestHost;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.intent.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AgentStartTest {

    @Test
    public void applicationStartsServiceThatRegistersPluginsThenDesktopShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No @Config is given, so the manifest's application class is used, unlike the comm tests,
        // which swap in PluginTestHost.AgentApp.
        assertTrue(app instanceof BackgroundEngineApp);

        FreshAgentProcess.start();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The status notification is looked up by id 4, the id the service is expected to post it
        // under.
        Notification status = shadowOf(nm).getNotification(4);
        assertEquals("Running...", status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // startup.mcl in the admin script directory shows that the script deployment ran.
        assertTrue(new File(Const.getAdminScriptDirectory(), "startup.mcl").exists());
        // CNX is a CommPlugin function, so its presence shows that the service got as far as
        // plugin registration.
        assertTrue(StandInEngine.functions().contains("CNX"));

        // A sticky battery-changed broadcast (level 50 of scale 100) is in place before the
        // desktop is set up, so any battery read during setup finds a value.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        assertNotNull(desktop.findViewById(R.id.gridview));
        assertNotNull(desktop.findViewById(R.id.toolbar));
    }

    @Test
    public void packagedAdminScriptReplacesTheDeployedOneOnlyWhenItsVersionDiffers() throws Exception {
        // The _.inf version file and startup.mcl are compared with the packaged copy in this
        // directory.
        File dir = BackgroundEngineHelper.getAdminScriptDir(RuntimeEnvironment.getApplication());
        File startup = new File(dir, "startup.mcl");
        dir.mkdirs();

        // same version as the packaged one (1): the deployed script is kept
        Files.write(new File(dir, "_.inf").toPath(), "[INFO]\r\nVersion=1\r\n".getBytes(StandardCharsets.UTF_8));
        Files.write(startup.toPath(), "downloaded".getBytes(StandardCharsets.UTF_8));
        // Version 1 matches the packaged script, so start-up keeps the downloaded content.
        FreshAgentProcess.start();
        assertEquals("downloaded", new String(Files.readAllBytes(startup.toPath()), StandardCharsets.UTF_8));

        // another version: the packaged script is deployed again
        Files.write(new File(dir, "_.inf").toPath(), "[INFO]\r\nVersion=7\r\n".getBytes(StandardCharsets.UTF_8));
        FreshAgentProcess.start();
        // Version 7 differs, so the packaged startup.mcl overwrites the file, and its length of 0
        // shows the packaged copy replaced the downloaded text.
        assertEquals(0, startup.length());
    }

    @Test
    public void zsjStartupJobStartsItsAppWhenThePluginsRegisterInAFreshProcess() throws Exception {
        FreshAgentProcess.start();
        File inf = new File(FileUtils.getMclAppsDirectory(), "Inventory/_.inf");
        inf.getParentFile().mkdirs();
        // The _.inf gives the app its name Inventory, code INV and a Run action.
        Files.write(inf.toPath(), "[INFO]\r\nName=Inventory\r\nCode=INV\r\n[APP_EXEC]\r\nAction=Run\r\n".getBytes(StandardCharsets.UTF_8));
        // The applications manager rescans its directory so that Inventory is known before the job
        // refers to it.
        MclApplicationsManager.getInstance().getAllExistingApplications(true);
        // This records job1 for Inventory with option S, to be run at the next plugin
        // registration.
        StandInEngine.call("ZSJ job1 \"Inventory\" S");
        // a fresh process: no desktop has loaded the applications manager yet
        MclAppsManager.INSTANCE.set(null);
        try {
            PluginTestHost.registerPluginsOn(RuntimeEnvironment.getApplication());
            // The started activity names the app in the extra com.evdazo.mclapp.name.
            assertEquals("Inventory", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getStringExtra("com.evdazo.mclapp.name"));
        } finally {
            // Marking the app stopped keeps the manager from treating Inventory as running in
            // later tests.
            MclApplicationsManager.getInstance().markMclAppAsStopped();
        }
    }

    @Test
    public void shutdownBroadcastMakesTheEngineStopRequest() {
        long before = StandInEngine.stopRequests();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // The receiver runs on the main looper, so the looper must be idled before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more request than before shows that one broadcast led to one stop request.
        assertEquals(before + 1, StandInEngine.stopRequests());
    }
}
