package lanrofen.pro.avdl.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import lanrofen.pro.avdl.model.DownloadFormatResponse;
import lanrofen.pro.avdl.tracking.Logging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the file's Content-Length with a HEAD request, remembers it and shows it.
 * An unknown size leaves the text as it is.
 */
final class NetWorkUtils$1 implements Runnable {
    private final NetWorkUtils netWorkUtils;
    private final String url;
    private final DownloadFormatResponse downloadFormatResponse;
    private final TextView tv_size;

    NetWorkUtils$1(NetWorkUtils netWorkUtils, String url, DownloadFormatResponse downloadFormatResponse,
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
            final long size = Long.parseLong(connection.getHeaderField("Content-Length"));
            connection.disconnect();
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
