package lanrofen.pro.avdl;

import android.app.Application;

import lanrofen.pro.avdl.model.DownloadResponse;

import java.util.HashMap;
import java.util.Map;

public class CustomApp extends Application {
    /**
     * Server results keyed by webpage_url; the search screens put, GetLinkActivity reads.
     */
    public static Map<String, DownloadResponse> downloadResponses = new HashMap<>();
}
