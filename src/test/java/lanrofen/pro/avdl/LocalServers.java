/*
 * Test helpers. They start an HTTP server on a free localhost port, build URLs for it, launch a
 * separate download-info server process, and point GetDownloadFromServerTask at an address through
 * its "server_url" preference. waitFor polls a condition and idles the main looper on each poll.
 * GetDownloadFromServerTask delivers its results through runOnUiThread, and under Robolectric
 * those posts run only when the looper is idled.
 */
package lanrofen.pro.avdl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import lanrofen.pro.avdl.task.GetDownloadFromServerTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The servers the tests talk to, all on this machine, and a wait that runs the UI thread.
 */
public class LocalServers {
    /** Shown as "1.5 MB". */
    public static final long VIDEO_SIZE = 1572864;
    /**
     * Counts every non-HEAD request since the class loaded. It is static, so a test should note
     * its value before acting, or reset it.
     */
    public static final AtomicInteger posts = new AtomicInteger();

    /** Answers HEAD as a video of VIDEO_SIZE bytes, and counts every POST, answering 500. */
    public static HttpServer startMediaServer() throws IOException {
        // Port 0 asks the system for a free port; url reads back the port chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            boolean head = exchange.getRequestMethod().equals("HEAD");
            if (!head) {
                posts.incrementAndGet();
            }
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            // HEAD reports VIDEO_SIZE as the length. Any other method gets a 500 with a length of
            // 0.
            exchange.getResponseHeaders().set("Content-Length", head ? String.valueOf(VIDEO_SIZE) : "0");
            exchange.sendResponseHeaders(head ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Starts stubs/DownloadInfoServer.java as its README says and points the app at it. */
    public static Process useDownloadInfoServer(Context context) throws IOException {
        // Runs the stub with this JVM's java binary and merges stderr into stdout, so the line
        // read below is the process's first output of either kind.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/DownloadInfoServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        useServer(context, "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1) + "/");
        return process;
    }

    public static void useServer(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(GetDownloadFromServerTask.SERVER_URL_KEY, url).commit();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition 20 seconds, polling every 20 ms, and fails with "timed out" once the
        // deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
