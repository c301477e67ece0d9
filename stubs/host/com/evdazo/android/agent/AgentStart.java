/*
 * The start: runs the app in Robolectric as the device would, with the stand-in engine. The
 * Application from the manifest starts; once the storage is mounted its storage-ready callback
 * initialises the engine, the FTP user and the shared memory and starts the BackgroundEngineService; the service is created and its posted work run (admin script deployed,
 * plugins registered, project started); then the desktop (DesktopActivity, HOME) is set up and
 * drawn to target/screen.png. It prints the status notification and the functions the plugins
 * registered, then runs the script lines of the file named as its argument (or of standard input)
 * through the stand-in engine, printing after each line the $variables it names and the error
 * it set.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.evdazo.android.agent.AgentStart [-Dexec.args=lines.txt]
 */
package com.evdazo.android.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evdazo.StandInEngine;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.intent.Const;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentStart {

    public static void main(String[] args) throws Exception {
        // a system property, since the device runs in Robolectric's own class loader
        if (args.length > 0) {
            System.setProperty("agentstart.script", args[0]);
        }
        // the same Robolectric set-up as the tests' (pom.xml, surefire's argLine)
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // exec:java's class loader looks in its own jars first, so the SDK jar's javax.* would hide the
        // JDK's (XPath): the device runs from a loader that asks the JDK first, as the test runner's does
        ClassLoader loader = AgentStart.class.getClassLoader();
        if (loader instanceof java.net.URLClassLoader && System.getProperty("agentstart.loader") == null) {
            System.setProperty("agentstart.loader", "jdk-first");
            ClassLoader jdkFirst = new java.net.URLClassLoader(((java.net.URLClassLoader) loader).getURLs(),
                    ClassLoader.getPlatformClassLoader());
            Thread.currentThread().setContextClassLoader(jdkFirst);
            jdkFirst.loadClass(AgentStart.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {

        @Test
        public void run() throws Exception {
            BackgroundEngineApp app = (BackgroundEngineApp) RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            // Robolectric's device starts with its external storage removed, so onCreate left the
            // start to the storage-ready callback: the storage is mounted and that callback made
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            app.callbackSdCardReady();

            Robolectric.buildService(BackgroundEngineService.class).create().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }

            File adminScript = Const.getAdminScriptDirectory();
            System.out.println("Admin script deployed: " + adminScript + " " + Arrays.toString(adminScript.list()));

            // the device's sticky battery state, which the desktop and its toolbar read
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
            DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View screen = desktop.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Desktop drawn to target/screen.png");
            System.out.println("Functions registered: " + StandInEngine.functions());

            String scriptFile = System.getProperty("agentstart.script");
            InputStream in = scriptFile != null ? new FileInputStream(scriptFile) : System.in;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            Pattern variable = Pattern.compile("\\$(\\w+)");
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                StandInEngine.call(line);
                Matcher m = variable.matcher(line);
                while (m.find()) {
                    System.out.println("  $" + m.group(1) + " = " + StandInEngine.var(m.group(1)));
                }
                if (StandInEngine.lastErrorCode() != 0) {
                    System.out.println("  error " + StandInEngine.lastErrorCode() + ": " + StandInEngine.lastErrorText());
                }
                if (!StandInEngine.raised().isEmpty()) {
                    System.out.println("  raised " + StandInEngine.raised());
                }
            }
        }
    }
}
