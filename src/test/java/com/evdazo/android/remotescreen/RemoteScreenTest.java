/*
 * Drives the remote screen through intents to RemoteScreenControlService under Robolectric and
 * checks it from outside: over HTTP to a local port in SERVER mode, and through a local HttpServer
 * that plays the broker in CLIENT mode. Each test starts from a fresh agent process, a desktop.ini
 * that holds the PIN, a sticky battery broadcast and a DesktopActivity that is already set up, and
 * the services are created through ServiceHost before any intent is sent. Network calls go through
 * client(), which runs them on a worker thread and keeps idling the main looper so the services
 * can answer. After every test an ACQUISITION_STOP is sent, so no server outlives its test.
 */
package com.evdazo.android.remotescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.agent.FreshAgentProcess;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.AppDesktopService;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.IRemoteControlService;
import com.evdazo.android.mcllauncher.RemoteScreenControlService;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The remote screen as a script starts it (ACQUISITION_START / ACQUISITION_STOP to
 * RemoteScreenControlService, SERVER mode) and a browser on 127.0.0.1 meets it; in CLIENT mode a broker does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteScreenTest {

    /**
     * Written into desktop.ini as ExitPassword and sent as the pin query parameter; as the tests
     * show, requests without it, or with another value, get 401.
     */
    private static final String PIN = "4321";
    /**
     * Read from a ServerSocket bound to port 0, which is closed before the service is asked to
     * bind that number.
     */
    private int port;
    private DesktopActivity desktop;

    /**
     * The battery broadcast is sticky and is sent before the activity is built, so a receiver
     * registered during setup gets it at once.
     */
    @Before
    public void startAgentAndDesktop() throws Exception {
        // Windows are placed by their gravity, as the device's window manager places them.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        FreshAgentProcess.start();
        File desktopIni = new File(FileUtils.getMclBaseDirectory(), "desktop.ini");
        // INI text with CRLF line endings under a [settings] section; the ExitPassword value is
        // the PIN the server later checks.
        Files.write(desktopIni.toPath(), ("[settings]\r\nExitPassword=" + PIN + "\r\n").getBytes(StandardCharsets.UTF_8));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        ServiceHost.create(RemoteScreenControlService.class, RemoteScreenLANServerService.class, AppDesktopService.class);
        // try-with-resources closes the probe socket right after its port is read, which frees the
        // port for the LAN server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
    }

    @After
    public void stopRemoteScreen() {
        // Sent even when a test already stopped the server, and ServiceHost.pump() runs inside
        // send(), so the stop is handled before the next test starts.
        send("com.evdazo.android.ACQUISITION_STOP");
        new File(FileUtils.getMclBaseDirectory(), "desktop.ini").delete();
        System.clearProperty("robolectric.windowManager.useRequestedSize");
    }

    /**
     * Builds the SERVER-mode intent that every test here uses, with a ratio of 100, control "Y",
     * the MCL acquisition mode and the chosen port. It returns the intent so a test can hand it to
     * onBind and isHealthy.
     */
    private Intent send(String action) {
        Intent intent = new Intent(action)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), RemoteScreenControlService.class))
                .putExtra("mode", "SERVER").putExtra("port", port).putExtra("acquisitionMode", "MCL")
                .putExtra("ratio", 100).putExtra("control", "Y");
        RuntimeEnvironment.getApplication().startService(intent);
        ServiceHost.pump();
        return intent;
    }

    /** Runs a client call off the main thread while the main looper runs, as on a device. */
    private static <T> T client(Callable<T> call) throws Exception {
        // The call runs on its own thread while the main looper is idled every 5 ms, because the
        // services answer on the main thread and a blocking call there would never return.
        // task.get() rethrows a failure wrapped in ExecutionException, which
        // acquisitionStopStopsTheServer relies on.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    /**
     * Returns {status code, content type, body bytes}. Paths starting with /control are sent as
     * POST and all others as GET. For codes of 400 and above the error stream is read instead,
     * because getInputStream throws for those; so get("/") without a PIN yields 401 and the error
     * body rather than an exception.
     */
    private Object[] get(String path) throws Exception {
        return client(() -> {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
            c.setRequestMethod(path.startsWith("/control") ? "POST" : "GET");
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            return new Object[] {code, c.getContentType(), IOUtils.toByteArray(in)};
        });
    }

    /**
     * Fetches one JPEG through /screen with the right PIN and decodes it; decodeByteArray gives
     * null if the bytes are not an image.
     */
    private Bitmap frame() throws Exception {
        byte[] jpeg = (byte[]) get("/screen?pin=" + PIN)[2];
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void acquisitionStartInServerModeBringsTheLanServerUpAndTheHealthCheckSaysSo() throws Exception {
        // The same intent both starts the server and goes to onBind, whose binder asInterface
        // wraps for the health check.
        Intent start = send("com.evdazo.android.ACQUISITION_START");

        IRemoteControlService control = IRemoteControlService.Stub.asInterface(
                ServiceHost.get(RemoteScreenControlService.class).onBind(start));
        assertTrue(control.isHealthy(start));
        assertTrue(RemoteScreenControlService.isServerModeRunning());
        // The port comes back as a string, so the int is turned into text before the comparison.
        assertEquals("" + port, RemoteScreenControlService.getRemoteScreenPort());
    }

    @Test
    public void clientWithoutThePinIsRefusedAndWithItGetsThePageAndAJpegOfTheScreen() throws Exception {
        send("com.evdazo.android.ACQUISITION_START");

        // Three refusals: no PIN at all, a wrong PIN, and a username parameter with no PIN.
        assertEquals(401, get("/")[0]);
        assertEquals(401, get("/screen?pin=1111")[0]);
        assertEquals(401, get("/screen?username=nobody")[0]);

        Object[] page = get("/?pin=" + PIN);
        assertEquals(200, page[0]);
        String html = new String((byte[]) page[2], StandardCharsets.UTF_8);
        // The page embeds the stream URL with a random parameter and the PIN, so the browser can
        // fetch the stream without asking again.
        assertTrue(html, html.contains("src=\"stream?random=") && html.contains("&pin=" + PIN + "\""));
        assertTrue(html.contains("scriptview.js"));

        Object[] screen = get("/screen?pin=" + PIN);
        assertEquals(200, screen[0]);
        assertEquals("image/jpeg", screen[1]);
        byte[] jpeg = (byte[]) screen[2];
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The frame must be exactly as large as the desktop's decor view, which shows that the
        // whole window is captured.
        View decor = desktop.getWindow().getDecorView();
        assertEquals(decor.getWidth(), frame.getWidth());
        assertEquals(decor.getHeight(), frame.getHeight());
    }

    @Test
    public void postedKeyEventReachesTheDesktopThroughTheEventInjector() throws Exception {
        send("com.evdazo.android.ACQUISITION_START");
        Bitmap before = frame();
        // The centre pixel is chosen because the menu dialog is centred over the desktop.
        int x = before.getWidth() / 2, y = before.getHeight() / 2;

        assertEquals(200, get("/control?pin=" + PIN + "&event=button:menu")[0]);
        // Idling the looper after the POST lets the injected key run on the main thread before the
        // test looks for the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        // The centred menu shows in the next frames the viewer gets.
        long end = System.currentTimeMillis() + 5000;
        // Frames are fetched again until the centre pixel changes or 5 s pass; if the pixel never
        // changes, the assertion below fails.
        Bitmap after = frame();
        while (after.getPixel(x, y) == before.getPixel(x, y) && System.currentTimeMillis() < end) {
            after = frame();
        }
        assertNotEquals(before.getPixel(x, y), after.getPixel(x, y));

        // Back closes the menu, so the dialog object found above must stop showing.
        assertEquals(200, get("/control?pin=" + PIN + "&event=button:back")[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void brokerReceivesTheSessionTokenWithEachFrame() throws Exception {
        ServiceHost.create(RemoteScreenBrokerClientService.class);
        BlockingQueue<String> authorizations = new LinkedBlockingQueue<>();
        HttpServer broker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The broker reads the whole upload before it answers 200 with no body (length -1). It
        // records the Authorization header as a string, which becomes "null" when the header is
        // absent.
        broker.createContext("/", exchange -> {
            IOUtils.toByteArray(exchange.getRequestBody());
            authorizations.add("" + exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        broker.start();
        // CLIENT mode sends no port. It names the broker's /upload URL and an auth value, which
        // must come back as a Bearer token.
        Intent start = new Intent("com.evdazo.android.ACQUISITION_START")
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), RemoteScreenControlService.class))
                .putExtra("mode", "CLIENT").putExtra("acquisitionMode", "MCL").putExtra("auth", "session-token")
                .putExtra("url", "http://127.0.0.1:" + broker.getAddress().getPort() + "/upload");
        try {
            RuntimeEnvironment.getApplication().startService(start);
            ServiceHost.pump();

            // Two polls expect two uploads, so the token is sent with each frame and not only with
            // the first. Each poll runs through client() so the looper keeps turning while it
            // waits up to 10 s, and a timeout returns null, which fails the check.
            assertEquals("Bearer session-token", client(() -> authorizations.poll(10, TimeUnit.SECONDS)));
            assertEquals("Bearer session-token", client(() -> authorizations.poll(10, TimeUnit.SECONDS)));
        } finally {
            // A copy of the start intent with only the action changed stops the same CLIENT
            // session, even when an assertion failed.
            RuntimeEnvironment.getApplication().startService(new Intent(start).setAction("com.evdazo.android.ACQUISITION_STOP"));
            ServiceHost.pump();
            broker.stop(0);
        }
    }

    @Test
    public void acquisitionStopStopsTheServer() throws Exception {
        send("com.evdazo.android.ACQUISITION_START");
        // /metadata answering 200 proves the server is up before the stop.
        assertEquals(200, get("/metadata?pin=" + PIN)[0]);

        send("com.evdazo.android.ACQUISITION_STOP");

        assertFalse(RemoteScreenControlService.isServerModeRunning());
        // After the stop the port must refuse connections; the ConnectException from the worker
        // thread arrives wrapped in ExecutionException.
        try {
            get("/metadata?pin=" + PIN);
            throw new AssertionError("server still answers");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof ConnectException);
        }
    }

    @Test
    public void remoteSessionVariableFollowsTheStreamObservers() throws Exception {
        send("com.evdazo.android.ACQUISITION_START");
        assertEquals("N", MclEngineProxy.GetNamedVariable("MCL_REMOTE_SESSION"));

        // Opens a raw HTTP/1.0 stream request and reads at most 128 bytes of the reply head, which
        // must announce multipart/x-mixed-replace. The socket is returned still open so the
        // observer stays connected.
        Socket observer = client(() -> {
            Socket s = new Socket("127.0.0.1", port);
            s.getOutputStream().write(("GET /stream?pin=" + PIN + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            byte[] head = new byte[128];
            int n = s.getInputStream().read(head);
            assertTrue(new String(head, 0, n, StandardCharsets.US_ASCII).contains("multipart/x-mixed-replace"));
            return s;
        });
        // Idling lets the main-thread work run, after which the engine variable MCL_REMOTE_SESSION
        // must read "Y" while a stream observer is connected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", MclEngineProxy.GetNamedVariable("MCL_REMOTE_SESSION"));

        observer.close();
        // After the socket closes, the variable is polled for up to 10 s, with the looper idled
        // every 20 ms, until it goes back to "N".
        long end = System.currentTimeMillis() + 10000;
        while (!"N".equals(MclEngineProxy.GetNamedVariable("MCL_REMOTE_SESSION")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("N", MclEngineProxy.GetNamedVariable("MCL_REMOTE_SESSION"));
    }
}
