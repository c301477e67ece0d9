/*
 * Robolectric tests of the staging screen, opened the way a user would: open the desktop's icon
 * context menu, click "Staging", and build StagingActivity from the intent that started. Before
 * each test the agent starts fresh with a sticky battery broadcast, and activities missing from
 * the manifest fail to start. After each test the account variable is emptied, leaving the device
 * unpaired. The pairing test answers the manual pairing request from a local HttpServer reached
 * through the JVM proxy properties. It checks both the request sent and the paired state that
 * follows.
 */
package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.agent.FreshAgentProcess;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.mcllauncher.configure.StagingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** The staging screen as the desktop menu opens it: manual pairing with a PIN, unpairing. */
@RunWith(RobolectricTestRunner.class)
public class StagingActivityTest {

    @Before
    public void startAgent() throws Exception {
        FreshAgentProcess.start();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // as on a device: an activity the manifest does not declare cannot start
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void unpair() {
        // An empty account means unpaired, as the unpair test's final check shows, so every test
        // starts and ends in that state.
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "");
    }

    /** Desktop menu, "Staging": the screen it starts. */
    private static ActivityController<StagingActivity> staging() {
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        // null stands in for the clicked icon. The menu is then read back as the latest
        // AlertDialog.
        desktop.showIconContextMenu(null);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        // The item is found by its shown text, not its position. If no item says Staging, nothing
        // is clicked and no started intent is found.
        for (int i = 0; i < items.getCount(); i++) {
            if ("Staging".equals(((TextView) items.getView(i, null, menu.getListView())).getText().toString())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // Idles so the start caused by the click reaches the shadow before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(desktop).getNextStartedActivity();
        return Robolectric.buildActivity(StagingActivity.class, intent).setup();
    }

    @Test
    public void manualPairingAppliesTheConfigurationTheStagingServerAnswers() throws Exception {
        Map<String, String> seen = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the URI and body. It always answers 200 with a JSON data field
        // holding a Base64 SET payload, which the screen applies as configuration.
        server.createContext("/", exchange -> {
            seen.put("uri", exchange.getRequestURI().toString());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("{\"data\":\"" + Base64.getEncoder().encodeToString("SET|Launcher.Name=staged".getBytes(StandardCharsets.UTF_8))
                    + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The host with its port is typed in as the domain. The request goes to the account code
        // prefixed to that domain, and the proxy properties send it to this server.
        String host = "127.0.0.1:" + server.getAddress().getPort();
        // the account's staging host (acme.<domain>) is reached through a proxy setting pointing at this machine
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            ActivityController<StagingActivity> screen = staging();
            StagingActivity staging = screen.get();
            // The device is unpaired at the start, so the unpairing part of the screen is hidden.
            assertEquals(View.GONE, staging.findViewById(R.id.unpairingUi).getVisibility());
            ((EditText) staging.findViewById(R.id.account_code)).setText("acme");
            ((EditText) staging.findViewById(R.id.account_domain)).setText(host);
            ((EditText) staging.findViewById(R.id.pinCodeText)).setText("1234 5678");
            staging.findViewById(R.id.manualPairing).performClick();

            LauncherBackgroundTest.await(() -> "staged".equals(MclEngineProxy.GetParameterService().Get("Launcher.Name", "")));
            assertEquals("http://acme." + host + "/md2/srv-staging/1/manualPairing", seen.get("uri"));
            // The PIN is typed with a space but must be sent as eight digits with the space
            // removed.
            assertTrue(seen.get("body"), seen.get("body").contains("\"pin\":\"12345678\""));
            // paired with that account at that host
            LauncherBackgroundTest.await(CloudUtils::isPaired);
            assertEquals("acme", MclEngineProxy.GetNamedVariable("ADM_ACCOUNT"));
            assertEquals("http://acme." + host, MclEngineProxy.GetNamedVariable("ADM_DOMAIN"));
            // The activity is rebuilt after pairing, so the test idles and reads it again through
            // the controller before checking which part is shown.
            shadowOf(Looper.getMainLooper()).idle();
            // the screen built again
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.unpairingUi).getVisibility());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void unpairOnAPairedDeviceClearsTheAccount() throws Exception {
        // Setting the account variable alone makes the screen show the paired state, with the
        // pairing part hidden.
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "acme");
        StagingActivity staging = staging().get();
        assertEquals(View.GONE, staging.findViewById(R.id.pairingUi).getVisibility());
        // This opens a confirmation dialog, and its positive button confirms the unpair.
        staging.findViewById(R.id.show_unpair_dialog_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The result of unpairing is not immediate, so the test polls before checking that the
        // account was emptied.
        LauncherBackgroundTest.await(() -> !CloudUtils.isPaired());
        assertEquals("", MclEngineProxy.GetNamedVariable("ADM_ACCOUNT"));
    }
}
