/*
 * Runs an in-app browser that starts from a search results page and watches every resource each
 * page loads. A resource whose path ends in .mp4 is sent to a download-link server task, and the
 * answer comes back through onResultAlready or onConnectionError. A successful answer is stored in
 * a shared map keyed by its page URL, and a controls bar with link and play buttons is shown; any
 * new page load hides that bar again. currentUrl remembers the last URL sent, so repeated loads of
 * the same resource don't start another request. YouTube, Vevo and googlevideo addresses are
 * refused with a toast.
 */
package com.pelvador.tube_video_downloader.ui.fragment;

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
import android.widget.RelativeLayout;

import com.pelvador.tube_video_downloader.R;
import com.pelvador.tube_video_downloader.ui.activity.GetLinkActivity;
import com.pelvador.tube_video_downloader.ui.activity.PlayVideoActivity;

import lanrofen.pro.avdl.Constant.FeaturedChannel;
import lanrofen.pro.avdl.CustomApp;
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

public class SearchFragment extends Fragment implements GetDownloadFromServerTaskListener {

    public interface ResultFragmentInteractionListener {
    }

    public static final String TAG = SearchFragment.class.getSimpleName();

    ProgressBar progressBar;
    /**
     * Set in onAttach and used for strings, toasts and intents, including inside the web and
     * server callbacks.
     */
    Activity activity;
    WebView webView;
    /**
     * Last URL passed on by requestDownload, or null if none; the retry action in
     * onConnectionError clears it so the same URL can be requested again.
     */
    String currentUrl;
    private ImageButton playButton, linkButton;

    private RelativeLayout controlsLayout;
    private AlphaAnimation blinkAnimation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_category_layout, container, false);

        // INIT UI
        progressBar = rootView.findViewById(R.id.progressBar);
        linkButton = rootView.findViewById(R.id.get_link_button);
        playButton = rootView.findViewById(R.id.play_video_button);
        controlsLayout = rootView.findViewById(R.id.controls_layout);
        webView = rootView.findViewById(R.id.search_webview);

        // The controls stay hidden until a server result for the current page arrives.
        setControlsVisible(false);

        blinkAnimation = new AlphaAnimation(0.4f, 1.0f);
        blinkAnimation.setDuration(1000); // duration - one second
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation
        // infinitely.
        blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at
        // the end so the
        // button will
        // fade back in
        blinkAnimation.setFillAfter(true);

        // onProgressChanged reports values from 0 to 100, so this maximum makes the bar fill
        // exactly at page completion.
        progressBar.setMax(100);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Scripts run, but they can't open new windows on their own.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logging.log(TAG + " onLoadResource", url);
                URL url1 = null;
                try {
                    url1 = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (isYoutubeUrl(url)) {
                    ToastHelper.show(activity, activity.getString(R.string.error_youtube));
                } else if (url1 != null
                        && (url1.getPath().endsWith(".mp4") || url1.getPath().endsWith(".mp4/"))) {
                    // check if can get download link from server
                    Logging.log(TAG + " onLoadResource: url able to download: ", url);
                    requestDownload(url, false);
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The controls belong to the previous page's result, so each new page hides them.
                setControlsVisible(false);

                if (isYoutubeUrl(url)) {
                    ToastHelper.show(activity, activity.getString(R.string.error_youtube));
                    // Blocked pages are stopped as soon as they start, so nothing from them is
                    // shown.
                    webView.stopLoading();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the page itself failing is reported; a failed image or script is not.
                if (!request.isForMainFrame()) {
                    return;
                }
                Snackbar.make(getView(), activity.getString(R.string.error_can_not_connect_server), Snackbar.LENGTH_INDEFINITE).setAction(
                        activity.getString(R.string.message_try_again),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This retry reloads the page without clearing currentUrl, so a
                                // media URL that was already sent is not requested again.
                                loadUrl(webView.getUrl());
                            }
                        }).show();
            }
        });

        //detect progress changed
        webView.setWebChromeClient(new WebChromeClient() {
            // The bar appears on the first update and is hidden once progress reaches 100.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Logging.log(TAG, progress + "");
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                Logging.log("onProgressChanged", webView.getUrl());
            }
        });

        return rootView;
    } // end onCreateView

    public void search(String query) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The query is encoded with UrlUtils and passed as the q parameter of a search results
        // URL.
        loadUrl("https://www.google.com/search?q=" + UrlUtils.encode(query));
    }

    /**
     * Returns true when it handled the press. The first press closes the controls, the next one
     * steps back in web history, and false lets the host handle the press once both are used up.
     */
    public boolean onBackPressed() {
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            controlsLayout.setVisibility(View.GONE);
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            setControlsVisible(false);
            return true;
        }
        return false;
    }

    // ACTION WITH WEBVIEW

    public void loadUrl(String url) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(url);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the bar frees its layout space; each branch skips
     * setVisibility when the state already matches.
     */
    private void setControlsVisible(boolean visible) {
        if (visible) {
            if (controlsLayout.getVisibility() != View.VISIBLE) {
                controlsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (controlsLayout.getVisibility() != View.GONE) {
                controlsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses a substring match on the host of the result's page against the Dailymotion and Vimeo
     * values, so subdomains also match. A page URL that does not parse is neither.
     */
    private boolean isStreamingSite(String pageUrl) {
        URL url = null;
        try {
            url = new URL(pageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url != null && (url.getHost().contains(FeaturedChannel.DAILYMOTION.getValue()) || url.getHost().contains(FeaturedChannel.VIMEO.getValue()));
    }

    /**
     * youtube.com and vevo.com are matched as substrings of the host, so "m.youtube.com" matches.
     * googlevideo.com is searched in the whole string, so it also matches in a path or query, even
     * when the URL doesn't parse.
     */
    static boolean isYoutubeUrl(String url) {
        URL url1 = null;
        try {
            url1 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return (url1 != null && (url1.getHost().contains("youtube.com") ||
                (url1.getHost().contains("vevo.com")))
                || url.contains("googlevideo.com"));
    }

    /**
     * The duplicate check runs first. currentUrl is therefore updated even for a URL that is then
     * skipped as YouTube or a google.com page, and a later load of that same URL returns here at
     * once.
     */
    private void requestDownload(final String url1, final boolean isShareIntent) {
        if (currentUrl == null || !currentUrl.equals(url1)) {
            Logging.log("requestDownload", url1 + " " + currentUrl);
            currentUrl = url1;
        } else {
            return;
        }

        setControlsVisible(false);

        URL url2 = null;
        if (url1 == null) {
            return;
        }

        try {
            url2 = new URL(url1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (isYoutubeUrl(url1)) {
            ToastHelper.show(activity, activity.getString(R.string.error_youtube));
        } else if (url2.getHost().contains("google.com")) {
            // Google pages are not sent to the server
        } else {
            Logging.log("requestDownload", "execute");
            DownloadRequest request = new DownloadRequest();
            Logging.log("requestDownload", "setUrl");
            request.setUrl(url1);
            Logging.log("requestDownload", "new GetDownloadFromServerTask");
            GetDownloadFromServerTask task = new GetDownloadFromServerTask(activity, request);
            Logging.log("requestDownload", "addGetDownloadFromServerTaskListener");
            // The result comes back through onResultAlready or onConnectionError on this
            // fragment.
            task.addGetDownloadFromServerTaskListener(this);
            Logging.log("requestDownload", "start");
            task.start();
        }
    }

    /**
     * When the server gives no formats, or the page is not on Dailymotion or Vimeo, the single
     * direct URL in the info becomes the only format. For example, a plain .mp4 from another host
     * that arrives with five formats ends up with one. This guarantees the play button's get(0)
     * has an entry. If that direct URL is null, the method returns and the controls stay hidden.
     */
    @Override
    public final void onResultAlready(final DownloadResponse response) {
        Logging.log("onResultAlready", "1");
        if (response.getInfo().getFormats() == null
                || (response.getInfo().getFormats() != null && response.getInfo().getFormats().size() == 0)
                || !isStreamingSite(response.getInfo().getWebpage_url())) {
            Logging.log("onResultAlready", "2");
            if (response.getInfo().getUrl() == null) {
                return;
            }
            Logging.log("onResultAlready", "3");
            DownloadFormatResponse formatResponse = new DownloadFormatResponse();
            formatResponse.setUrl(response.getInfo().getUrl());
            formatResponse.setExt(response.getInfo().getExt());
            formatResponse.setFormat(response.getInfo().getFormat());
            formatResponse.setHeight(response.getInfo().getHeight());
            formatResponse.setWidth(response.getInfo().getWidth());

            ArrayList<DownloadFormatResponse> formatResponseList = new ArrayList<>();
            formatResponseList.add(formatResponse);

            Logging.log("onResultAlready", "4");
            response.getInfo().setFormats(formatResponseList);
        }

        Logging.log("onResultAlready", "5");
        // The key is the page URL, the same value the link button passes to GetLinkActivity as
        // "streamingUrlKey".
        CustomApp.downloadResponses.put(response.getInfo().getWebpage_url(), response);
        Logging.log("onResultAlready", "6");

        // Listeners are replaced on each result, so both buttons act on the most recent response.
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GetLinkActivity.class);
                intent.putExtra("streamingUrlKey", response.getInfo().getWebpage_url());
                startActivity(intent);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PlayVideoActivity.class);
                intent.putExtra("videoPathKey", response.getInfo().getFormats().get(0).getUrl());
                startActivity(intent);
            }
        });

        setControlsVisible(true);

    } // end onResultAlready

    @Override
    public final void onConnectionError(ConnectionResponse errorResponse) {
        // An answer that arrives after this screen's view is gone has nowhere to show.
        if (getView() == null) {
            return;
        }
        String message;
        // Only the can't-connect code gets its own message; every other status code shows the
        // general error.
        if (errorResponse.getStatusCode() == ProcessErrorCode.CAN_NOT_CONNECT_TO_SERVER.getValue()) {
            message = activity.getString(R.string.error_can_not_connect_server);
        } else {
            message = activity.getString(R.string.error_other);
        }

        Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE).setAction(
                activity.getString(R.string.message_try_again),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing currentUrl lets requestDownload accept the same media URL again
                        // when the reloaded page fetches it.
                        currentUrl = null;
                        loadUrl(webView.getUrl());
                    }
                }).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view's history and page go into the fragment's own bundle.
        webView.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores the web view from the bundle that onSaveInstanceState filled.
        webView.restoreState(savedInstanceState);
    }
} // end SearchFragment
