package lanrofen.pro.avdl.ui.fragment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the progress bar while a page loads and hides it at 100.
 */
final class SearchFragment$2 extends WebChromeClient {
    final SearchFragment fragment;

    SearchFragment$2(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (fragment.progressBar.getVisibility() != View.VISIBLE) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
        fragment.progressBar.setProgress(progress);
        if (progress == 100) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
