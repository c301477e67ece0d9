package com.evdazo.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.evdazo.IMclEventCallback;
import com.evdazo.IMclIoTriggerListener;
import com.evdazo.IMclIoTriggerProvider;
import com.evdazo.MclEMPOutboundMessagingClient;
import com.evdazo.MclEMPOutboundMessagingQueuedDriver;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclRawData;
import com.evdazo.MclVariantVectorMutable;
import com.evdazo.StandInEngine;
import com.evdazo.android.PluginTestHost;
import com.evdazo.android.agent.BackgroundEngineService;
import com.evdazo.android.agent.IBackgroundEngine;
import com.evdazo.android.common.util.PluginLoader;
import com.evdazo.android.common.util.SharedMemoryManager;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.engine.dto.IAppStatus;
import com.evdazo.intent.Const;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Messaging io triggers (EMPMSG) and the engine's messaging client against a messaging server on
 * this machine that queues messages per topic (send) and answers the long poll (receive); shared
 * variables between the engine and the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginTestHost.AgentApp.class)
public class MessagingTriggerTest {

    /** A message as the server keeps it: the headers it answers with, then the body. */
    static final class Message {
        /**
         * Flat name/value pairs in post() order: index 7 holds the ack id and index 9 the user
         * tags, and receive() reads them by those positions.
         */
        final String[] headers;
        final byte[] body;

        Message(byte[] body, String... headers) {
            this.headers = headers;
            this.body = body;
        }
    }

    private HttpServer http;
    private int nextId;
    /**
     * Shared between the test thread and the server's handler threads, hence the concurrent map;
     * each deque is guarded by its own monitor.
     */
    private final Map<String, Deque<Message>> topics = new ConcurrentHashMap<>();
    /** The MCL-MsgAckId of each poll per topic ("" for none). */
    private final Map<String, BlockingQueue<String>> polls = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws IOException {
        // Each test starts with a reset engine and newly registered plugins. Both the messaging
        // and the EMP URL point at this server, and "X-Api:k1" is a name:value header that send()
        // checks.
        StandInEngine.reset();
        PluginLoader.performRegistration(new PluginTestHost("MessagingTest"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/send", this::send);
        http.createContext("/receive", this::receive);
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        StandInEngine.setVar("ADM_URL_MSG", url);
        StandInEngine.setVar("ADM_URL_EMP", url);
        StandInEngine.setVar("APP_INFO_CODE", "APP1");
        StandInEngine.setVar("ADM_API_HEADER", "X-Api:k1");
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    private Deque<Message> topic(String name) {
        // putIfAbsent followed by get makes every thread see the same deque for a topic, even when
        // two threads create it at once.
        topics.putIfAbsent(name, new ArrayDeque<Message>());
        return topics.get(name);
    }

    private BlockingQueue<String> polls(String topic) {
        polls.putIfAbsent(topic, new LinkedBlockingQueue<String>());
        return polls.get(topic);
    }

    /** Queues the message under its topic with a new ack id. */
    private void post(String topic, String user, String tags, byte[] body) {
        Deque<Message> queue = topic(topic);
        synchronized (queue) {
            queue.add(new Message(body, "MCL-MsgTopic", topic, "MCL-UsrId", user, "MCL-MsgDtm", "20240102030405",
                    "MCL-MsgAckId", "ack" + (++nextId), "MCL-MsgUTags", tags));
            queue.notifyAll();
        }
    }

    private void send(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        byte[] body = ex.getRequestBody().readAllBytes();
        // A message is accepted only as a POST with a message id, a timestamp, app id APP1 and the
        // API key k1; otherwise it gets 400 and nothing is queued.
        boolean ok = "POST".equals(ex.getRequestMethod()) && h.getFirst("MCL-MsgId") != null && h.getFirst("MCL-MsgDtm") != null
                && "APP1".equals(h.getFirst("MCL-AppId")) && "k1".equals(h.getFirst("X-Api"));
        if (ok) {
            post(h.getFirst("MCL-MsgTopic"), h.getFirst("MCL-UsrId"), h.getFirst("MCL-MsgUTags"), body);
        }
        ex.sendResponseHeaders(ok ? 201 : 400, -1);
        ex.close();
    }

    /** Drops the message acknowledged, then answers the first one queued, or 204 after a short hold. */
    private void receive(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        String ack = h.getFirst("MCL-MsgAckId");
        // The poll is logged before any waiting, so the test sees it even when the answer is 204.
        polls(h.getFirst("MCL-MsgTopic")).add(ack == null ? "" : ack);
        Deque<Message> queue = topic(h.getFirst("MCL-MsgTopic"));
        Message message;
        synchronized (queue) {
            if (ack != null && !queue.isEmpty() && ack.equals(queue.peek().headers[7])) {
                queue.poll();
            }
            if (queue.isEmpty()) {
                try {
                    queue.wait(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            message = queue.peek();
        }
        if (message == null) {
            ex.sendResponseHeaders(204, -1);
        } else {
            for (int i = 0; i < message.headers.length; i += 2) {
                if (message.headers[i + 1] != null) ex.getResponseHeaders().add(message.headers[i], message.headers[i + 1]);
            }
            ex.sendResponseHeaders(200, message.body.length);
            ex.getResponseBody().write(message.body);
        }
        ex.close();
    }

    /**
     * NO_WRAP keeps the Base64 on one line, as one header value needs.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void postedMessageReachesTheEngineAsIoTriggerThenIsAcknowledged() throws Exception {
        // The tags are sent as Base64 of "red\rblue", and the event data then carries them split
        // at positions 7 and 8 and whole at the end.
        post("orders", "bob", base64("red\rblue"), "hello".getBytes(StandardCharsets.UTF_8));
        StandInEngine.IoTriggerWait wait = StandInEngine.waitIoTrigger("EMPMSG:orders", true);
        try {
            StandInEngine.IoEvent event = wait.next(10000);
            assertEquals("EMPMSG:orders", event.name);
            // The data holds the topic, user, timestamp and ack id first; the body "hello" is
            // second to last, and unused positions are null.
            assertEquals(Arrays.asList("orders", "bob", "20240102030405", "ack1", null, null, null, "red", "blue",
                    null, null, null, null, null, null, null, null, "hello", "red\rblue"), event.data);
            // the poll after the delivery acknowledges it, and the server drops it
            assertEquals("", polls("orders").poll(10, TimeUnit.SECONDS));
            assertEquals("ack1", polls("orders").poll(10, TimeUnit.SECONDS));
        } finally {
            assertTrue(wait.stop());
        }
        // the listener stops polling: at most the request in flight still arrives
        polls("orders").clear();
        Thread.sleep(2500);
        assertTrue(polls("orders").size() <= 1);
    }

    @Test
    public void cancelledDeliveryIsNotAcknowledged() throws Exception {
        post("alerts", "ann", null, "fire".getBytes(StandardCharsets.UTF_8));
        StandInEngine.IoTriggerWait wait = StandInEngine.waitIoTrigger("EMPMSG:alerts", false);
        try {
            // Both polls carry no ack id, so the message stays queued while the wait counts at
            // least one cancellation and has no event to give.
            assertEquals("", polls("alerts").poll(10, TimeUnit.SECONDS));
            assertEquals("", polls("alerts").poll(10, TimeUnit.SECONDS));
            assertTrue(wait.cancelled() >= 1);
            assertNull(wait.next(0));
            assertEquals(1, topic("alerts").size());
        } finally {
            wait.stop();
        }
    }

    @Test
    public void refusedMessageIsNotAcknowledged() throws Exception {
        post("jobs", "cid", null, "pick".getBytes(StandardCharsets.UTF_8));
        // The provider is taken from StandInEngine's private static map, so a listener can be
        // registered directly without the engine's wait.
        Map<String, IMclIoTriggerProvider> providers = ReflectionHelpers.getStaticField(StandInEngine.class, "ioTriggerProviders");
        IMclIoTriggerProvider provider = providers.get("EMPMSG");
        IMclIoTriggerListener refusing = new IMclIoTriggerListener() {
            @Override
            public boolean OnIoTrigger(String name, MclVariantVectorMutable data, IMclEventCallback callback) {
                return false;
            }

            @Override
            public boolean areSame(IMclIoTriggerListener other) {
                // Identity comparison lets StopListener find this same listener object.
                return other == this;
            }
        };
        assertTrue(provider.Setup(1, "jobs", "") && provider.StartListener("jobs", refusing));
        try {
            assertEquals("", polls("jobs").poll(10, TimeUnit.SECONDS));
            // the poll after the refusal does not acknowledge the message, so the server keeps it
            assertEquals("", polls("jobs").poll(10, TimeUnit.SECONDS));
            assertEquals(1, topic("jobs").size());
        } finally {
            provider.StopListener(refusing);
        }
    }

    @Test
    public void outboundClientSendsTextWithItsHeadersAndNothingWithoutAMessage() throws Exception {
        // the engine builds the client (its constructor is private) and calls Send
        Constructor<MclEMPOutboundMessagingClient> build = MclEMPOutboundMessagingClient.class.getDeclaredConstructor(long.class);
        build.setAccessible(true);
        MclEMPOutboundMessagingClient client = build.newInstance(0L);
        Method send = MclEMPOutboundMessagingClient.class.getDeclaredMethod("Send", MclEnvironment.class, String.class,
                String.class, MclRawData.class, String.class);
        send.setAccessible(true);

        // "héllo" is sent as UTF-8 bytes, and the tags "g1\rg2" arrive Base64 encoded in
        // MCL-MsgUTags, which is headers[9].
        assertEquals(true, send.invoke(client, null, "news", "g1\rg2", null, "héllo"));
        Message sent = topic("news").peek();
        assertEquals(base64("g1\rg2"), sent.headers[9]);
        assertArrayEquals("héllo".getBytes(StandardCharsets.UTF_8), sent.body);

        // With no message text, Send returns false and posts nothing, so the topic still holds
        // only the first message.
        assertEquals(false, send.invoke(client, null, "news", null, null, null));
        assertEquals(1, topic("news").size());
    }

    @Test
    public void queuedDriverPostsEachQueuedMessageWithItsBody() throws Exception {
        // Each ';'-separated descriptor names the topic stock, which is where the server queues
        // the bodies.
        StandInEngine.enqueue("OUTBOX", "first", "T;stock;20240102030405;m1");
        StandInEngine.enqueue("OUTBOX", "second", "T;stock;20240102030405;m2");
        // the engine gives the driver its queue, then starts it
        MclEMPOutboundMessagingQueuedDriver driver = new MclEMPOutboundMessagingQueuedDriver(0L);
        Field queue = MclEMPOutboundMessagingQueuedDriver.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // The private queue field is set before Start is called, because the engine gives the
        // driver its queue before it starts it.
        queue.set(driver, MclEngineProxy.GetMessageQueueService().GetQueue("OUTBOX"));
        Method start = MclEMPOutboundMessagingQueuedDriver.class.getDeclaredMethod("Start");
        start.setAccessible(true);
        start.invoke(driver);
        Field thread = MclEMPOutboundMessagingQueuedDriver.class.getDeclaredField("sendingThread");
        thread.setAccessible(true);
        Thread sender = (Thread) thread.get(driver);
        try {
            // Waits up to 10 s, 100 rounds of 100 ms, for both posts. The messages come out in the
            // order they were enqueued.
            for (int i = 0; i < 100 && topic("stock").size() < 2; i++) {
                Thread.sleep(100);
            }
            assertEquals("first", new String(topic("stock").poll().body, StandardCharsets.UTF_8));
            assertEquals("second", new String(topic("stock").poll().body, StandardCharsets.UTF_8));
        } finally {
            sender.interrupt();  // it waits for the next message
        }
    }

    /** The engine app's launcher service, the receiver of what the agent side broadcasts. */
    static class Launcher extends IAppLauncher.Stub {
        final BlockingQueue<String> written = new LinkedBlockingQueue<>();

        @Override public void writeSharedVariable(long id, String value) { written.add(id + "=" + value); }
        @Override public String getCurrentApp() { return null; }
        @Override public void getStatus(String appPackageName, IAppStatus status) { }
        @Override public boolean isAppLauncherUIStarted() { return false; }
        @Override public String getInfo(String key) { return null; }
        @Override public void killApp() { }
    }

    @Test
    public void sharedVariableReachesTheEngineThroughTheBinderAndTheOtherSideThroughTheManager() throws Exception {
        // The engine service's binder, wrapped by asInterface, must hand the write to the engine's
        // shared variable 7.
        IBackgroundEngine engine = IBackgroundEngine.Stub.asInterface(
                Robolectric.buildService(BackgroundEngineService.class).get().onBind(new Intent()));
        engine.writeSharedVariable(7, "from app");
        assertEquals("from app", StandInEngine.sharedVar(7));

        // a fresh process registers the manager with the engine (as the app start does)
        Field registered = SharedMemoryManager.class.getDeclaredField("isRegistred");
        registered.setAccessible(true);
        registered.set(SharedMemoryManager.getInstance(), false);
        SharedMemoryManager.init(RuntimeEnvironment.getApplication());
        Launcher launcher = new Launcher();
        // Binding to the engine package's AppLauncherService now yields this stub, so writes from
        // the engine side land in its queue.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(Const.getEnginePackageName(), "com.evdazo.android.engine.AppLauncherService"), launcher);

        StandInEngine.writeSharedVar(3, "from engine");
        assertEquals("3=from engine", launcher.written.poll(5, TimeUnit.SECONDS));
    }
}
