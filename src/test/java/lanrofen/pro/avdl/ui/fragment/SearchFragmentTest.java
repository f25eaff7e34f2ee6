/*
 * Drives both search tabs of MainActivity under Robolectric, calling their web view and chrome
 * clients by hand and checking the buttons, toasts, snackbars, progress bar and started activities
 * that follow. Each test walks TABS row by row, so the same steps run on both tabs with that tab's
 * views and strings. A media server is started before each test and stopped after it, and some
 * tests point the app at a lookup server or URL through LocalServers before sending a video URL to
 * a client. Checks that depend on a server answer poll with waitFor instead of asserting at once.
 */
package lanrofen.pro.avdl.ui.fragment;

import static lanrofen.pro.avdl.LocalServers.posts;
import static lanrofen.pro.avdl.LocalServers.url;
import static lanrofen.pro.avdl.LocalServers.useServer;
import static lanrofen.pro.avdl.LocalServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvador.tube_video_downloader.ui.activity.GetLinkActivity;
import com.pelvador.tube_video_downloader.ui.activity.PlayVideoActivity;
import com.sun.net.httpserver.HttpServer;

import lanrofen.pro.avdl.CustomApp;
import lanrofen.pro.avdl.LocalServers;
import lanrofen.pro.avdl.R;
import lanrofen.pro.avdl.model.DownloadResponse;
import lanrofen.pro.avdl.restful.ConnectionDefinition.ProcessErrorCode;
import lanrofen.pro.avdl.restful.model.ConnectionResponse;
import lanrofen.pro.avdl.task.GetDownloadFromServerTask.GetDownloadFromServerTaskListener;
import lanrofen.pro.avdl.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;

/**
 * Both tabs' fragments, as MainActivity holds them: {web view, link button, play button, the
 * strings for a refused site, a server error and no server}.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * A row's index is also used as the index into the fragment manager's fragment list, so rows
     * must stay in the order MainActivity adds its fragments.
     */
    private static final int[][] TABS = {
            {R.id.web_view, R.id.primary_button, R.id.secondary_button,
                    R.string.site_not_support, R.string.message_error, R.string.message_loading_error},
            {R.id.search_webview, R.id.get_link_button, R.id.play_video_button,
                    R.string.error_youtube, R.string.error_other, R.string.error_can_not_connect_server}};

    /**
     * page and client read this field, so a test that assigns a new activity here moves both
     * helpers to the new screen.
     */
    private MainActivity activity;
    private HttpServer media;

    @Before
    public void setUp() throws Exception {
        media = LocalServers.startMediaServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        media.stop(0);
    }

    /**
     * Depends on getFragments() listing the tabs in TABS order.
     */
    private View page(int tab) {
        return activity.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    /**
     * Reads the client installed on the tab's web view through its Robolectric shadow, so tests
     * can call its callbacks directly with no real page load.
     */
    private WebViewClient client(int tab) {
        return shadowOf((WebView) page(tab).findViewById(TABS[tab][0])).getWebViewClient();
    }

    /** The Retry button of the snackbar that shows the given text, or null. */
    private static View snackbarRetry(View view, String text) {
        // A match needs both the snackbar text id and the exact text; the action view is then
        // looked up from the parent, which holds both the text and the action.
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) {
            return ((View) view.getParent()).findViewById(R.id.snackbar_action);
        }
        // Depth-first search: the instanceof test skips the loop for leaf views, and the first
        // match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = snackbarRetry(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View waitForSnackbar(int message) throws InterruptedException {
        // A one-element array lets the lambda hand out the found view, since a lambda can only
        // capture effectively final locals.
        View[] retry = new View[1];
        waitFor(() -> (retry[0] = snackbarRetry(activity.getWindow().getDecorView(), activity.getString(message))) != null);
        return retry[0];
    }

    @Test
    public void spottedVideoShowsButtonsThatOpenLinksAndPlayer() throws Exception {
        // The process is destroyed in finally, so a failed assertion does not leave it running.
        Process server = LocalServers.useDownloadInfoServer(activity);
        try {
            for (int tab = 0; tab < TABS.length; tab++) {
                // Each tab gets its own file name, so its lookup stores its own key in
                // CustomApp.downloadResponses.
                String video = url(media, "/clip" + tab + ".mp4");
                WebView webView = page(tab).findViewById(TABS[tab][0]);
                // A media URL reported as a loaded resource starts the lookup; the link button is
                // shown only once the answer arrives.
                client(tab).onLoadResource(webView, video);
                View link = page(tab).findViewById(TABS[tab][1]);
                waitFor(link::isShown);
                assertEquals(video, CustomApp.downloadResponses.get(video).getInfo().getWebpage_url());

                link.performClick();
                // getNextStartedActivity removes the intent it returns, so the later call sees
                // only the player intent.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(GetLinkActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(video, intent.getStringExtra("streamingUrlKey"));
                page(tab).findViewById(TABS[tab][2]).performClick();
                intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(video, intent.getStringExtra("videoPathKey"));

                // A new page hides the buttons of the last result.
                client(tab).onPageStarted(webView, "http://localhost/next", null);
                assertFalse(link.isShown());
            }
        } finally {
            server.destroy();
        }
    }

    @Test
    public void refusedSitesAndServerErrorsOfferRetry() throws Exception {
        // The port comes from a socket on port 0 that is closed at once, so nothing listens there
        // and a later lookup at it cannot connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        for (int tab = 0; tab < TABS.length; tab++) {
            WebView webView = page(tab).findViewById(TABS[tab][0]);
            // This load gives Retry a URL to reload, checked after the click.
            webView.loadUrl("http://localhost/page" + tab);
            String video = url(media, "/clip.mp4");
            // The media server answers the download request with 500, and counts it.
            useServer(activity, url(media, "/info"));
            // posts grows by one only after both loads, which shows the YouTube URL is refused
            // locally with a toast and sends no request.
            int before = posts.get();

            client(tab).onLoadResource(webView, "https://m.youtube.com/clip.mp4");
            assertEquals(activity.getString(TABS[tab][3]), ShadowToast.getTextOfLatestToast());
            client(tab).onLoadResource(webView, video);
            View retry = waitForSnackbar(TABS[tab][4]);
            assertEquals(before + 1, posts.get());

            // Retry loads the page again, which shows the progress bar.
            ProgressBar bar = page(tab).findViewById(R.id.progressBar);
            // The bar is hidden first, so VISIBLE afterwards can only come from the Retry click.
            bar.setVisibility(View.GONE);
            retry.performClick();
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals("http://localhost/page" + tab, shadowOf(webView).getLastLoadedUrl());

            // Retry let the same video be asked again; now no server answers.
            useServer(activity, "http://localhost:" + closedPort + "/");
            client(tab).onLoadResource(webView, video);
            assertNotNull(waitForSnackbar(TABS[tab][5]));
        }
    }

    @Test
    public void onlyAFailedPageOffersRetry() throws Exception {
        for (int tab = 0; tab < TABS.length; tab++) {
            // Each tab starts from a new activity, so no snackbar from the earlier pass is in the
            // view tree.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView webView = page(tab).findViewById(TABS[tab][0]);
            // The subframe error comes first, so the check for no snackbar runs before any
            // main-frame error has been sent.
            for (boolean mainFrame : new boolean[] {false, true}) {
                // The proxy answers isForMainFrame with the loop's flag and every other call with
                // the page Uri.
                WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
                                method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse("http://localhost/page"));
                client(tab).onReceivedError(webView, request, new WebResourceError() {
                    public int getErrorCode() {
                        return WebViewClient.ERROR_CONNECT;
                    }

                    public CharSequence getDescription() {
                        return "refused";
                    }
                });
                if (!mainFrame) {
                    // A failed image or script leaves the loaded page alone.
                    shadowOf(Looper.getMainLooper()).idle();
                    assertNull(snackbarRetry(activity.getWindow().getDecorView(), activity.getString(TABS[tab][5])));
                }
            }
            assertNotNull(waitForSnackbar(TABS[tab][5]));
        }
    }

    @Test
    public void lateServerAnswersAreJudgedByTheirOwnPageAndOutliveTheScreen() {
        // The controller is kept so the activity can later be paused, stopped and destroyed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The fragment list is captured before destroy, so the listener calls can still reach the
        // fragments once the screen is gone.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        String video = "https://www.dailymotion.com/video/x1";
        for (int tab = 0; tab < TABS.length; tab++) {
            // No lookup is current, as after Retry; a Dailymotion result with its own formats arrives.
            ((GetDownloadFromServerTaskListener) fragments.get(tab)).onResultAlready(
                    new Gson().fromJson("{\"info\": {\"webpage_url\": \"" + video + "\", \"url\": \"http://localhost/v.mp4\", \"formats\": [{\"url\": \"http://localhost/low.mp4\"},"
                    + " {\"url\": \"http://localhost/high.mp4\"}]}}", DownloadResponse.class));
            // Both buttons come back even with no current lookup, and the result keeps both
            // formats it was sent with.
            assertTrue(page(tab).findViewById(TABS[tab][1]).isShown());
            assertEquals(2, CustomApp.downloadResponses.get(video).getInfo().getFormats().size());
        }
        // An error that comes back after the screen is gone is dropped.
        controller.pause().stop().destroy();
        // The test has no assertion after this point; it passes when these calls return without
        // throwing.
        for (Fragment fragment : fragments) {
            ((GetDownloadFromServerTaskListener) fragment).onConnectionError(
                    new ConnectionResponse(ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue()));
        }
    }

    @Test
    public void progressBarShowsWhileLoading() {
        for (int tab = 0; tab < TABS.length; tab++) {
            WebView webView = page(tab).findViewById(TABS[tab][0]);
            ProgressBar bar = page(tab).findViewById(R.id.progressBar);
            // At 40 the bar is shown with progress 40; at 100 it is hidden.
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(40, bar.getProgress());
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
            assertEquals(View.GONE, bar.getVisibility());
        }
    }
}
