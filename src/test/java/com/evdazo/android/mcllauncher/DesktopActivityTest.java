package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.StandInEngine;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.PluginTestHost;
import com.evdazo.android.agent.FreshAgentProcess;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.intent.Const;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.mcllauncher.configure.ConfigurationAsyncTask;
import com.evdazo.android.mcllauncher.configure.ConfigurationProgressDialog;
import com.evdazo.android.mcllauncher.ftpserver.FtpServerHelper;

import org.apache.commons.io.IOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The desktop as a user meets it: the app grid laid down from the apps directory, taps, the
 * per-app PIN, auto-start, logon and logoff, the web view, the device-state lock, the banners, the
 * menu's PIN and Send logs.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopActivityTest {

    private static final String ENGINE_ACTIVITY = "com.evdazo.android.displaymanager.JdmMainActivity";

    @Before
    public void startAgent() throws Exception {
        FreshAgentProcess.start();
        // the apps the tests lay down: two script apps, one external app, one app applications.ini hides
        File apps = FileUtils.getMclAppsDirectory();
        org.apache.commons.io.FileUtils.cleanDirectory(apps);
        write(new File(apps, "alpha/_.inf"), "[INFO]\r\nName=Alpha\r\nCode=ALPHA\r\n[APP_EXEC]\r\nAction=Run\r\n");
        write(new File(apps, "beta/_.inf"), "[INFO]\r\nName=Beta\r\nCode=BETA\r\n[APP_EXEC]\r\nAction=Run\r\n");
        write(new File(apps, "hidden/_.inf"), "[INFO]\r\nName=Hidden\r\nCode=HIDDEN\r\n[APP_EXEC]\r\nAction=Run\r\n");
        write(new File(apps, "scanner/_.inf"),
                "[INFO]\r\nName=Scanner\r\nCode=SCANNER\r\n[APP_EXEC]\r\nAction=EXE\r\nPackage=com.example.scanner\r\n");
        write(new File(apps, "applications.ini"), "[APPLICATIONS]\r\n1=Scanner\r\n2=Beta\r\n3=Alpha\r\n"
                + "[M_Settings]\r\nDefaultType=Hidden\r\n[beta]\r\nPIN=1234\r\n");
        new File(FileUtils.getMclBaseDirectory(), "desktop.ini").delete();
        // the device's sticky battery state, which the desktop's toolbar reads
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // the external app is installed, with a launcher activity
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.example.scanner";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scanner);
        ComponentName main = new ComponentName("com.example.scanner", "com.example.scanner.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @After
    public void stopApp() {
        MclApplicationsManager.getInstance().markMclAppAsStopped();
        MclAndroidApplication.resetPinValidityTimeout();
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_STATE", "1");
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "");
        MclEngineProxy.SetNamedVariable("USR_LOGGED", "N");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static DesktopActivity desktop() {
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        idle();
        return desktop;
    }

    private static List<String> grid(DesktopActivity desktop) {
        ListAdapter adapter = ((GridView) desktop.findViewById(R.id.gridview)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((IApplicationInfo) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static void tap(DesktopActivity desktop, String name) {
        GridView gridView = (GridView) desktop.findViewById(R.id.gridview);
        int position = grid(desktop).indexOf(name);
        gridView.getAdapter().getView(position, null, gridView).performClick();
        idle();
    }

    @Test
    public void gridListsTheScriptAndExternalAppsInTheOrderOfApplicationsIni() {
        assertEquals(List.of("Scanner", "Beta", "Alpha"), grid(desktop()));
    }

    @Test
    public void tapStartsTheEngineWithTheScriptAppOrTheExternalAppsLaunchIntent() {
        DesktopActivity desktop = desktop();
        tap(desktop, "Scanner");
        Intent external = shadowOf(desktop).getNextStartedActivity();
        assertEquals("com.example.scanner", external.getComponent().getPackageName());

        tap(desktop, "Alpha");
        Intent script = shadowOf(desktop).getNextStartedActivity();
        assertEquals("com.evdazo.android.engine.atid", script.getComponent().getPackageName());
        assertEquals(ENGINE_ACTIVITY, script.getComponent().getClassName());
        assertEquals("alpha", script.getStringExtra("com.evdazo.mclapp.name"));
        assertEquals("MANUAL", script.getStringExtra("com.evdazo.mclapp.launchtype"));
        assertTrue(MclApplicationsManager.getInstance().isAppStarted("Alpha"));
    }

    @Test
    public void runningScriptAppIsBroughtBackUntilTheEngineBroadcastsItsEnd() {
        DesktopActivity desktop = desktop();
        tap(desktop, "Alpha");
        assertTrue((shadowOf(desktop).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        tap(desktop, "Alpha");
        assertTrue((shadowOf(desktop).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        desktop.sendBroadcast(new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE")
                .putExtra("com.evdazo.mclapp.name", "alpha"));
        idle();
        assertFalse(MclApplicationsManager.getInstance().isAnyAppStarted());
        tap(desktop, "Alpha");
        assertTrue((shadowOf(desktop).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void shutdownReplacesTheDesktopByTheShutdownScreen() {
        DesktopActivity desktop = desktop();
        desktop.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertTrue(desktop.isFinishing());
        assertEquals(ShutdownActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoStartStartsTheConfiguredAppAfterItsDelay() throws Exception {
        write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini"), "[settings]\r\nAutoStart=Alpha\r\nAutoStartDelay=500\r\n");
        DesktopActivity desktop = desktop();
        Intent started = shadowOf(desktop).getNextStartedActivity();
        assertEquals("alpha", started.getStringExtra("com.evdazo.mclapp.name"));
        assertEquals("AUTO", started.getStringExtra("com.evdazo.mclapp.launchtype"));
    }

    @Test
    public void tapOnAWebAppOpensItsPageInTheWebView() throws Exception {
        write(new File(FileUtils.getMclAppsDirectory(), "web/_.inf"), "[INFO]\r\nName=Web\r\nCode=WEB\r\n[APP_EXEC]\r\nUrl=index.html\r\n");
        write(new File(FileUtils.getMclAppsDirectory(), "applications.ini"), "[APPLICATIONS]\r\n1=Web\r\n");
        DesktopActivity desktop = desktop();
        tap(desktop, "Web");
        Intent web = shadowOf(desktop).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(new File(FileUtils.getMclAppsDirectory(), "web/index.html").toURI().toASCIIString(), web.getStringExtra("url"));
    }

    private static void logon(DesktopActivity desktop) {
        desktop.findViewById(R.id.loginbutton).performClick();
        idle();
        assertEquals("login", shadowOf(desktop).getNextStartedActivity().getStringExtra("com.evdazo.mclapp.name"));
        desktop.sendBroadcast(new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START").putExtra("com.evdazo.mclapp.name", "login"));
        MclEngineProxy.SetNamedVariable("USR_LOGGED", "Y");
        desktop.sendBroadcast(new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE").putExtra("com.evdazo.mclapp.name", "login"));
        idle();
    }

    @Test
    public void logonStartsTheUsersDefaultAppAndTheAutoLogoffTimerBringsBackTheLoginApp() throws Exception {
        write(new File(FileUtils.getMclAppsDirectory(), "login/_.inf"), "[INFO]\r\nName=Login\r\nCode=LOGIN\r\n[APP_EXEC]\r\nAction=Run\r\n");
        write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini"),
                "[settings]\r\nLoginApplication=Login\r\nUserDefaultApp=Alpha\r\nAutoLogoff=2\r\n");
        DesktopActivity desktop = desktop();
        logon(desktop);
        Intent auto = shadowOf(desktop).getNextStartedActivity();
        assertEquals("alpha", auto.getStringExtra("com.evdazo.mclapp.name"));

        desktop.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent logoff = shadowOf(desktop).getNextStartedActivity();
        assertEquals("login", logoff.getStringExtra("com.evdazo.mclapp.name"));
        assertEquals("ONAUTOLOGOFF", logoff.getStringExtra("com.evdazo.mclapp.launchtype"));
    }

    @Test
    public void exitOfAnAppThatForcesLogoffStartsTheLoginApp() throws Exception {
        write(new File(FileUtils.getMclAppsDirectory(), "login/_.inf"), "[INFO]\r\nName=Login\r\nCode=LOGIN\r\n[APP_EXEC]\r\nAction=Run\r\n");
        write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini"), "[settings]\r\nLoginApplication=Login\r\nForceLogoffOnExit=Y\r\n");
        DesktopActivity desktop = desktop();
        logon(desktop);
        tap(desktop, "Alpha");
        desktop.sendBroadcast(new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE").putExtra("com.evdazo.mclapp.name", "alpha"));
        idle();
        Intent logoff = shadowOf(desktop).getNextStartedActivity();
        assertEquals("login", logoff.getStringExtra("com.evdazo.mclapp.name"));
        assertEquals("ONAUTOLOGOFF", logoff.getStringExtra("com.evdazo.mclapp.launchtype"));
    }

    @Test
    public void enableAdminBannerShowsOnAPairedDeviceWithoutAdmin() {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "acme");
        DesktopActivity desktop = desktop();
        assertEquals(View.VISIBLE, desktop.findViewById(R.id.enableAdmin).getVisibility());
        assertEquals(View.INVISIBLE, desktop.findViewById(R.id.userBlocked).getVisibility());
        assertEquals(View.GONE, desktop.findViewById(R.id.setTimezone).getVisibility());
    }

    /** The system's part in an add-admin request: finds the named receiver in the package, reads its policies, activates it and tells it. */
    private static DeviceAdminInfo grantAdmin(Intent request) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
        DeviceAdminInfo info = new DeviceAdminInfo(app, receiver);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    @Test
    public void enableAdminBannerAsksForTheAgentsAdminReceiverWhichTellsTheDesktopOnceActive() throws Exception {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "acme");
        DesktopActivity desktop = desktop();
        desktop.findViewById(R.id.enableAdmin).performClick();
        grantAdmin(shadowOf(desktop).getNextStartedActivity());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> Const.ADMIN_ENABLED.equals(sent.getAction())));
        assertEquals(View.INVISIBLE, desktop.findViewById(R.id.enableAdmin).getVisibility());
    }

    @Test
    public void keyguardIsDisabledOnlyWhileTheDesktopIsResumed() {
        ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class).setup();
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        assertFalse(lock.isEnabled());
        controller.pause();
        assertTrue(lock.isEnabled());
        controller.resume();
        assertFalse(lock.isEnabled());
    }

    @Test
    public void slkLocksTheDeviceWithTheAdminActive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the plugins as this test's process builds them
        PluginTestHost.registerPluginsOn(app);
        assertTrue(grantAdmin(AskAdminPrivilegeWrapperActivity.getIntentForAdminPriviligeRequest(app))
                .usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
        StandInEngine.call("SLK");
        assertEquals(0, StandInEngine.lastErrorCode());
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
    }

    @Test
    public void appStartedOnAPairedDeviceWithoutAdminRunsInTheEngineAfterTheGrant() throws Exception {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "acme");
        write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini"), "[settings]\r\nAutoStart=Alpha\r\nAutoStartDelay=500\r\n");
        DesktopActivity desktop = desktop();
        AskAdminPrivilegeWrapperActivity wrapper = Robolectric.buildActivity(AskAdminPrivilegeWrapperActivity.class,
                shadowOf(desktop).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(wrapper).getNextStartedActivityForResult().intent;
        grantAdmin(request);
        shadowOf(wrapper).receiveResult(request, Activity.RESULT_OK, null);
        Intent engine = shadowOf(wrapper).getNextStartedActivity();
        assertEquals(ENGINE_ACTIVITY, engine.getComponent().getClassName());
        assertEquals("alpha", engine.getStringExtra("com.evdazo.mclapp.name"));
    }

    @Test
    public void zrtStartOnAPairedDeviceWithoutAdminAsksForTheAdminWithTheEngineIntent() {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "acme");
        desktop();
        // from the engine's script, through the agent service's plugins
        StandInEngine.call("ZRT A START Alpha");
        Intent wrapper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AskAdminPrivilegeWrapperActivity.class.getName(), wrapper.getComponent().getClassName());
        Intent engine = wrapper.getBundleExtra("MCL_APP_INTENT").getParcelable(AskAdminPrivilegeWrapperActivity.MCL_APP_INTENT);
        assertEquals(ENGINE_ACTIVITY, engine.getComponent().getClassName());
        assertEquals("alpha", engine.getStringExtra("com.evdazo.mclapp.name"));
    }

    private static void answerAppPin(DesktopActivity desktop, String pin) {
        tap(desktop, "Beta");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void appPinDialogRefusesAWrongPinAndStartsTheAppWithTheRightOne() {
        DesktopActivity desktop = desktop();
        answerAppPin(desktop, "9999");
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(desktop).getNextStartedActivity());

        answerAppPin(desktop, "1234");
        assertEquals("beta", shadowOf(desktop).getNextStartedActivity().getStringExtra("com.evdazo.mclapp.name"));
    }

    @Test
    public void lockedDeviceStateShowsTheLockOverlayInPlaceOfTheGrid() {
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_STATE", "3");
        DesktopActivity desktop = desktop();
        assertEquals(View.VISIBLE, desktop.findViewById(R.id.lock_image).getVisibility());
        assertEquals("This device is locked", ((TextView) desktop.findViewById(R.id.lock_reason)).getText().toString());
        assertEquals(View.INVISIBLE, desktop.findViewById(R.id.gridview).getVisibility());
    }

    private static void chooseMenuEntryWithPin(DesktopActivity desktop, String entry, String pin) {
        chooseMenuEntry(desktop, entry);
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        for (char digit : pin.toCharArray()) {
            pinDialog.findViewById(desktop.getResources().getIdentifier("btn" + digit, "id", desktop.getPackageName()))
                    .performClick();
        }
        pinDialog.findViewById(R.id.btnOK).performClick();
        idle();
    }

    private static void chooseMenuEntry(DesktopActivity desktop, String entry) {
        desktop.showIconContextMenu(null);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        int position = -1;
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(((TextView) items.getView(i, null, menu.getListView())).getText().toString())) {
                position = i;
            }
        }
        shadowOf(menu).clickOnItem(position);
        idle();
    }

    @Test
    public void menuSettingsEntryRefusesAWrongPinAndOpensSettingsWithTheExitPassword() throws Exception {
        write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini"), "[settings]\r\nExitPassword=4321\r\n");
        DesktopActivity desktop = desktop();
        chooseMenuEntryWithPin(desktop, "Settings", "1111");
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(desktop).getNextStartedActivity());

        chooseMenuEntryWithPin(desktop, "Settings", "4321");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(desktop).getNextStartedActivity().getAction());
    }

    /** Plays a code logger without the key: connects to the desktop's code logger port, answers the challenge, reads what comes. */
    private static byte[] codeLogger() throws Exception {
        Socket socket = null;
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket("127.0.0.1", 27055);
            } catch (ConnectException notYetListening) {
                if (i == 100) {
                    throw notYetListening;
                }
                Thread.sleep(50);
            }
        }
        try {
            socket.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            assertEquals(6, in.read());
            byte[] challenge = new byte[in.read()];
            assertEquals(2, in.read());
            in.readFully(challenge);
            OutputStream out = socket.getOutputStream();
            out.write(2);
            out.write(new byte[20]);
            out.flush();
            return IOUtils.toByteArray(in);
        } finally {
            socket.close();
        }
    }

    @Test
    public void sendLogsHandsTheLogsToMailAndCloudButNothingToACodeLoggerWithoutTheKey() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).versionName = "4.8.999.1";
        write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini"), "[settings]\r\nExitPassword=4321\r\n");
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "acme");
        DesktopActivity desktop = desktop();

        chooseMenuEntryWithPin(desktop, "Send logs", "4321");
        assertEquals(0, codeLogger().length);
        Intent mail = shadowOf(desktop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File logs = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(logs.isFile());
        assertTrue(new File(logs.getParentFile(), "send").list().length > 0);
    }

    @Test
    public void menuDeviceInfoShowsTheModelSerialNumberEngineVersionAndLanguageOfThisDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        DesktopActivity desktop = desktop();
        chooseMenuEntry(desktop, "Device info");
        DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class, shadowOf(desktop).getNextStartedActivity()).setup().get();
        int[] views = {com.evdazo.android.agent.dev.R.id.device_model, com.evdazo.android.agent.dev.R.id.device_ssn,
                com.evdazo.android.agent.dev.R.id.engineVersion, com.evdazo.android.agent.dev.R.id.languageValue};
        List<String> shown = new ArrayList<String>();
        for (int view : views) {
            shown.add(((TextView) info.findViewById(view)).getText().toString());
        }
        assertEquals(List.of(Build.MODEL, NamedVariableProvider.buildSYS_ESN(info), MclEngineProxy.GetVersion(),
                Locale.getDefault().getDisplayLanguage()), shown);
    }

    @Test
    public void autologonSetByASetConfigurationStartsTheLoginApp() throws Exception {
        write(new File(FileUtils.getMclAppsDirectory(), "login/_.inf"), "[INFO]\r\nName=Login\r\nCode=LOGIN\r\n[APP_EXEC]\r\nAction=Run\r\n");
        write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini"), "[settings]\r\nLoginApplication=Login\r\n");
        assertEquals(ConfigurationAsyncTask.CONFIGURATION_RESULT.SUCCESS, new ConfigurationAsyncTask(null).doExecute(
                ConfigurationProgressDialog.makeConfigurationProgressModel("SET|DESKTOP.Autologon=Y")));
        Intent logon = shadowOf(desktop()).getNextStartedActivity();
        assertEquals("login", logon.getStringExtra("com.evdazo.mclapp.name"));
        assertEquals("ONAUTOLOGON", logon.getStringExtra("com.evdazo.mclapp.launchtype"));
    }

    @Test
    public void emptyAdminRightsAndAutologonParametersReadAsTheirDefaultsAndTheDesktopStarts() throws Exception {
        write(new File(FileUtils.getMclAppsDirectory(), "login/_.inf"), "[INFO]\r\nName=Login\r\nCode=LOGIN\r\n[APP_EXEC]\r\nAction=Run\r\n");
        write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini"), "[settings]\r\nLoginApplication=Login\r\n");
        // the engine keeps its parameters across tests: the values (or defaults, in the agent) are put back
        String adminRights = MclEngineProxy.GetParameterService().Get("DESKTOP.AdminRights", "Y");
        String autologon = MclEngineProxy.GetParameterService().Get("DESKTOP.Autologon", "N");
        MclEngineProxy.GetParameterService().Set("DESKTOP.AdminRights", "");
        MclEngineProxy.GetParameterService().Set("DESKTOP.Autologon", "");
        try {
            DesktopActivity desktop = desktop();
            assertEquals("Y", desktop.getAdminRightsParameter());
            assertEquals(List.of("Scanner", "Beta", "Alpha"), grid(desktop));
            // Autologon N: the login app is not started
            assertNull(shadowOf(desktop).getNextStartedActivity());
        } finally {
            MclEngineProxy.GetParameterService().Set("DESKTOP.AdminRights", adminRights);
            MclEngineProxy.GetParameterService().Set("DESKTOP.Autologon", autologon);
        }
    }

    @Test
    public void kioskHomeWithoutAnActivityPartFallsBackToTheLaunchersOwnHome() throws Exception {
        File ini = new File(FileUtils.getMclBaseDirectory(), "desktop.ini");
        write(ini, "[settings]\r\nKioskHome=com.example.home;\r\n");
        try {
            AppLauncherConfig.getConfig().reload(ini);
            assertEquals(new ComponentName(Const.getLauncherPackageName(), "com.evdazo.android.mcllauncher.LoadingAlias"),
                    MclAndroidApplication.getPreferredHomeKiosk());
        } finally {
            write(ini, "[settings]\r\n");
            AppLauncherConfig.getConfig().reload(ini);
        }
    }

    @Test
    public void startApplicationWhileTheDesktopRunsStartsTheApp() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.evdazo.android.engine.atid", ENGINE_ACTIVITY)); // the engine (runtime) is installed
        ActivityController<DesktopActivity> desktop = Robolectric.buildActivity(DesktopActivity.class).setup();
        idle();
        assertTrue(FtpServerHelper.getInstance().StartApplication("Beta"));
        desktop.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle();
        assertEquals("beta", shadowOf(desktop.get()).getNextStartedActivity().getStringExtra("com.evdazo.mclapp.name"));
    }
}
