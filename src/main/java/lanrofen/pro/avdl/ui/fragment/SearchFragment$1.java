package lanrofen.pro.avdl.ui.fragment;

import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lanrofen.pro.avdl.R;
import lanrofen.pro.avdl.helper.ToastHelper;
import lanrofen.pro.avdl.tracking.Logging;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Hides the buttons on each navigation, stops YouTube and Vevo pages, and sends .mp4 resources to
 * requestDownload.
 */
final class SearchFragment$1 extends WebViewClient {
    final SearchFragment fragment;

    SearchFragment$1(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bm) {
        super.onPageStarted(webView, url, bm);
        // Any visible buttons belong to the previous page's result.
        fragment.hideButtons();

        if (SearchFragment.isYouTubeOrVevo(url)) {
            ToastHelper.show(fragment.activity, fragment.activity.getString(R.string.site_not_support));
            fragment.webView.stopLoading();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logging.log(SearchFragment.TAG + " onLoadResource", url);
        URL newUrl = null;

        try {
            newUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (SearchFragment.isYouTubeOrVevo(url))
            ToastHelper.show(fragment.activity, fragment.activity.getString(R.string.site_not_support));
        else if (newUrl != null)
            if  (newUrl.getPath().endsWith(".mp4") || newUrl.getPath().endsWith(".mp4/")) {
                Logging.log(SearchFragment.TAG + " onLoadResource: url able to download: ", url);

                if (fragment.currentUrl == null || !fragment.currentUrl.equals(url))
                    fragment.requestDownload(url);
            }

        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr) {
        super.onReceivedError(webView, req, rerr);
        // Only the page itself failing is reported; a failed image or script is not.
        if (!req.isForMainFrame()) return;
        // Retry reloads whatever URL the WebView reports at click time.
        Snackbar.make(fragment.getView(), fragment.activity.getString(R.string.message_loading_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(fragment.activity.getString(R.string.button_retry), view -> {
                    fragment.loadUrl(webView.getUrl());
                })
                .show();
    }
}
