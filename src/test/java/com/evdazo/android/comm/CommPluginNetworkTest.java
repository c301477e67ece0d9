package com.evdazo.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdazo.StandInEngine;
import com.evdazo.android.PluginTestHost;
import com.evdazo.android.common.util.PluginLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;

/**
 * The network functions of the comm plugin (CNA, CNC, CNX, CNH) as the engine calls them, against
 * an HTTP server and an FTP server on this machine that check what the client sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginTestHost.AgentApp.class)
public class CommPluginNetworkTest {

    private static final String MULTIPART = "--XB\r\nContent-Description: status\r\nMCL-DBStatus: 0;OK\r\n"
            + "MCL-DBRecordsAffected: 1\r\n\r\n\r\n--XB\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n"
            + "42|Widget\r\n--XB--\r\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer http;
    private String url;
    private volatile String uploaded;

    @Before
    public void setUp() throws IOException {
        StandInEngine.reset();
        // PluginLoader builds the plugins once (on the first host); each call registers their functions
        PluginLoader.performRegistration(new PluginTestHost("CommTest"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        StandInEngine.call("CNA W SRV \"" + url + "\"");
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    /** Answers per the endpoint spec; a request that lacks what the spec asks for gets 400. */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = read(ex.getRequestBody());
        if (ex.getRequestHeaders().getFirst("MCL-DeviceName") == null) {
            answer(ex, 400, "no device name");
        } else if (method.equals("HEAD") && path.equals("/")) {
            uploaded = "HEAD " + ex.getRequestHeaders().getFirst("Connection");
            answer(ex, 200, null);
        } else if (method.equals("POST") && path.equals("/file/in/up.txt")) {
            boolean ok = "True".equals(ex.getRequestHeaders().getFirst("Post-Always"))
                    && String.valueOf(body.length).equals(ex.getRequestHeaders().getFirst("File-Size"));
            uploaded = new String(body, StandardCharsets.UTF_8);
            answer(ex, ok ? 201 : 400, null);
        } else if (method.equals("GET") && path.equals("/file/out/down.txt")) {
            ex.getResponseHeaders().add("File-Size", "9");
            answer(ex, 200, "from host");
        } else if (method.equals("GET") && path.equals("/host/time")) {
            answer(ex, 200, "24/12/2024 10:30:00.000 UTC");
        } else if (method.equals("POST") && path.equals("/database/freeSQL/")) {
            boolean ok = "orders".equals(ex.getRequestHeaders().getFirst("MCL-source"))
                    && "SELECT id, name FROM t".equals(ex.getRequestHeaders().getFirst("MCL-SQLCommand"));
            ex.getResponseHeaders().add("Content-Type", "multipart/mixed; boundary=XB");
            answer(ex, ok ? 200 : 400, MULTIPART);
        } else if (method.equals("GET") && path.equals("/cnh")) {
            boolean ok = "abc".equals(ex.getRequestHeaders().getFirst("X-Token"));
            ex.getResponseHeaders().add("X-Reply", "yes");
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            ex.sendResponseHeaders(ok ? 202 : 400, 0);
            try (OutputStream out = new GZIPOutputStream(ex.getResponseBody())) {
                out.write("hello there".getBytes(StandardCharsets.UTF_8));
            }
        } else if (method.equals("POST") && path.equals("/cnh")) {
            boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
            uploaded = gzip ? new String(read(new GZIPInputStream(new java.io.ByteArrayInputStream(body))), StandardCharsets.UTF_8) : null;
            ex.getResponseHeaders().add("Content-Type", "multipart/mixed; boundary=XB");
            answer(ex, gzip ? 200 : 400, MULTIPART);
        } else {
            answer(ex, 404, null);
        }
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void assertNoError() {
        assertEquals(StandInEngine.lastErrorText(), 0, StandInEngine.lastErrorCode());
    }

    @Test
    public void cnaSetsThenReadsAnAliasThatCncConnectsTo() {
        StandInEngine.call("CNA R SRV $address");
        assertEquals(url, StandInEngine.var("address"));

        StandInEngine.call("CNC SRV");
        assertNoError();
        assertEquals("HEAD Keep-Alive", uploaded);
    }

    @Test
    public void cnxFileSendAndReceiveOverHttp() throws IOException {
        File local = tmp.newFile("up.txt");
        Files.write(local.toPath(), "line 1\r\nline 2\r\n".getBytes(StandardCharsets.UTF_8));
        StandInEngine.call("CNX SRV FILE SEND \"in/up.txt\" \"" + local.getAbsolutePath() + "\"");
        assertNoError();
        assertEquals("line 1\r\nline 2\r\n", uploaded);

        File received = new File(tmp.getRoot(), "got/down.txt");
        StandInEngine.call("CNX SRV FILE RECEIVE \"out/down.txt\" \"" + received.getAbsolutePath() + "\"");
        assertNoError();
        assertEquals("from host", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cnxFileSendOverFtpReceiveIsNotAnFtpMethod() throws Exception {
        File home = tmp.newFolder("ftp");
        FtpServer ftp = startFtp(home);
        try {
            File local = tmp.newFile("report.csv");
            Files.write(local.toPath(), "a;b\r\n1;2\r\n".getBytes(StandardCharsets.UTF_8));

            StandInEngine.call("CNX FTPSRV FILE SEND \"in/report.csv\" \"" + local.getAbsolutePath() + "\"");
            assertNoError();
            assertEquals("a;b\r\n1;2\r\n", new String(Files.readAllBytes(new File(home, "in/report.csv").toPath()), StandardCharsets.UTF_8));

            StandInEngine.call("CNX FTPSRV FILE RECEIVE \"in/report.csv\" \"" + new File(tmp.getRoot(), "back.csv") + "\"");
            assertEquals(1, StandInEngine.lastErrorCode());
            assertTrue(StandInEngine.lastErrorText(), StandInEngine.lastErrorText().startsWith("RECEIVE with client"));
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void cnxFtpBareNameSendBinaryAppendAndRappendKeepTheBytesAndCloseTheirConnections() throws Exception {
        File home = tmp.newFolder("ftp");
        DefaultFtpServer ftp = startFtp(home);
        try {
            File local = tmp.newFile("plain.csv");
            Files.write(local.toPath(), "x;y".getBytes(StandardCharsets.UTF_8));
            StandInEngine.call("CNX FTPSRV FILE SEND \"plain.csv\" \"" + local.getAbsolutePath() + "\"");
            assertEquals("x;y", new String(Files.readAllBytes(new File(home, "plain.csv").toPath()), StandardCharsets.UTF_8));

            byte[] binary = {'a', '\n', 'b', '\r', '\n', 0, (byte) 0xFF, '\r'};
            File part = tmp.newFile("part.bin");
            Files.write(part.toPath(), binary);
            StandInEngine.call("CNX FTPSRV FILE APPEND \"data.bin\" \"" + part.getAbsolutePath() + "\"");
            StandInEngine.call("CNX FTPSRV FILE RAPPEND \"copy.bin\" \"data.bin\"");
            assertNoError();
            assertTrue(java.util.Arrays.equals(binary, Files.readAllBytes(new File(home, "data.bin").toPath())));
            assertTrue(java.util.Arrays.equals(binary, Files.readAllBytes(new File(home, "copy.bin").toPath())));
            for (int i = 0; i < 100 && ftp.getServerContext().getFtpStatistics().getCurrentConnectionNumber() > 0; i++) {
                Thread.sleep(10);
            }
            assertEquals(0, ftp.getServerContext().getFtpStatistics().getCurrentConnectionNumber());
        } finally {
            ftp.stop();
        }
    }

    /** An FTP server on 127.0.0.1:21 (the port CommClientFtp connects to) and the FTPSRV service for it. */
    private DefaultFtpServer startFtp(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("mcl");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        DefaultFtpServer ftp = (DefaultFtpServer) factory.createServer();
        ftp.start();
        CommPlugin.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("mcl", "secret"));
        StandInEngine.call("CNA W FTPSRV \"ftp://127.0.0.1\"");
        return ftp;
    }

    @Test
    public void cnxHostGetTime() {
        StandInEngine.call("CNX SRV HOST GET_TIME \"\" $time");
        assertNoError();
        assertEquals("24/12/2024 10:30:00.000 UTC", StandInEngine.var("time"));
    }

    @Test
    public void cnxDatabaseCommandFillsTheResultVariables() {
        StandInEngine.call("CNX SRV DATABASE COMMAND orders \"SELECT id, name FROM t\" \"\" \"\" \"#1\" $id \"#2\" $name");
        assertNoError();
        assertEquals("42", StandInEngine.var("id"));
        assertEquals("Widget", StandInEngine.var("name"));
    }

    @Test
    public void cnxBridgeStoresTheMultipartResponseFilesInTheDirectoryOfItsSTriple() throws IOException {
        http.createContext("/app/callJson", ex -> {
            read(ex.getRequestBody());
            ex.getResponseHeaders().add("Content-Type", "multipart/mixed; boundary=XB");
            answer(ex, 200, "--XB\r\nContent-Disposition: attachment; filename=\"a.csv\"\r\n"
                    + "Content-Description: orders\r\n\r\n1;2\r\n--XB--\r\n");
        });
        File dir = new File(tmp.getRoot(), "bridge");
        StandInEngine.call("CNX SRV BRIDGE callJson app J S $files \"" + dir.getAbsolutePath() + "\"");
        assertNoError();
        assertEquals("a.csv,orders;", StandInEngine.var("files"));
        assertEquals("1;2", new String(Files.readAllBytes(new File(dir, "a.csv").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cnxQueueSendWithAPinTimeoutAsksForTheSystemWaitClassAndSendsUtf8Text() {
        http.createContext("/queue/inbox", ex -> {
            read(ex.getRequestBody());
            uploaded = ex.getRequestHeaders().getFirst("Queue-WaitClass") + "|" + ex.getRequestHeaders().getFirst("Content-Type");
            ex.getResponseHeaders().add("Queue-Ticket", "T1");
            answer(ex, 200, null);
        });
        StandInEngine.call("PIN 2000 OnTimeout");
        StandInEngine.call("CNX SRV QUEUE SEND inbox $ticket \"\" hello");
        assertNoError();
        assertEquals("T1", StandInEngine.var("ticket"));
        assertEquals("system|text/plain; charset=UTF-8", uploaded);
    }

    @Test
    public void cnhGetSendsHeadersAndReturnsStatusHeadersAndBody() {
        StandInEngine.setVar("headers", "X-Token: abc\rAccept: text/plain");
        StandInEngine.call("CNH \"<SRV>/cnh\" GET \"\" $headers \"\" \"\" $code $responseHeaders V $body");
        assertNoError();
        assertEquals("202", StandInEngine.var("code"));
        String responseHeaders = StandInEngine.var("responseHeaders");
        // the JDK server writes header names as "X-reply"
        assertTrue(responseHeaders, responseHeaders.startsWith("HTTP/1.1 202 ") && responseHeaders.toLowerCase().contains("\r\nx-reply: yes\r\n"));
        assertEquals("hello there", StandInEngine.var("body"));
    }

    @Test
    public void cnhPostsAGzipBodyAndStoresTheMultipartResponse() throws IOException {
        File out = new File(tmp.getRoot(), "resp/answer.txt");
        StandInEngine.setVar("headers", "Content-Encoding: gzip");
        StandInEngine.call("CNH \"<SRV>/cnh\" POST \"text/plain\" $headers S \"order 17 shipped\" $code \"\" F \"" + out.getAbsolutePath() + "\"");
        assertNoError();
        assertEquals("order 17 shipped", uploaded);
        assertEquals("200", StandInEngine.var("code"));
        assertEquals(MULTIPART, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void httpErrorStatusAndUnreachableHostSetScriptErrors() throws IOException {
        StandInEngine.call("CNX SRV FILE RECEIVE \"out/missing.txt\" \"" + new File(tmp.getRoot(), "missing.txt") + "\"");
        assertEquals(41, StandInEngine.lastErrorCode());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        StandInEngine.call("CNH \"http://127.0.0.1:" + closedPort + "/x\" GET \"\" \"\" \"\" \"\" $code");
        assertEquals(1, StandInEngine.lastErrorCode());
        assertTrue(StandInEngine.lastErrorText(), StandInEngine.lastErrorText().contains("Error while connecting to http://127.0.0.1:" + closedPort));
    }
}
