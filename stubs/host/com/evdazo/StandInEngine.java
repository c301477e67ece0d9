/*
 * Stand-in for the native script engine (the JNI library behind com.evdazo.MclEngineProxy and the
 * engine-owned peers such as MclEnvironment, MclFunctionParams, MclVariant, MclFileTable). The
 * engine itself can't be had here; under Robolectric the Shadow* classes beside this file run in
 * place of the natives and keep their state here, in plain Java:
 * - registries: script functions (RegisterFunction), named variables (getter/setter by name),
 *   IO-trigger providers, installation handlers and the other Register* objects;
 * - script variables, system variables, aliases and file locations (under the app's files dir,
 *   "<MCL>" = the MCL root handed to Initialize), parameters, key chain, message queues, file tables
 *   (a table is the file its alias names, one record a line, columns separated by tabs);
 * - what the last call did: SetError code and text, the Raise* calls, the last goto;
 * - IO triggers (waitIoTrigger: the engine's IMclIoTriggerListener for a waiting script) and shared
 *   variables (writeSharedVar: kept, then handed to the registered shared memory manager).
 * Every engine object handed to Java is a long peer mapped to its Java state in "peers".
 * The licence service grants nothing: every licence flag reads as absent.
 *
 * call("CNH GET \"http://127.0.0.1:8080/x\" $code") calls a registered function as the engine does:
 * handleXXX(MclEnvironment, MclFunctionParams, MclSyntaxError) with index 0 = the function name and
 * the arguments from 1 (double-quoted literals, bare words or numbers, $name script variables), on
 * the engine thread (a HandlerThread), and returns when the handler has returned.
 */
package com.evdazo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public final class StandInEngine {

    private StandInEngine() {}

    /** An object and one of its methods, as the engine keeps a registered callback. */
    static final class Callback {
        final Object target;
        final Method method;

        Callback(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        Object invoke(Object... args) {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A "$name" argument: a reference to a script variable. */
    static final class VarRef {
        final String name;

        VarRef(String name) {
            this.name = name;
        }
    }

    /** The value behind an MclVariant. */
    static final class Holder {
        volatile Object value;
    }

    /** A file table: the file its alias names, one record a line, columns separated by tabs. */
    static final class Table {
        final File file;
        final ReentrantLock lock = new ReentrantLock();
        final List<List<String>> records = new ArrayList<>();
        int current = -1;
        int refs = 0;

        Table(File file) {
            this.file = file;
        }
    }

    static final class Message {
        final byte[] data;
        final String[] attributes;

        Message(byte[] data, String[] attributes) {
            this.data = data;
            this.attributes = attributes;
        }
    }

    // ---- peers
    private static final AtomicLong nextPeer = new AtomicLong(1);
    private static final Map<Long, Object> peers = new ConcurrentHashMap<>();
    private static final Map<String, Long> services = new ConcurrentHashMap<>();

    // ---- registries
    static final Map<String, Callback> functions = new ConcurrentHashMap<>();
    static final Map<String, Callback[]> namedVariables = new ConcurrentHashMap<>();
    static final Map<String, IMclIoTriggerProvider> ioTriggerProviders = new ConcurrentHashMap<>();
    static final Map<String, Callback> installationHandlers = new ConcurrentHashMap<>();
    static final Map<String, Object> registered = new ConcurrentHashMap<>();

    // ---- engine state
    static final Map<String, Object> variables = new ConcurrentHashMap<>();
    static final Map<Long, String> systemVariables = new ConcurrentHashMap<>();
    static final Map<Long, String> sharedVariables = new ConcurrentHashMap<>();
    static final Map<String, String> aliases = new ConcurrentHashMap<>();
    static final Map<String, String> parameters = new ConcurrentHashMap<>();
    static final Map<String, String> setParameters = new ConcurrentHashMap<>();
    static final List<String> parameterFiles = new CopyOnWriteArrayList<>();
    static final Map<String, Object> keyChain = new ConcurrentHashMap<>();
    static final Map<String, LinkedBlockingDeque<Message>> queues = new ConcurrentHashMap<>();
    static final Map<String, Table> tables = new ConcurrentHashMap<>();
    static final AtomicLong stopRequests = new AtomicLong();
    static final Set<IMclAbortable> abortables = Collections.newSetFromMap(new ConcurrentHashMap<IMclAbortable, Boolean>());
    static volatile String mclRoot;
    static volatile String projectDir;
    static volatile boolean initialized;
    static volatile long pinTimeout;
    static volatile String pinTimeoutLabel;

    // ---- what the last call did
    private static volatile long lastErrorCode;
    private static volatile String lastErrorText;
    private static final List<String> raised = new CopyOnWriteArrayList<>();
    private static volatile String lastGoto;

    private static HandlerThread engineThread;

    // =================================================================
    // The API for tests and the start
    // =================================================================

    /**
     * Calls a registered function as a script line does: function name, then the arguments.
     * Clears the last error, the Raise* list and the last goto first, so they tell of this call.
     */
    public static void call(String scriptLine) {
        List<Object> params = parse(scriptLine);
        if (params.isEmpty()) {
            throw new IllegalArgumentException("Empty script line");
        }
        String name = ((String) params.get(0)).toUpperCase();
        params.set(0, name);
        final Callback handler = functions.get(name);
        if (handler == null) {
            throw new IllegalArgumentException("Function " + name + " is not registered");
        }
        lastErrorCode = 0;
        lastErrorText = null;
        raised.clear();
        lastGoto = null;
        final MclEnvironment env = new MclEnvironment(newPeer(new Object()));
        final MclFunctionParams functionParams = new MclFunctionParams(newPeer(params));
        final MclSyntaxError syntaxError = new MclSyntaxError(newPeer(new Object()));
        runAndWait(new FutureTask<>(() -> handler.invoke(env, functionParams, syntaxError)));
    }

    /** Runs the task on the engine thread and returns when it is done, idling the main looper meanwhile. */
    private static void runAndWait(FutureTask<Object> task) {
        runOnEngineThread(task);
        try {
            while (true) {
                try {
                    task.get(10, TimeUnit.MILLISECONDS);
                    return;
                } catch (TimeoutException e) {
                    // the handler may wait for work it posted to the main looper
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        ShadowLooper.idleMainLooper();
                    }
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
    }

    /** The value of a script variable (through its getter for a named variable), null if unset. */
    public static String var(String name) {
        return asString(readVariable(name));
    }

    /** Sets a script variable (through its setter for a named variable). */
    public static void setVar(String name, String value) {
        writeVariable(name, value);
    }

    public static long lastErrorCode() {
        return lastErrorCode;
    }

    public static String lastErrorText() {
        return lastErrorText;
    }

    /** Names of the Raise* calls of the last call, in order. */
    public static List<String> raised() {
        return new ArrayList<>(raised);
    }

    /** The label of the last jump performed (InterpreterGoto, FireKeycode, FireEvent), or null. */
    public static String lastGoto() {
        return lastGoto;
    }

    /** How many stop requests (OnStopRequest) the engine got. */
    public static long stopRequests() {
        return stopRequests.get();
    }

    /** The names of the registered functions. */
    public static Set<String> functions() {
        return new TreeSet<>(functions.keySet());
    }

    /** A message the script put in a message queue (data, then attribute 0, 1, ...). */
    public static void enqueue(String queue, String data, String... attributes) {
        queue(queue).add(new Message(data.getBytes(StandardCharsets.UTF_8), attributes));
    }

    /** The value of a shared variable as the engine holds it, null if never written. */
    public static String sharedVar(long id) {
        return sharedVariables.get(id);
    }

    /**
     * A script writes a shared variable: the engine keeps it and, on its thread, hands it to the
     * registered shared memory manager (broadcastSharedVariable) for the other side.
     */
    public static void writeSharedVar(final int id, final String value) {
        sharedVariables.put((long) id, value);
        final Object manager = registered.get("SharedMemoryManager");
        if (manager != null) {
            runAndWait(new FutureTask<>(() -> callback(manager, "broadcastSharedVariable", int.class, String.class).invoke(id, value)));
        }
    }

    /**
     * A script waits on the IO trigger "PREFIX:name": the engine sets up the provider registered
     * for PREFIX and starts a listener on name. Null when there is no such provider or it refuses.
     */
    public static IoTriggerWait waitIoTrigger(String trigger, boolean accept) {
        int colon = trigger.indexOf(':');
        IMclIoTriggerProvider provider = ioTriggerProviders.get(trigger.substring(0, colon));
        String name = trigger.substring(colon + 1);
        IoTriggerWait wait = new IoTriggerWait(provider, accept);
        if (provider == null || !provider.Setup(1, name, "") || !provider.StartListener(name, wait)) {
            return null;
        }
        return wait;
    }

    /** An event an IO trigger handed to the script: the trigger name and the data slots as text. */
    public static final class IoEvent {
        public final String name;
        public final List<String> data;

        IoEvent(String name, List<String> data) {
            this.name = name;
            this.data = data;
        }
    }

    /**
     * The engine's listener for one waiting script. Each event it is handed is prepared on the
     * engine thread, then done (or, when the script does not accept it, cancelled).
     */
    public static final class IoTriggerWait implements IMclIoTriggerListener {
        private final IMclIoTriggerProvider provider;
        private final boolean accept;
        private final LinkedBlockingDeque<IoEvent> events = new LinkedBlockingDeque<>();
        private final AtomicLong cancelled = new AtomicLong();

        IoTriggerWait(IMclIoTriggerProvider provider, boolean accept) {
            this.provider = provider;
            this.accept = accept;
        }

        @Override
        public boolean OnIoTrigger(final String triggerName, MclVariantVectorMutable data, final IMclEventCallback callback) {
            final List<String> slots = new ArrayList<>();
            for (Object holder : StandInEngine.<List<Object>>state(peerOf(data))) {
                slots.add(asString(((Holder) holder).value));
            }
            runOnEngineThread(() -> {
                if (!accept) {
                    cancelled.incrementAndGet();
                    callback.OnCancel();
                } else if (callback.OnPrepare()) {
                    events.add(new IoEvent(triggerName, slots));
                    callback.OnDone();
                }
            });
            return true;
        }

        @Override
        public boolean areSame(IMclIoTriggerListener other) {
            return other == this;
        }

        /** The next event the script took, null if none within the time. */
        public IoEvent next(long timeoutMs) throws InterruptedException {
            return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
        }

        /** How many events the script dropped. */
        public long cancelled() {
            return cancelled.get();
        }

        /** The script stops waiting. */
        public boolean stop() {
            return provider.StopListener(this);
        }
    }

    /** Forgets everything: registrations, variables, locations and the last call. */
    public static void reset() {
        peers.clear();
        services.clear();
        functions.clear();
        namedVariables.clear();
        ioTriggerProviders.clear();
        installationHandlers.clear();
        registered.clear();
        variables.clear();
        systemVariables.clear();
        sharedVariables.clear();
        aliases.clear();
        parameters.clear();
        setParameters.clear();
        parameterFiles.clear();
        keyChain.clear();
        queues.clear();
        tables.clear();
        abortables.clear();
        mclRoot = null;
        projectDir = null;
        initialized = false;
        pinTimeout = 0;
        pinTimeoutLabel = null;
        lastErrorCode = 0;
        lastErrorText = null;
        raised.clear();
        lastGoto = null;
    }

    // =================================================================
    // Used by the shadows
    // =================================================================

    static long newPeer(Object state) {
        long peer = nextPeer.getAndIncrement();
        peers.put(peer, state);
        return peer;
    }

    @SuppressWarnings("unchecked")
    static <T> T state(long peer) {
        T state = (T) peers.get(peer);
        if (state == null) {
            throw new IllegalStateException("No engine object behind peer " + peer + " (released?)");
        }
        return state;
    }

    /** The peer of an engine service; the services keep their state in this class. */
    static long service(String name) {
        Long peer = services.get(name);
        if (peer == null) {
            services.putIfAbsent(name, newPeer(name));
            peer = services.get(name);
        }
        return peer;
    }

    static void release(long peer) {
        peers.remove(peer);
    }

    /** The peer of an engine object handed back by Java (its m_Peer field). */
    static long peerOf(Object handle) {
        for (Class<?> c = handle.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("m_Peer");
                f.setAccessible(true);
                return f.getLong(handle);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(handle + " is not an engine object");
    }

    static void setError(long code, String text) {
        lastErrorCode = code;
        lastErrorText = text;
    }

    static void raise(String name) {
        raised.add(name);
    }

    static void jumped(String label) {
        lastGoto = label;
    }

    /** A registered method, found by name among the public methods taking these parameter types. */
    static Callback callback(Object target, String methodName, Class<?>... parameterTypes) {
        if (target == null || methodName == null || "null".equals(methodName)) {
            return null;
        }
        try {
            return new Callback(target, target.getClass().getMethod(methodName, parameterTypes));
        } catch (NoSuchMethodException e) {
            Log.e("MclDroidJava", "Stand-in engine: no method " + methodName + " on " + target.getClass().getName());
            return null;
        }
    }

    static Object readVariable(String name) {
        Callback[] accessors = namedVariables.get(name);
        if (accessors != null) {
            MclVariant variant = new MclVariant(newPeer(new Holder()));
            try {
                accessors[0].invoke(variant);
                return ((Holder) state(variant.m_Peer)).value;
            } finally {
                release(variant.m_Peer);
            }
        }
        return variables.get(name);
    }

    static boolean writeVariable(String name, Object value) {
        Callback[] accessors = namedVariables.get(name);
        if (accessors != null) {
            if (accessors[1] == null) {
                return false;
            }
            Holder holder = new Holder();
            holder.value = value;
            MclVariant variant = new MclVariant(newPeer(holder));
            try {
                Object result = accessors[1].invoke(variant);
                return !(result instanceof Boolean) || (Boolean) result;
            } finally {
                release(variant.m_Peer);
            }
        }
        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value);
        }
        return true;
    }

    /** The value of an argument: a literal, or the value of the script variable it names. */
    static Object argument(List<Object> params, long index) {
        if (index < 0 || index >= params.size()) {
            return null;
        }
        Object arg = params.get((int) index);
        return arg instanceof VarRef ? readVariable(((VarRef) arg).name) : arg;
    }

    static String asString(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "Y" : "N";
        }
        return value == null ? null : value.toString();
    }

    static long asLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String s = asString(value).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    static double asDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return Double.parseDouble(asString(value).trim());
    }

    static boolean asBool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = asString(value).trim();
        if (s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("TRUE") || s.equals("1")) {
            return true;
        }
        if (s.equalsIgnoreCase("N") || s.equalsIgnoreCase("FALSE") || s.equals("0")) {
            return false;
        }
        throw new IllegalArgumentException("Not a boolean: " + s);
    }

    static byte[] asBytes(Object value) {
        return value instanceof byte[] ? (byte[]) value : value == null ? null : asString(value).getBytes(StandardCharsets.UTF_8);
    }

    static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && ((String) value).isEmpty());
    }

    /**
     * Resolves a location as the engine does: "&lt;MCL&gt;" is the MCL root, "&lt;NAME&gt;" its sub-folder
     * "name"; an alias (SetAliasLocation), alone or followed by '/' or '\', stands for its location;
     * an absolute path stays; any other name is taken in the project folder (or the MCL root).
     */
    static String resolve(String location) {
        if (location == null) {
            return null;
        }
        String path = location.replace('\\', '/');
        if (path.startsWith("<") && path.indexOf('>') > 0) {
            int end = path.indexOf('>');
            String name = path.substring(1, end);
            String base = name.equalsIgnoreCase("MCL") ? root() : new File(root(), name.toLowerCase()).getPath();
            return base + path.substring(end + 1);
        }
        int slash = path.indexOf('/');
        String head = slash < 0 ? path : path.substring(0, slash);
        String aliasLocation = head.isEmpty() ? null : aliases.get(head);
        if (aliasLocation != null) {
            return resolve(aliasLocation) + (slash < 0 ? "" : path.substring(slash));
        }
        if (path.startsWith("/")) {
            return path;
        }
        return new File(projectDir != null ? projectDir : root(), path).getPath();
    }

    static String root() {
        String root = mclRoot;
        return root != null ? root : new File(RuntimeEnvironment.getApplication().getFilesDir(), "mcl").getPath();
    }

    static LinkedBlockingDeque<Message> queue(String name) {
        LinkedBlockingDeque<Message> queue = queues.get(name);
        if (queue == null) {
            queues.putIfAbsent(name, new LinkedBlockingDeque<Message>());
            queue = queues.get(name);
        }
        return queue;
    }

    /** The table of an alias defined with SetAliasLocation, null if the alias is not defined. */
    static Table table(String alias) {
        if (alias == null || !aliases.containsKey(alias)) {
            return null;
        }
        String location = resolve(alias);
        Table table = tables.get(location);
        if (table == null) {
            tables.putIfAbsent(location, new Table(new File(location)));
            table = tables.get(location);
        }
        return table;
    }

    static boolean open(Table table) {
        table.records.clear();
        table.current = -1;
        if (table.file.isFile()) {
            try {
                for (String line : Files.readAllLines(table.file.toPath(), StandardCharsets.UTF_8)) {
                    List<String> record = new ArrayList<>();
                    Collections.addAll(record, line.split("\t", -1));
                    table.records.add(record);
                }
            } catch (IOException e) {
                Log.e("MclDroidJava", "Stand-in engine: cannot read " + table.file, e);
                return false;
            }
        }
        return true;
    }

    static boolean commit(Table table) {
        StringBuilder text = new StringBuilder();
        for (List<String> record : table.records) {
            text.append(String.join("\t", record)).append('\n');
        }
        try {
            File parent = table.file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(table.file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("MclDroidJava", "Stand-in engine: cannot write " + table.file, e);
            return false;
        }
    }

    /** Loads "key=value" lines into the parameters. */
    static boolean loadParameters(String filename) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(resolve(filename))) {
            properties.load(in);
        } catch (IOException e) {
            return false;
        }
        for (String key : properties.stringPropertyNames()) {
            parameters.put(key, properties.getProperty(key));
        }
        return true;
    }

    // =================================================================
    // The engine thread and the script line
    // =================================================================

    private static synchronized void runOnEngineThread(Runnable task) {
        if (engineThread != null && Looper.myLooper() == engineThread.getLooper()) {
            task.run();
            return;
        }
        if (engineThread == null || !engineThread.isAlive() || !new Handler(engineThread.getLooper()).post(task)) {
            engineThread = new HandlerThread("MclInterpreter");
            engineThread.start();
            new Handler(engineThread.getLooper()).post(task);
        }
    }

    /** Index 0 the function name, then literals (String) and variables (VarRef). */
    private static List<Object> parse(String line) {
        List<Object> tokens = new ArrayList<>();
        int i = 0;
        int n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                StringBuilder literal = new StringBuilder();
                i++;
                while (i < n && line.charAt(i) != '"') {
                    if (line.charAt(i) == '\\' && i + 1 < n) {
                        i++;
                    }
                    literal.append(line.charAt(i++));
                }
                i++;
                tokens.add(literal.toString());
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(line.charAt(i))) {
                    i++;
                }
                String word = line.substring(start, i);
                tokens.add(word.startsWith("$") && word.length() > 1 && !tokens.isEmpty() ? new VarRef(word.substring(1)) : word);
            }
        }
        return tokens;
    }
}
