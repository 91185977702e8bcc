package com.beldedor.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldedor.ads.helper.AffNameHelper;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.channel.URLConstants;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Shared test tools: the config server on the manifest's port, serving stubs/server unless a
 * test overrides a path, and ways to let the program's threads run.
 */
public class TestSupport {

    /**
     * Requests are handled on the server's own dispatcher thread while tests read from theirs,
     * which is why the map and list are concurrent collections.
     */
    public static class Server {
        private final HttpServer server;
        private final Map<String, byte[]> overrides = new ConcurrentHashMap<>();
        /**
         * Full request URIs, query strings included, in arrival order; the list is never cleared,
         * so count covers every request since construction.
         */
        public final List<String> requests = new CopyOnWriteArrayList<>();

        public Server() throws IOException {
            // A second Server built while this one is still bound throws an IOException for the
            // address in use; a backlog of 0 leaves the queue length to the system.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8931), 0);
            server.createContext("/", exchange -> {
                // Drops the leading slash, so "/a/b.json?x=1" gives "a/b.json", since getPath
                // excludes the query; that key matches put's paths and names a file under
                // stubs/server relative to the working directory.
                String path = exchange.getRequestURI().getPath().substring(1);
                requests.add(exchange.getRequestURI().toString());
                Path file = Paths.get("stubs/server", path);
                // An override always wins over a file. A missing file, an empty file and an
                // override of "" all give a zero-length body and so a 404; for example,
                // put("a.json", "") hides stubs/server/a.json.
                byte[] body = overrides.containsKey(path) ? overrides.get(path)
                        : Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
                if (body.length == 0) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.start();
        }

        /** Serves body at path; an empty body answers 404. */
        public void put(String path, String body) {
            overrides.put(path, body.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Compares only the part before '?', so count("a.json") counts "/a.json" and "/a.json?t=1"
         * but not "/x/a.json".
         */
        public int count(String path) {
            int n = 0;
            for (String request : requests) if (request.split("\\?")[0].equals("/" + path)) n++;
            return n;
        }

        public void stop() {
            server.stop(0);
        }
    }

    /**
     * Reads the file directly and ignores overrides; a missing file throws NoSuchFileException
     * instead of giving a 404.
     */
    public static String served(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server", path)), StandardCharsets.UTF_8);
    }

    /**
     * One thread, so Unity-side calls run one at a time in submission order; daemon, so it never
     * keeps the JVM alive after the tests.
     */
    private static final ExecutorService UNITY_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "UnityMain");
        thread.setDaemon(true);
        return thread;
    });

    /** Makes a game call as Unity's scripts do: from Unity's own thread, not Android's main one. */
    public static <T> T fromUnity(Callable<T> call) throws Exception {
        // Blocks until the call ends; whatever the call throws comes back wrapped in an
        // ExecutionException.
        return UNITY_THREAD.submit(call).get();
    }

    public static void fromUnity(Runnable call) throws Exception {
        UNITY_THREAD.submit(call).get();
    }

    /** Runs the main looper and the SDK's threads until their queues are empty. */
    public static void settle() throws InterruptedException {
        // Five rounds of idling each looper, then a 100 ms real sleep, about half a second in all.
        // idle runs only tasks already due, and the sleep lets background threads post more work
        // for the next round. Work posted during the final sleep stays queued until the next
        // settle.
        for (int round = 0; round < 5; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            Thread.sleep(100);
        }
    }

    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each settle and gives up after 100 rounds, roughly 50
        // seconds; the last check is the result, so false means it never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) settle();
        return condition.getAsBoolean();
    }

    /** The messages sent to the game, as "object.method(value)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    public static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField searches only owner itself, not its superclasses, so owner must be the
        // declaring class; that is why sInited is reset through BeldedorBaseSdk.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Forgets the SDK's start, config and loaded networks, as a new process would. */
    public static void freshSdk() throws ReflectiveOperationException {
        // Each name must match a static field exactly; a rename shows up here as
        // NoSuchFieldException at run time, not as a compile error.
        setStatic(BeldedorAdsSdk.class, "sInitTimestamp", 0L);
        setStatic(BeldedorAdsSdk.class, "mActivity", null);
        setStatic(BeldedorAdsSdk.class, "mReceiver", null);
        setStatic(BeldedorBaseSdk.class, "sInited", false);
        for (String flag : new String[] {"usingDefaultConfig", "hasLoadedConfig", "networkRecoverPending",
                "checkRunning", "checkPendingOnNetwork"}) {
            setStatic(OnlineConfig.class, flag, false);
        }
        setStatic(OnlineConfig.class, "instance", null);
        ((Set<?>) getStatic(AffNameHelper.class, "sLoaded")).clear();
        URLConstants.isForeign = true;
    }
}
