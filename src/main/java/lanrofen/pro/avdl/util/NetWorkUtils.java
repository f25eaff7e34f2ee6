/*
 * Shows the size of a downloadable file in a TextView, checking three sources in order: a static
 * in-memory map shared by all instances, then SharedPreferences entries keyed by the URL, then a
 * HEAD request on a new thread. The background lookup writes the size to the preferences and then,
 * on the main thread, to the map, the response object and the view. Later calls for the same URL
 * are therefore answered without the network.
 */
package lanrofen.pro.avdl.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import lanrofen.pro.avdl.model.DownloadFormatResponse;
import lanrofen.pro.avdl.tracking.Logging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NetWorkUtils {
    static final String TAG = NetWorkUtils.class.getSimpleName();
    SharedPreferences preferences;
    /**
     * Static, so sizes outlive any one NetWorkUtils. It is written only on the main thread.
     */
    static Map<String, Long> fileSizeCache = new HashMap<>();

    public NetWorkUtils(Context context) {
        final String PREFERENCE_NAME = "preferenceName";
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * format is shown as placeholder text until a size is known. A stored value of 0 counts as
     * unknown, because getLong defaults to 0 and only positive sizes are ever stored.
     */
    public final void showFileSize(TextView tv_size,
                             DownloadFormatResponse downloadFormatResponse,
                             String format) {
        tv_size.setText(format);

        final String url = downloadFormatResponse.getUrl();

        if (fileSizeCache.containsKey(url)) {
            downloadFormatResponse.setFilesize(fileSizeCache.get(url));
            tv_size.setText(ConvertUtils.formatFileSize(downloadFormatResponse.getFilesize()));
        } else if (preferences.getLong(url, 0) > 0) {
            downloadFormatResponse.setFilesize(preferences.getLong(url, 0));
            tv_size.setText(ConvertUtils.formatFileSize(downloadFormatResponse.getFilesize()));
        } else {
            new Thread(new FileSizeLookup(this, url, downloadFormatResponse, tv_size)).start();
        }
    }

    /**
     * Asks the server for the file's Content-Length with a HEAD request, remembers it and shows it.
     * An unknown size leaves the text as it is.
     */
    static final class FileSizeLookup implements Runnable {
        private final NetWorkUtils netWorkUtils;
        private final String url;
        private final DownloadFormatResponse downloadFormatResponse;
        private final TextView tv_size;

        FileSizeLookup(NetWorkUtils netWorkUtils, String url, DownloadFormatResponse downloadFormatResponse,
                       TextView tv_size) {
            this.netWorkUtils = netWorkUtils;
            this.url = url;
            this.downloadFormatResponse = downloadFormatResponse;
            this.tv_size = tv_size;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                // A missing header gives null, which Long.parseLong rejects with
                // NumberFormatException; that is caught below and logged, and the placeholder
                // stays.
                final long size = Long.parseLong(connection.getHeaderField("Content-Length"));
                connection.disconnect();
                // Zero or negative lengths are not stored, which keeps the rule that a positive
                // stored value means the size is known.
                if (size <= 0) {
                    return;
                }
                netWorkUtils.preferences.edit().putLong(url, size).apply();
                // The cache and the view are only touched on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    NetWorkUtils.fileSizeCache.put(url, size);
                    downloadFormatResponse.setFilesize(size);
                    tv_size.setText(ConvertUtils.formatFileSize(size));
                });
            } catch (IOException | NumberFormatException e) {
                Logging.log(NetWorkUtils.TAG, url + " " + e);
            }
        }
    }
}
