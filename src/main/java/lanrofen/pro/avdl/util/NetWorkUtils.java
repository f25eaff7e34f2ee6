package lanrofen.pro.avdl.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import lanrofen.pro.avdl.model.DownloadFormatResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds file sizes for format entries. It looks in the in-memory cache first, then in preferences,
 * then starts a background thread.
 */
public class NetWorkUtils {
    static final String TAG = NetWorkUtils.class.getSimpleName();
    SharedPreferences preferences;
    /**
     * Static, so it is shared by all instances and keyed by download URL.
     */
    static Map<String, Long> fileSizeCache = new HashMap<>();

    public NetWorkUtils(Context context) {
        final String PREFERENCE_NAME = "preferenceName";
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public final void showFileSize(TextView tv_size,
                             DownloadFormatResponse downloadFormatResponse,
                             String format) {
        // The given text stays visible until a size is known.
        tv_size.setText(format);

        final String url = downloadFormatResponse.getUrl();

        if (fileSizeCache.containsKey(url)) {
            downloadFormatResponse.setFilesize(fileSizeCache.get(url));
            tv_size.setText(ConvertUtils.formatFileSize(downloadFormatResponse.getFilesize()));
        } else if (preferences.getLong(url, 0) > 0) {
            downloadFormatResponse.setFilesize(preferences.getLong(url, 0));
            tv_size.setText(ConvertUtils.formatFileSize(downloadFormatResponse.getFilesize()));
        } else {
            // Each uncached URL gets its own thread, which keeps the lookup off the UI thread.
            Thread thread = new Thread(new NetWorkUtils$1(this, url, downloadFormatResponse, tv_size));

            thread.start();
        }
    }
}
