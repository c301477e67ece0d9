/*
 * Calls RuntimeControllerPlugin functions by their script text through StandInEngine, after
 * PluginTestHost has registered the plugins on the Robolectric application. Each test then checks
 * the output variables, the last error code and text, and the effect on shadowed system services
 * such as the keyguard, the device policy manager and notifications.
 */
package com.evdazo.android.runtimecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.evdazo.StandInEngine;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.PluginTestHost;
import com.evdazo.android.agent.FreshAgentProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RuntimeControllerPlugin functions, called by name through the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeControllerPluginTest {

    private Application app;

    /** As in a fresh process, the plugins are built on this test's application. */
    @Before
    public void registerPlugins() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PluginTestHost.registerPluginsOn(app);
    }

    @Test
    public void zrtGivesTheLauncherStatusButCannotStartAnAppWithoutTheEngine() {
        // no desktop shown in this process
        MclAndroidApplication.appDesktopRunning = false;
        StandInEngine.call("ZRT A STATUS APL $status");
        // After the first two fields the status holds '!', the same mark START leaves in $result
        // when the launcher cannot be reached.
        assertEquals("AppLauncher;4.8.50.22036;!;!;!", StandInEngine.var("status"));
        assertEquals("AppDesktop is not running", StandInEngine.lastErrorText());

        StandInEngine.call("ZRT A START NOSUCHAPP $result");
        // Error code 1 marks a failure, and 0 marks success, as the SKG calls below show.
        assertEquals(1, StandInEngine.lastErrorCode());
        assertEquals("AppLauncher not reachable", StandInEngine.lastErrorText());
        assertEquals("!", StandInEngine.var("result"));
    }

    @Test
    public void skgSetsAndClearsTheDevicePinWithinThePasswordPolicy() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        // Setting a PIN must make the shadowed keyguard report a secure device, and clearing it
        // must undo that.
        StandInEngine.call("SKG S \"4711\"");
        assertEquals(0, StandInEngine.lastErrorCode());
        assertTrue(keyguard.isDeviceSecure());

        StandInEngine.call("SKG C");
        assertEquals(0, StandInEngine.lastErrorCode());
        assertFalse(keyguard.isDeviceSecure());

        // a policy asking for a numeric PIN does not allow none
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin component is named by string. Once it is made active with a numeric quality,
        // clearing the PIN is refused with error code 1.
        ComponentName admin = new ComponentName(app, "com.evdazo.android.common.util.admin.MclDeviceAdminReceiver");
        shadowOf(dpm).setActiveAdmin(admin);
        dpm.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        StandInEngine.call("SKG C");
        assertEquals(1, StandInEngine.lastErrorCode());
        assertEquals("Fail to clear pin code : current password policy requires pin code", StandInEngine.lastErrorText());
    }

    @Test
    public void zrtDisplayShowsItsTextInTheAgentsNotification() throws Exception {
        // The agent process is started first because its notification, with id 4, is where DISPLAY
        // puts the text.
        FreshAgentProcess.start();
        StandInEngine.call("ZRT A DISPLAY \"Stock count due\"");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Stock count due", shadowOf(nm).getNotification(4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
