package lanrofen.pro.avdl.ui.fragment;

import android.view.View;

final class SearchFragment$5 implements View.OnClickListener {
    private SearchFragment fragment;

    SearchFragment$5(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Cleared so the same media URL passes the duplicate check in onLoadResource and is
        // requested again.
        fragment.currentUrl = null;
        fragment.loadUrl(fragment.webView.getUrl());
    }
}
