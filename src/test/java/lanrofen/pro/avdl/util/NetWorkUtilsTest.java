/*
 * Checks how NetWorkUtils.showFileSize fills a TextView: the placeholder appears at once, and the
 * size appears once the local media server reports it. The size is written to the format and to
 * the preferences under its URL. Later calls for the same URL are answered from memory, and a URL
 * found only in the preferences is answered from there.
 */
package lanrofen.pro.avdl.util;

import static lanrofen.pro.avdl.LocalServers.VIDEO_SIZE;
import static lanrofen.pro.avdl.LocalServers.url;
import static lanrofen.pro.avdl.LocalServers.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import lanrofen.pro.avdl.LocalServers;
import lanrofen.pro.avdl.model.DownloadFormatResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {

    /**
     * Only the URL is set, so the size must be fetched or looked up.
     */
    private static DownloadFormatResponse format(String url) {
        DownloadFormatResponse format = new DownloadFormatResponse();
        format.setUrl(url);
        return format;
    }

    @Test
    public void sizeComesFromTheServerThenTheCacheOrThePreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetWorkUtils netWorkUtils = new NetWorkUtils(context);
        TextView size = new TextView(context);
        HttpServer media = LocalServers.startMediaServer();
        String url = url(media, "/a.mp4");
        try {
            DownloadFormatResponse fetched = format(url);
            netWorkUtils.showFileSize(size, fetched, "unknown");
            assertEquals("unknown", size.getText().toString());
            // The placeholder stays until the size arrives, so the test polls for the formatted
            // text.
            waitFor(() -> size.getText().toString().equals("1.5 MB"));
            assertEquals(VIDEO_SIZE, fetched.getFilesize());
            assertEquals(VIDEO_SIZE, netWorkUtils.preferences.getLong(url, 0));
        } finally {
            media.stop(0);
        }

        // The server is gone: the size now comes from memory, even with the preferences cleared.
        netWorkUtils.preferences.edit().clear().commit();
        netWorkUtils.showFileSize(size, format(url), "unknown");
        assertEquals("1.5 MB", size.getText().toString());

        // A size stored by an earlier run of the app is shown at once.
        netWorkUtils.preferences.edit().putLong("http://localhost/b.mp4", 2048).commit();
        netWorkUtils.showFileSize(size, format("http://localhost/b.mp4"), "unknown");
        assertEquals("2.0 KB", size.getText().toString());
    }
}
