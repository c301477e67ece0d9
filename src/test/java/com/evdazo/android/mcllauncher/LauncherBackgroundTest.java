/*
 * Robolectric tests that drive the launcher's background watchers from start to finish. Each test
 * starts a fresh agent with a sticky battery broadcast. It then drops a file where the running
 * code watches: a package, an encrypted configuration, loader.ini, a launcher or applications ini,
 * or an APK. Building or resuming DesktopActivity wakes the watchers, and await polls until the
 * file is consumed or its effect shows. Helpers write through a temporary name and an atomic move,
 * so a watcher never sees half a file. Network calls reach a local HttpServer through the JVM HTTP
 * proxy properties, which each test clears in finally.
 */
package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclReleasableVariant;
import com.evdazo.android.agent.BackgroundEngineApp;
import com.evdazo.android.agent.FreshAgentProcess;
import com.evdazo.android.agent.InstallReadyNotificationReceiverActivity;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.configure.ConfigurationAsyncTask;
import com.evdazo.android.mcllauncher.configure.ConfigurationUtils;
import com.evdazo.android.mcllauncher.events.AppLauncherEventManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class LauncherBackgroundTest {

    /**
     * Starts the agent fresh and posts a sticky battery broadcast at level 50 of scale 100.
     * Because it is sticky, receivers registered later, such as those of the activities the tests
     * build, still get a battery state. Every test calls this first.
     */
    private static void startService() throws Exception {
        FreshAgentProcess.start();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Idles the main looper until the condition holds (the observers work on their own threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds from now. The loop checks it before each idle, so a condition
        // that never holds fails the test with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs queued main-thread work such as posted results, and the 50 ms sleep
            // gives the background threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Returns null instead of throwing when the file is missing or unreadable, so await conditions
     * can compare with equals and need no exception handling. For example,
     * "v1".equals(read(script)) is simply false before the install.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the parent directories, writes the text to a sibling .part file, then renames it
     * over the target atomically. A watcher therefore sees either the old content or the whole new
     * content, never a partial write.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        File tmp = new File(f.getParentFile(), f.getName() + ".part");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Builds the smallest app description this code writes, with CRLF line ends: an [INFO] section
     * with name and code both set to the given name and version 1, and an [APP_EXEC] section whose
     * action is Run.
     */
    private static String inf(String name) {
        return "[INFO]\r\nName=" + name + "\r\nCode=" + name + "\r\nVersion=1\r\n[APP_EXEC]\r\nAction=Run\r\n";
    }

    /**
     * The zip holds the description, extended with a [PARAMETERS] path and a [COMPONENTS] list of
     * two entries. Each entry maps an archive file to its place under <apps>/name, and the script
     * is stored as main.mcl.
     */
    private static File pdk(File dir, String name, String script) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("_.inf"));
            out.write((inf(name) + "[PARAMETERS]\r\nPath=<apps>/" + name + "\r\n[COMPONENTS]\r\nTotal=2\r\n"
                    + "1=_.inf|<apps>/" + name + "/_.inf\r\n2=main.mcl|<apps>/" + name + "/main.mcl\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("main.mcl"));
            out.write(script.getBytes(StandardCharsets.UTF_8));
        }
        // The package file takes the lower-cased app name, so "Pdkapp" gives pdkapp.pdk. Its bytes
        // go to a fixed pdk.part first and are moved in atomically, so the watcher never picks up
        // a partial archive.
        File f = new File(dir, name.toLowerCase() + ".pdk");
        File tmp = new File(dir, "pdk.part");
        Files.write(tmp.toPath(), zip.toByteArray());
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return f;
    }

    /**
     * A package installs its script into the apps directory and is then consumed. While the app it
     * belongs to runs, a second package for that app stays in place and installs only after the
     * terminate broadcast.
     */
    @Test
    public void pdkInstallsIntoTheAppsDirAndWaitsWhileItsAppRuns() throws Exception {
        startService();
        ActivityController<DesktopActivity> desktop = Robolectric.buildActivity(DesktopActivity.class).setup();
        File installDir = FileUtils.getMCLInstallDirectory();
        File script = new File(new File(FileUtils.getMclAppsDirectory(), "Pdkapp"), "main.mcl");

        File first = pdk(installDir, "Pdkapp", "v1");
        desktop.pause().resume();  // the observer takes the packages found when it starts watching
        // Done when the script holds v1 and the package file is gone, which shows the install
        // consumed it.
        await(() -> "v1".equals(read(script)) && !first.exists());

        MclApplicationsManager apps = MclApplicationsManager.getInstance();
        // The manager's application list is rebuilt before starting the app, so startMclApp can
        // find the one just installed by name.
        apps.getAllExistingApplications(true);
        assertTrue(apps.startMclApp(desktop.get(), "Pdkapp"));
        File second = pdk(installDir, "Pdkapp", "v2");
        desktop.pause().resume();
        // A wait cannot poll for something that must not happen. So the test sleeps a fixed
        // second, idles once, and then checks that the second package is still there and the
        // script still says v1.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.exists());
        assertEquals("v1", read(script));

        // the app stops: the waiting package installs
        desktop.get().sendBroadcast(new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE"));
        await(() -> "v2".equals(read(script)) && !second.exists());
    }

    /** A configuration file as the code reads it: header, then the payload encrypted with its own key setup. */
    private static byte[] mcfg(String payload, String crcOverride) throws Exception {
        // Reads the private pass phrase constant and calls the private setupKey through
        // reflection, passing the phrase as the second argument and null for the other two. This
        // way the test encrypts with the same key the reader derives.
        Field phrase = ConfigurationUtils.class.getDeclaredField("PASS_PHRASE_V1");
        phrase.setAccessible(true);
        Method setupKey = ConfigurationUtils.class.getDeclaredMethod("setupKey", String.class, String.class, String.class);
        setupKey.setAccessible(true);
        SecretKey key = (SecretKey) setupKey.invoke(null, null, phrase.get(null), null);
        // A random 16-byte IV is made for each file and stored in front of the ciphertext. The
        // data is laid out as the IV followed by the AES/CBC/PKCS5 ciphertext.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] plain = payload.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = cipher.doFinal(plain);
        byte[] data = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, data, 0, 16);
        System.arraycopy(encrypted, 0, data, 16, encrypted.length);
        // The CRC32 covers the plain payload, not the encrypted bytes. It goes into the header as
        // lower-case hex without leading zeros. Passing crcOverride, as the bad-file test does
        // with "0", puts a checksum there that does not match.
        CRC32 crc = new CRC32();
        crc.update(plain);
        // The header ends with a bare carriage return. The IV and ciphertext follow it directly as
        // unwrapped Base64.
        String header = "{M$1|Y||" + (crcOverride != null ? crcOverride : Long.toHexString(crc.getValue())) + "|1}\r";
        return (header + Base64.encodeToString(data, Base64.NO_WRAP)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A good file's SET payload sets two parameters. A file whose header checksum does not match
     * its payload is still removed, but its setting never appears, which is checked through the
     * fallback value "none".
     */
    @Test
    public void mcfgFileIsAppliedAndABadOneIsDropped() throws Exception {
        startService();
        File dir = FileUtils.getMCLInstallDirectory();
        dir.mkdirs();
        File good = new File(dir, "a.mcfg");
        File bad = new File(dir, "b.mcfg");
        Files.write(good.toPath(), mcfg("SET|Launcher.Volume=7|Launcher.Name=front desk", null));
        Files.write(bad.toPath(), mcfg("SET|Launcher.Tampered=1", "0"));

        Robolectric.buildActivity(DesktopActivity.class).setup();  // resuming wakes the configuration observer
        // Both files disappear whether they are applied or rejected. Their absence therefore only
        // marks that the watcher has handled them, not that they succeeded.
        await(() -> !good.exists() && !bad.exists());
        assertEquals("7", MclEngineProxy.GetParameterService().Get("Launcher.Volume"));
        assertEquals("front desk", MclEngineProxy.GetParameterService().Get("Launcher.Name"));
        assertEquals("none", MclEngineProxy.GetParameterService().Get("Launcher.Tampered", "none"));
    }

    @Test
    public void mcfgFileWithAppStartsTheNamedApp() throws Exception {
        startService();
        write(new File(new File(FileUtils.getMclAppsDirectory(), "Alpha"), "_.inf"), inf("Alpha"));
        File cfg = new File(FileUtils.getMCLInstallDirectory(), "app.mcfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), mcfg("APP|Alpha", null));
        try {
            Robolectric.buildActivity(DesktopActivity.class).setup();
            await(() -> !cfg.exists());
            assertTrue(MclApplicationsManager.getInstance().isAppStarted("Alpha"));
        } finally {
            // Marks the app stopped in finally, so the shared manager instance does not carry a
            // started app into the next test.
            MclApplicationsManager.getInstance().markMclAppAsStopped();
        }
    }

    @Test
    public void mcfgFileWithCpfCopiesTheFile() throws Exception {
        startService();
        File source = new File(MclEngineProxy.GetFileLocation("<SYS>/source.txt"));
        write(source, "copied");
        File cfg = new File(FileUtils.getMCLInstallDirectory(), "cpf.mcfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), mcfg("CPF|<SYS>/source.txt|<SYS>/target.txt", null));

        Robolectric.buildActivity(DesktopActivity.class).setup();
        await(() -> !cfg.exists());
        assertEquals("copied", read(new File(MclEngineProxy.GetFileLocation("<SYS>/target.txt"))));
    }

    @Test
    public void loaderIniPairsWithTheStagingServerAndStoresTheCredentials() throws Exception {
        startService();
        Map<String, String> seen = new HashMap<>();
        // Port 0 lets the system pick a free port. The handler records the URI and body of the
        // latest request. It answers 403 when the URI contains "reject" and 200 otherwise, always
        // with the same small JSON body naming the account.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("uri", exchange.getRequestURI().toString());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int status = seen.get("uri").contains("reject") ? 403 : 200;
            byte[] answer = "{\"account\":\"acme\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // the staging host is reached through a proxy setting pointing at this machine
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        File loaderIni = new File(FileUtils.getMclBaseDirectory(), "loader.ini");
        try {
            assertEquals(ConfigurationAsyncTask.CONFIGURATION_RESULT.SERVER_REJECT, ConfigurationAsyncTask.doPairing14(
                    "http://acme.vendor.example/reject", "acme", null, null, 1, 2, null).configuration_result);
            // The rejected attempt must leave no pairing behind, or the later wait on isPaired
            // would pass without the watcher doing anything.
            assertFalse(CloudUtils.isPaired());

            // The registration section supplies the account, password, host, protocol, site and
            // group that the watcher sends to the staging server.
            write(loaderIni, "[REGISTRATION]\r\nAuthentication=Y\r\nAccount=acme\r\nAuthenticationPW=s3cret\r\n"
                    + "Address=acme.vendor.example\r\nProtocol=http\r\nSiteID=S1\r\nGroupName=G1\r\n");
            Robolectric.buildActivity(DesktopActivity.class).setup();  // starts the loader.ini watcher
            await(CloudUtils::isPaired);

            // The request goes through the proxy, so the recorded URI keeps the host from
            // loader.ini. The map is overwritten on every request, so these values come from the
            // later, successful call.
            assertEquals("http://acme.vendor.example/md2/srv-staging/3/stage?mode=0", seen.get("uri"));
            assertTrue(seen.get("body"), seen.get("body").contains("\"site_id\":\"S1\""));
            assertEquals("acme", MclEngineProxy.GetNamedVariable("ADM_ACCOUNT"));
            MclReleasableVariant stored = MclReleasableVariant.Create();
            // The credentials end up in the key chain under HTTP and the host, stored as a digest
            // entry built from the account and password.
            assertTrue(MclEngineProxy.GetKeyChainService().GetKey("HTTP", "acme.vendor.example", stored));
            assertEquals("digest:acme:s3cret", stored.GetAsIMclString());
        } finally {
            // Runs in finally so later tests in the same JVM neither route through the stopped
            // server nor start out paired.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            loaderIni.delete();
            MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "");
            server.stop(0);
        }
    }

    @Test
    public void powerEventStartsTheNamedApp() throws Exception {
        startService();
        write(new File(new File(FileUtils.getMclAppsDirectory(), "Charger"), "_.inf"), inf("Charger"));
        File ini = new File(FileUtils.getMclBaseDirectory(), "applauncher.ini");
        write(ini, "[EVENTS]\r\n1=plugged\r\n[EVENTS.plugged]\r\nType=ONPOWER\r\nAppName=Charger\r\n");
        try {
            await(() -> !AppLauncherConfig.getConfig().getEvents().isEmpty());  // hot reload of the launcher settings
            // After the reload, the events are reset and the app list is refreshed, so the manager
            // holds the new event and can find Charger.
            AppLauncherEventManager.getInstance().resetEvents(RuntimeEnvironment.getApplication());
            MclApplicationsManager.getInstance().getAllExistingApplications(true);
            DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
            // Clears activity starts made while the desktop was set up, so the next started
            // activity read below is the one the event caused.
            shadowOf(desktop).clearNextStartedActivities();

            desktop.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(desktop).getNextStartedActivity();
            assertEquals("Charger", started.getStringExtra("com.evdazo.mclapp.name"));
            assertEquals("ONPOWER", started.getStringExtra("com.evdazo.mclapp.launchtype"));

            // a timer alarm carries its event name as data: it reaches the manager too
            MclApplicationsManager.getInstance().markMclAppAsStopped();
            // The data is the appLauncherEvent scheme followed by the event key from [EVENTS],
            // here plugged.
            desktop.sendBroadcast(new Intent(AppLauncherEventManager.EVENT_ALARM_ACTION, Uri.parse("appLauncherEvent:plugged")));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Charger", shadowOf(desktop).getNextStartedActivity().getStringExtra("com.evdazo.mclapp.name"));
        } finally {
            ini.delete();
            MclApplicationsManager.getInstance().markMclAppAsStopped();
        }
    }

    @Test
    public void editedApplicationsIniChangesTheGrid() throws Exception {
        startService();
        write(new File(new File(FileUtils.getMclAppsDirectory(), "Alpha"), "_.inf"), inf("Alpha"));
        write(new File(new File(FileUtils.getMclAppsDirectory(), "Beta"), "_.inf"), inf("Beta"));
        File ini = new File(FileUtils.getMclAppsDirectory(), "applications.ini");
        write(ini, "[APPLICATIONS]\r\n1=Alpha\r\n2=Beta\r\n");
        try {
            DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
            GridView grid = desktop.findViewById(R.id.gridview);
            // The wait is for at least two tiles, not exactly two, since the grid may hold other
            // items besides Alpha and Beta. The count seen becomes the baseline.
            await(() -> grid.getAdapter().getCount() >= 2);
            int before = grid.getAdapter().getCount();

            // The rewrite drops Beta from the list and adds a lower-case [beta] section with
            // Type=Hidden. The grid must then end up exactly one tile smaller.
            write(ini, "[APPLICATIONS]\r\n1=Alpha\r\n[beta]\r\nType=Hidden\r\n");
            await(() -> grid.getAdapter().getCount() == before - 1);
        } finally {
            ini.delete();
        }
    }

    /** An APK as the package manager reads it, packaged by the build's own aapt. */
    private static File apk(File dir, String pkg, String version) throws Exception {
        // Writes a one-line manifest with the given package and version name into a temporary
        // directory. It then runs aapt against framework resources at a fixed system path, so aapt
        // must be on the PATH, and a non-zero exit fails the test.
        File work = Files.createTempDirectory("apk").toFile();
        File manifest = new File(work, "AndroidManifest.xml");
        write(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"1\" android:versionName=\"" + version + "\"><application android:label=\"" + pkg + "\"/></manifest>");
        File out = new File(work, pkg + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        // The built APK is moved into the target directory under its package name, replacing any
        // earlier file.
        File f = new File(dir, pkg + ".apk");
        Files.move(out.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    @Test
    public void installerScreenInstallsPendingApksOneByOneOwnApkLast() throws Exception {
        startService();
        File dir = BackgroundEngineApp.APK_INSTALL_DIR;
        dir.mkdirs();
        // The own APK carries the running application's package name, with version 99.0.
        File own = apk(dir, RuntimeEnvironment.getApplication().getPackageName(), "99.0");
        File other = apk(dir, "com.evdazo.android.other", "2.0");
        try {
            InstallReadyNotificationReceiverActivity installer =
                    Robolectric.buildActivity(InstallReadyNotificationReceiverActivity.class).setup().get();
            // Called directly, with null in place of a clicked view.
            installer.doInstall(null);
            Intent first = shadowOf(installer).getNextStartedActivityForResult().intent;
            assertEquals(other.getName(), new File(first.getData().getPath()).getName());

            // the system installed it: the file goes and the agent's own APK comes next
            PackageInfo installed = new PackageInfo();
            // The package is registered in the shadow package manager before RESULT_OK is
            // delivered, so the activity sees that version as installed. The test then expects
            // that APK file to be deleted.
            installed.packageName = "com.evdazo.android.other";
            installed.versionName = "2.0";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
            shadowOf(installer).receiveResult(first, Activity.RESULT_OK, null);
            assertFalse(other.exists());
            Intent second = shadowOf(installer).getNextStartedActivityForResult().intent;
            assertEquals(own.getName(), new File(second.getData().getPath()).getName());
        } finally {
            own.delete();
            other.delete();
        }
    }
}
