package lanrofen.pro.avdl.tracking;

import android.util.Log;

public class Logging {
    public static void log(String tag, String message) {
        // Log refuses a null message, and callers pass values such as WebView.getUrl().
        Log.d(tag, String.valueOf(message));
    }
}
