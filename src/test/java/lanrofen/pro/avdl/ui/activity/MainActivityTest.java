package lanrofen.pro.avdl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;

import lanrofen.pro.avdl.R;
import lanrofen.pro.avdl.ui.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The WebView's id depends on the tab: web_view in tab 0, search_webview in tab 1.
     */
    private static WebView webView(MainActivity activity, int id) {
        return activity.shownFragment().getView().findViewById(id);
    }

    @Test
    public void searchBoxReachesTheShownTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(0) instanceof SearchFragment);
        assertTrue(fragments.get(1) instanceof com.pelvador.tube_video_downloader.ui.fragment.SearchFragment);

        SearchView box = activity.findViewById(R.id.search_view);
        box.setQuery("cats & dogs", true);
        // The expected URL carries the query form-encoded, with spaces as "+" and "&" as "%26".
        String search = "https://www.google.com/search?q=cats+%26+dogs";
        assertEquals(search, shadowOf(webView(activity, R.id.web_view)).getLastLoadedUrl());

        // The WebView's history, as the engine records it, comes back when the activity is made anew.
        shadowOf(webView(activity, R.id.web_view)).pushEntryToHistory(search);
        // recreate rebuilds the activity and its fragments, so the URL has to come back through
        // saved state.
        activity = controller.recreate().get();
        assertEquals(search, webView(activity, R.id.web_view).getUrl());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        box = activity.findViewById(R.id.search_view);
        box.setQuery("example.com/clip", true);
        WebView second = webView(activity, R.id.search_webview);
        assertEquals("http://example.com/clip", shadowOf(second).getLastLoadedUrl());
        // A blank query must leave the last loaded URL unchanged.
        box.setQuery(" ", true);
        assertEquals("http://example.com/clip", shadowOf(second).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughTheShownTabBeforeLeaving() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView box = activity.findViewById(R.id.search_view);
        for (String page : new String[] {"http://example.com/one", "http://example.com/two"}) {
            box.setQuery(page, true);
            shadowOf(webView(activity, R.id.web_view)).pushEntryToHistory(page);
        }

        // With two history entries, the first press goes back once in the WebView and the activity
        // stays.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity, R.id.web_view)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The next press is expected to reach the default handling, which finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
