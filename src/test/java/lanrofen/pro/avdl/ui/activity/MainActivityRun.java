package lanrofen.pro.avdl.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;

import lanrofen.pro.avdl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as README says:
 * mvn test -Dtest=MainActivityRun -Dquery="funny cats"
 * It launches the manifest's launcher activity, submits the query in its search box and prints
 * the URL that the shown tab loaded. The name does not end in Test, so a plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRun {

    @Test
    public void run() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(System.getProperty("query", ""), true);
        WebView webView = activity.findViewById(R.id.web_view);
        System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
