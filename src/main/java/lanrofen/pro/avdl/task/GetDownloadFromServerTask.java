/*
 * Sends one DownloadRequest to the download-info server and reports back on the UI thread. start
 * runs run on a new thread. run reads the address from the default shared preferences, falling
 * back to the server_url resource, and POSTs the request as UTF-8 JSON. On HTTP 200 it parses the
 * body into a DownloadResponse with Gson and posts onResultAlready. A non-200 status, or a caught
 * IOException or JsonParseException, leads to onConnectionError instead.
 */
package lanrofen.pro.avdl.task;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import lanrofen.pro.avdl.R;
import lanrofen.pro.avdl.model.DownloadRequest;
import lanrofen.pro.avdl.model.DownloadResponse;
import lanrofen.pro.avdl.restful.ConnectionDefinition.ProcessErrorCode;
import lanrofen.pro.avdl.restful.model.ConnectionResponse;
import lanrofen.pro.avdl.tracking.Logging;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a DownloadRequest as JSON to the download-info server on its own thread. The server's
 * address is the "server_url" setting, by default the server_url string.
 */
public class GetDownloadFromServerTask implements Runnable {
    /**
     * Called on the UI thread with the server's result, or with the status that stood in its way.
     */
    public interface GetDownloadFromServerTaskListener {
        /**
         * Receives the parsed answer on the UI thread.
         */
        void onResultAlready(DownloadResponse downloadResponse);

        void onConnectionError(ConnectionResponse connectionResponse);
    }

    public static final String SERVER_URL_KEY = "server_url";
    private final Activity activity;
    private final DownloadRequest request;
    /**
     * Each callback goes to every added listener, in the order they were added.
     */
    private final List<GetDownloadFromServerTaskListener> listeners = new ArrayList<>();

    public GetDownloadFromServerTask(Activity activity, DownloadRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void addGetDownloadFromServerTaskListener(GetDownloadFromServerTaskListener listener) {
        listeners.add(listener);
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(SERVER_URL_KEY, activity.getString(R.string.server_url));
        Gson gson = new Gson();
        // Starts at CAN_NOT_CONNECT_TO_SERVER (-1), so a failure before getResponseCode reports
        // -1. Once a code is read it is kept, so a 200 whose body fails to parse reaches
        // onConnectionError as 200.
        int status = ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue();

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and its stream closed before getResponseCode, which waits for
            // the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(request).getBytes("UTF-8"));
            }
            status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    final DownloadResponse response = gson.fromJson(reader, DownloadResponse.class);
                    // Posted to the UI thread, as the listener interface states, instead of being
                    // called on this worker thread.
                    activity.runOnUiThread(() -> {
                        for (GetDownloadFromServerTaskListener listener : listeners) {
                            listener.onResultAlready(response);
                        }
                    });
                    // Returning skips the error report below; a non-200 status falls through to
                    // it.
                    return;
                }
            }
        } catch (IOException | JsonParseException e) {
            // Caught failures are only logged here; listeners learn of them through
            // onConnectionError below.
            Logging.log("GetDownloadFromServerTask", e.toString());
        }

        final ConnectionResponse error = new ConnectionResponse(status);
        activity.runOnUiThread(() -> {
            for (GetDownloadFromServerTaskListener listener : listeners) {
                listener.onConnectionError(error);
            }
        });
    }
}
