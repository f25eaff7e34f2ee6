/*
 * Hosts a WebView for browsing and Google searches, watches each resource the pages load and, when
 * a resource path ends in .mp4, sends its URL to GetDownloadFromServerTask, whose answer comes
 * back through onResultAlready or onConnectionError. A usable answer is stored in
 * CustomApp.downloadResponses under its page URL and shows two blinking buttons, one opening
 * GetLinkActivity and one opening PlayVideoActivity. YouTube, Vevo and googlevideo.com addresses
 * are refused with a toast, and google.com hosts are skipped. currentUrl is the state shared
 * between the WebView client and requestDownload. The buttons are hidden again whenever a page
 * starts, the user goes back or a new lookup begins.
 */
package lanrofen.pro.avdl.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.pelvador.tube_video_downloader.ui.activity.GetLinkActivity;
import com.pelvador.tube_video_downloader.ui.activity.PlayVideoActivity;

import lanrofen.pro.avdl.Constant.FeaturedChannel;
import lanrofen.pro.avdl.CustomApp;
import lanrofen.pro.avdl.R;
import lanrofen.pro.avdl.helper.ToastHelper;
import lanrofen.pro.avdl.model.DownloadFormatResponse;
import lanrofen.pro.avdl.model.DownloadRequest;
import lanrofen.pro.avdl.model.DownloadResponse;
import lanrofen.pro.avdl.restful.ConnectionDefinition.ProcessErrorCode;
import lanrofen.pro.avdl.restful.model.ConnectionResponse;
import lanrofen.pro.avdl.task.GetDownloadFromServerTask;
import lanrofen.pro.avdl.task.GetDownloadFromServerTask.GetDownloadFromServerTaskListener;
import lanrofen.pro.avdl.tracking.Logging;
import lanrofen.pro.avdl.util.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SearchFragment extends Fragment
        implements GetDownloadFromServerTaskListener {
    public static final String TAG = SearchFragment.class.getSimpleName();
    WebView webView;
    ProgressBar progressBar;
    private ImageButton secondaryButton;
    ImageButton primaryButton;
    private AlphaAnimation blinkAnimation;
    /**
     * Last URL passed to requestDownload. SearchWebViewClient compares against it so one resource
     * is requested only once. Retry clears it so the resource can be requested again.
     */
    String currentUrl;
    /**
     * Set in onAttach; toasts, strings, snackbar texts and intents all go through it, so every
     * callback here relies on the fragment being attached.
     */
    Activity activity;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * The two arguments are read but their values are dropped, so they have no effect on this
     * screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * The views and the blink animation must exist before the WebView clients are attached at the
     * end, because those clients call straight back into these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        primaryButton = view.findViewById(R.id.primary_button);
        secondaryButton = view.findViewById(R.id.secondary_button);
        webView = view.findViewById(R.id.web_view);

        // Fades between 40% and full opacity over one second each way, reversing without end, so a
        // dim-to-full-and-back cycle takes two seconds.
        blinkAnimation = new AlphaAnimation(0.4f, 1.0f);
        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setFillAfter(true);

        // WebChromeClient reports progress from 0 to 100, so the value is passed to the bar
        // unchanged.
        progressBar.setMax(100);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Scripts may not open new windows on their own.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Pinch zoom is available without the on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);

        // Both clients keep a reference to this fragment and read its fields directly.
        webView.setWebViewClient(new SearchWebViewClient(this));

        webView.setWebChromeClient(new ProgressWebChromeClient(this));

        return view;
    }

    /**
     * Acts only when the primary button's visibility differs from the request, so repeated calls
     * do not restart the animation. The secondary button's own visibility is never checked; it is
     * switched together with the primary one.
     */
    private void setButtonsVisible(boolean visible) {
        if (visible) {
            if (primaryButton.getVisibility() != View.VISIBLE) {
                primaryButton.startAnimation(blinkAnimation);
                primaryButton.setVisibility(View.VISIBLE);

                secondaryButton.startAnimation(blinkAnimation);
                secondaryButton.setVisibility(View.VISIBLE);
            }
        } else if (primaryButton.getVisibility() != View.GONE) {
            primaryButton.clearAnimation();
            primaryButton.setVisibility(View.GONE);

            secondaryButton.clearAnimation();
            secondaryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Package-visible so SearchWebViewClient can hide the buttons when a page starts.
     */
    void hideButtons() {
        setButtonsVisible(false);
    }

    /**
     * Returns true when the WebView used the back press to go back one page, and hides the buttons
     * because they belonged to the page being left; false lets the caller handle back itself.
     */
    public final boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            setButtonsVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Takes the result's own page, not currentUrl, which a later lookup or Retry may have changed.
     * A page URL that does not parse is neither.
     */
    private boolean isDailymotionOrVimeo(String pageUrl) {
        URL url = null;

        try {
            url = new URL(pageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url != null && (url.getHost().contains(FeaturedChannel.DAILYMOTION.getValue())
                || url.getHost().contains(FeaturedChannel.VIMEO.getValue()));
    }

    static boolean isYouTubeOrVevo(String url) {
        URL newUrl = null;

        try {
            newUrl = new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return (newUrl != null && (newUrl.getHost().contains("youtube.com")
                || newUrl.getHost().contains("vevo.com"))) || url.contains("googlevideo.com");
    }

    /**
     * Records url as currentUrl before any filtering, so a URL that is then refused or skipped is
     * still not requested again by onLoadResource. It hides the buttons of any earlier result,
     * returns on null, shows a toast for YouTube or Vevo, drops google.com hosts, and otherwise
     * starts GetDownloadFromServerTask with this fragment as its listener.
     */
    void requestDownload(String url) {
        Logging.log("requestDownload", url + " " + currentUrl);
        currentUrl = url;
        setButtonsVisible(false);

        if (primaryButton.getVisibility() != View.GONE) {
            primaryButton.clearAnimation();
            primaryButton.setVisibility(View.GONE);
        }

        if (url == null) return;

        URL newUrl = null;

        try {
            newUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (isYouTubeOrVevo(url)) {
            ToastHelper.show(activity, activity.getString(R.string.site_not_support));
            return;
        } else if (newUrl.getHost().contains("google.com")) return;

        Logging.log("requestDownload", "execute");
        final DownloadRequest request = new DownloadRequest();
        Logging.log("requestDownload", "setUrl");
        request.setUrl(url);
        Logging.log("requestDownload", "new GetDownloadFromServerTask");
        GetDownloadFromServerTask task = new GetDownloadFromServerTask(activity, request);
        Logging.log("requestDownload", "addGetDownloadFromServerTaskListener");
        task.addGetDownloadFromServerTaskListener(this);
        Logging.log("requestDownload", "start");
        task.start();
    }

    /**
     * Builds a Google search URL with the encoded keyword as the q parameter and loads it through
     * loadUrl.
     */
    public final void search(String keyword) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loadUrl("https://www.google.com/search?q=" + UrlUtils.encode(keyword));
    }

    /**
     * Shows the progress bar at once; ProgressWebChromeClient hides it again when progress reaches
     * 100.
     */
    public final void loadUrl(String url) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        webView.loadUrl(url);
    }

    /**
     * A result with a null or empty format list, or whose page is not on Dailymotion or Vimeo, is
     * reduced to a single format built from the top-level info fields. If the info has no url, the
     * result is dropped and the buttons stay hidden. A Vimeo page with five formats keeps all
     * five, while a page on another site with five formats is left with one.
     */
    @Override
    public final void onResultAlready(final DownloadResponse downloadResponse) {
        Logging.log("onResultAlready", "1");

        if (downloadResponse.getInfo().getFormats() == null ||
                (downloadResponse.getInfo().getFormats() != null &&
                        downloadResponse.getInfo().getFormats().size() == 0) ||
                !isDailymotionOrVimeo(downloadResponse.getInfo().getWebpage_url())) {
            Logging.log("onResultAlready", "2");
            if (downloadResponse.getInfo().getUrl() != null) {
                Logging.log("onResultAlready", "3");
                DownloadFormatResponse downloadFormatResponse = new DownloadFormatResponse();
                downloadFormatResponse.setUrl(downloadResponse.getInfo().getUrl());
                downloadFormatResponse.setExt(downloadResponse.getInfo().getExt());
                downloadFormatResponse.setFormat(downloadResponse.getInfo().getFormat());
                downloadFormatResponse.setHeight(downloadResponse.getInfo().getHeight());
                downloadFormatResponse.setWidth(downloadResponse.getInfo().getWidth());

                ArrayList<DownloadFormatResponse> downloadFormats =
                        new ArrayList<>();
                downloadFormats.add(downloadFormatResponse);

                Logging.log("onResultAlready", "4");
                downloadResponse.getInfo().setFormats(downloadFormats);
            } else {
                return;
            }
        }

        Logging.log("onResultAlready", "5");
        // Stored under the page URL, so a later result for the same page replaces the earlier one.
        // GetLinkActivity later receives that same page URL.
        CustomApp.downloadResponses.put(downloadResponse.getInfo().getWebpage_url(), downloadResponse);
        Logging.log("onResultAlready", "6");
        // The new listeners replace those of the previous result, so both buttons act on the
        // latest result.
        primaryButton.setOnClickListener(new GetLinkClickListener(this, downloadResponse));

        secondaryButton.setOnClickListener(new PlayVideoClickListener(this, downloadResponse));

        setButtonsVisible(true);
    }

    /**
     * CAN_NOT_CONNECT_TO_SERVER gets the loading-error text and any other status gets the generic
     * one. The snackbar stays until dismissed, and its Retry action reloads the page through
     * RetryClickListener.
     */
    @Override
    public final void onConnectionError(final ConnectionResponse connectionResponse) {
        // An answer that arrives after this screen's view is gone has nowhere to show.
        if (getView() == null) return;

        String message;

        if (connectionResponse.getStatusCode() ==
                ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue()) {
            message = activity.getString(R.string.message_loading_error);
        } else {
            message = activity.getString(R.string.message_error);
        }

        Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(activity.getString(R.string.button_retry), new RetryClickListener(this))
                .show();
    }

    /**
     * Saves the WebView's back and forward history into the fragment's state; onViewStateRestored
     * hands the same bundle back to the WebView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    /**
     * Hides the buttons on every new page, stops pages on YouTube or Vevo, and turns .mp4
     * resources into download requests through the fragment.
     */
    static final class SearchWebViewClient extends WebViewClient {
        final SearchFragment fragment;

        SearchWebViewClient(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bm) {
            super.onPageStarted(webView, url, bm);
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

                    // Compares the full string, query included, so a file fetched again and again
                    // during playback triggers a single lookup, while the same file with a
                    // different query counts as new.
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
            // Retry reloads whatever URL the WebView reports when it is tapped.
            Snackbar.make(fragment.getView(), fragment.activity.getString(R.string.message_loading_error), Snackbar.LENGTH_INDEFINITE)
                    .setAction(fragment.activity.getString(R.string.button_retry), view -> {
                        fragment.loadUrl(webView.getUrl());
                    })
                    .show();
        }
    }

    /**
     * Shows the progress bar while a page loads and hides it at 100.
     */
    static final class ProgressWebChromeClient extends WebChromeClient {
        final SearchFragment fragment;

        ProgressWebChromeClient(SearchFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Makes the bar visible on any progress update, so it also shows for loads not started
         * through loadUrl, such as tapped links.
         */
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

    /**
     * Opens the format list for the result's page.
     */
    static final class GetLinkClickListener implements View.OnClickListener {
        private final SearchFragment fragment;
        private final DownloadResponse downloadResponse;

        GetLinkClickListener(SearchFragment fragment, DownloadResponse downloadResponse) {
            this.fragment = fragment;
            this.downloadResponse = downloadResponse;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(fragment.activity, GetLinkActivity.class);
            // Passes the page URL, not the media URL, under the same key that
            // CustomApp.downloadResponses uses.
            intent.putExtra("streamingUrlKey", downloadResponse.getInfo().getWebpage_url());
            fragment.startActivity(intent);
        }
    }

    /**
     * Plays the result's first format.
     */
    static final class PlayVideoClickListener implements View.OnClickListener {
        private final SearchFragment fragment;
        private final DownloadResponse downloadResponse;

        PlayVideoClickListener(SearchFragment fragment, DownloadResponse downloadResponse) {
            this.fragment = fragment;
            this.downloadResponse = downloadResponse;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(fragment.activity, PlayVideoActivity.class);
            // onResultAlready attaches this listener only after making sure the format list has at
            // least one entry, so get(0) has an element.
            intent.putExtra("videoPathKey", downloadResponse.getInfo().getFormats().get(0).getUrl());
            fragment.startActivity(intent);
        }
    }

    /**
     * Attached to onConnectionError's snackbar. Reloading goes through loadUrl, so the progress
     * bar shows again.
     */
    static final class RetryClickListener implements View.OnClickListener {
        private SearchFragment fragment;

        RetryClickListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            fragment.currentUrl = null;
            fragment.loadUrl(fragment.webView.getUrl());
        }
    }
}
