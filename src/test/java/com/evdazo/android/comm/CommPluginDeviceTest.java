/*
 * These tests call the comm plugin's device functions through StandInEngine.call with script
 * lines, and read results back from StandInEngine's variables, error code and error text. Before
 * each test the plugins are registered afresh on an agent service that holds a CommTest project. A
 * ServerSocket on a free loopback port acts as the device. Tests accept the plugin's connection on
 * it, then read or write that socket to check what was sent or to feed input. The static host
 * field gives a test access to the project the plugins were built on.
 */
package com.evdazo.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evdazo.StandInEngine;
import com.evdazo.android.PluginTestHost;
import com.evdazo.android.agent.BackgroundEngineService;
import com.evdazo.android.common.util.MclProjectContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The aux-device functions of the comm plugin (PCD, CDA, CDC, CDO, CDP, CDI, CDD), PIN and CMQ as
 * the engine calls them, against TCP peers on this machine and a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginTestHost.AgentApp.class)
public class CommPluginDeviceTest {

    /**
     * Holds the template and output files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static so that loadPluginsOn can record it and cmqForwardsQueueWithAck can reach the
     * message-queue driver through its project.
     */
    static BackgroundEngineService host;
    private ServerSocket server;

    /** As in a fresh process: PluginLoader builds the plugins on this host. */
    static void loadPluginsOn(BackgroundEngineService newHost) throws Exception {
        // The host is recorded before registration so it always matches the host the plugins were
        // built on.
        host = newHost;
        PluginTestHost.registerPluginsOn(newHost);
    }

    /** The plugins' context in the app: the agent's service, holding the project. */
    static BackgroundEngineService agentService() {
        // The service is only built, not created, so onCreate and the engine start do not run; the
        // project is set by hand instead.
        BackgroundEngineService service = Robolectric.buildService(BackgroundEngineService.class).get();
        service.setMclProjectContext(new MclProjectContext("CommTest", false));
        return service;
    }

    @Before
    public void setUp() throws Exception {
        loadPluginsOn(agentService());
        // Port 0 picks a free port, and a backlog of 5 lets the plugin connect before accept is
        // called.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // A null host resets the engine and plugin list without building plugins, so no
        // registration carries over into the next test.
        loadPluginsOn(null);
    }

    @Test
    public void socketAuxRoundTrip() throws Exception {
        File template = tmp.newFile("label.txt");
        // The template has a [NAME] tag, a backslash escape that becomes the A expected below, and
        // a CR LF line end.
        Files.write(template.toPath(), "Hi [NAME] \\41\r\n".getBytes(StandardCharsets.US_ASCII));

        // The device is first declared with port 1, so the address read back below proves that CDA
        // W replaced it.
        StandInEngine.call("PCD W PRN SOCKET \"127.0.0.1:1\"");
        StandInEngine.call("CDA W PRN \"127.0.0.1:" + server.getLocalPort() + "\"");
        StandInEngine.call("CDA R PRN $addr");
        assertEquals("127.0.0.1:" + server.getLocalPort(), StandInEngine.var("addr"));

        // CDC opens the connection to the server port, which is why accept below returns at once.
        StandInEngine.call("CDC PRN");
        assertEquals(0, StandInEngine.lastErrorCode());
        try (Socket peer = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.US_ASCII));
            // readLine stops at the LF, so the payload must end with a newline.
            StandInEngine.call("CDO PRN \"HELLO\n\"");
            assertEquals("HELLO", in.readLine());
            // template: tag substitution, a \XY escape, CR dropped and LF kept
            StandInEngine.call("CDP PRN \"" + template + "\" N Y N Y Y \"[\" \"]\" NAME Bob");
            assertEquals(0, StandInEngine.lastErrorCode());
            // The tag is substituted, the escape becomes A, and the CR is dropped, so readLine
            // sees a single line.
            assertEquals("Hi Bob A", in.readLine());

            OutputStream out = peer.getOutputStream();
            // <OLD> is flushed before CDF so there is pending input to discard; if it stayed, CDI
            // would return OLD instead of DATA.
            out.write("<OLD>".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            StandInEngine.call("CDF PRN");
            assertEquals(0, StandInEngine.lastErrorCode());
            out.write("noise<DATA>tail".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // CDI stores in $got the text between the < and > markers, skipping the noise before
            // the start marker.
            StandInEngine.call("CDI PRN $got \"<\" \">\"");
            assertEquals(0, StandInEngine.lastErrorCode());
            assertEquals("DATA", StandInEngine.var("got"));

            StandInEngine.call("CDD PRN");
            assertEquals(0, StandInEngine.lastErrorCode());
            // A read of -1 on the peer's stream shows that CDD closed the connection.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void cdpWithAMissingTemplateFileSetsAnError() throws Exception {
        StandInEngine.call("PCD W PRN SOCKET \"127.0.0.1:" + server.getLocalPort() + "\"");
        // The template file does not exist; four flags follow and there are no tag pairs.
        StandInEngine.call("CDP PRN \"" + new File(tmp.getRoot(), "missing.txt") + "\" N N N N");
        assertEquals(1, StandInEngine.lastErrorCode());
        assertEquals("Cannot read file", StandInEngine.lastErrorText());
    }

    @Test
    public void fileAuxAppendsWhatIsWritten() throws Exception {
        // The aux folder does not exist yet, so the first write has to create it.
        File out = new File(tmp.getRoot(), "aux/out.txt");
        StandInEngine.call("PCD W LOG FILE \"" + out + "\"");
        StandInEngine.call("CDO LOG \"one;\"");
        StandInEngine.call("CDO LOG \"two\"");
        // Disconnecting between writes must not lose output: the next CDO reopens the file and
        // appends to it.
        StandInEngine.call("CDD LOG");
        assertEquals(0, StandInEngine.lastErrorCode());
        StandInEngine.call("CDO LOG \"+three\"");
        // The three writes are appended with no separator between them.
        assertEquals("one;two+three", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void auxErrors() throws Exception {
        // No PCD declared NOPE, so CDO fails.
        StandInEngine.call("CDO NOPE \"x\"");
        assertEquals(1, StandInEngine.lastErrorCode());
        assertEquals("Unknown device", StandInEngine.lastErrorText());

        // BOGUS is not a device type, so the declaration fails with error 1.
        StandInEngine.call("PCD W PRN BOGUS \"x\"");
        assertEquals(1, StandInEngine.lastErrorCode());

        // a device whose peer is gone
        int port = server.getLocalPort();
        // After the server closes, the port has no listener, so the connection must fail.
        server.close();
        StandInEngine.call("PCD W PRN SOCKET \"127.0.0.1:" + port + "\"");
        StandInEngine.call("CDC PRN");
        assertEquals(1, StandInEngine.lastErrorCode());
        assertTrue(StandInEngine.lastErrorText(), StandInEngine.lastErrorText().startsWith("Fail to connect"));
        // A new server is opened so that tearDown still has one to close.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    /** PIN sets the timeout and its action; a silent device runs into it (OnPINTimeout). */
    @Test
    public void pinTimeoutOnSilentDevice() throws Exception {
        // Sets a 300 ms wait and the label OnTimeout as the action taken when it runs out.
        StandInEngine.call("PIN 300 OnTimeout");
        StandInEngine.call("PCD W SCN SOCKET \"127.0.0.1:" + server.getLocalPort() + "\"");
        StandInEngine.call("CDC SCN");
        try (Socket peer = server.accept()) {
            // The peer is closed only after the timeout action is recorded, or after ten seconds,
            // so a closed connection cannot end CDI early.
            Thread hangUp = new Thread(() -> {
                try {
                    long end = System.currentTimeMillis() + 10000;
                    while (StandInEngine.lastGoto() == null && System.currentTimeMillis() < end) {
                        Thread.sleep(20);
                    }
                    peer.close();
                } catch (Exception e) {
                    // the test fails on the assertions below
                }
            });
            hangUp.start();
            long start = System.currentTimeMillis();
            // The start marker is empty and the end marker is \r; the peer never sends anything,
            // so the read runs into the PIN timeout.
            StandInEngine.call("CDI SCN $got \"\" \"\\r\"");
            // lastGoto shows that the timeout action was taken; error code 1 is set as well.
            assertEquals("OnTimeout", StandInEngine.lastGoto());
            assertEquals(1, StandInEngine.lastErrorCode());
            // At least 300 ms passing shows the wait honoured the PIN value.
            assertTrue(System.currentTimeMillis() - start >= 300);
            // Joining lets the helper thread finish before the socket's try block ends.
            hangUp.join();
        }
    }

    /** CMQ forwards the queue to a TCP receiver: a message is resent until the ack comes, then removed. */
    @Test
    public void cmqForwardsQueueWithAck() throws Exception {
        // Two messages are queued before any driver exists; they must arrive in this order.
        StandInEngine.enqueue("OUTQ", "hello");
        StandInEngine.enqueue("OUTQ", "world");
        StandInEngine.call("CMQ START DRV");
        // START before SETUP fails, because no driver DRV is defined yet.
        assertEquals(1, StandInEngine.lastErrorCode());

        // SETUP defines driver DRV for queue OUTQ, with an ACK setting and a TCP target on the
        // server port; only after this can START succeed.
        StandInEngine.call("CMQ SETUP DRV \"UTF-8;2000;ACK\" \"T;3\" OUTQ \"\" \"TCP;RAW;;127.0.0.1:"
                + server.getLocalPort() + ";Y\" \"50;0;50;1000\"");
        StandInEngine.call("CMQ START DRV");
        assertEquals(0, StandInEngine.lastErrorCode());
        try (Socket peer = server.accept()) {
            peer.setSoTimeout(10000);
            // Each message is five bytes, so a five-byte frame holds exactly one message.
            byte[] frame = new byte[5];
            OutputStream out = peer.getOutputStream();
            readFully(peer, frame);
            assertEquals("hello", new String(frame, StandardCharsets.UTF_8));
            // NAK leaves hello in the queue, so the same frame arrives again.
            out.write("NAK".getBytes(StandardCharsets.UTF_8));
            readFully(peer, frame);
            assertEquals("hello", new String(frame, StandardCharsets.UTF_8));
            // ACK removes hello, so the next frame is world.
            out.write("ACK".getBytes(StandardCharsets.UTF_8));
            readFully(peer, frame);
            assertEquals("world", new String(frame, StandardCharsets.UTF_8));
            out.write("ACK".getBytes(StandardCharsets.UTF_8));
            // The sender thread is taken from the driver before STOP, so that its end can be
            // checked afterwards.
            Thread sender = host.getMclProjectContext().getMessageQueueRepository().getDriver("DRV").getThread();
            StandInEngine.call("CMQ STOP DRV");
            assertEquals(0, StandInEngine.lastErrorCode());
            // STOP has returned only after the sender thread ended, and the -1 below shows the
            // connection was closed too.
            assertTrue(!sender.isAlive());
            assertEquals(-1, peer.getInputStream().read());
        }
    }

    /**
     * TCP may split a frame, so reads repeat until the buffer is full; an end of stream fails the
     * test with "connection closed".
     */
    private static void readFully(Socket socket, byte[] buffer) throws Exception {
        int n = 0;
        while (n < buffer.length) {
            int r = socket.getInputStream().read(buffer, n, buffer.length - n);
            assertTrue("connection closed", r > 0);
            n += r;
        }
    }
}
