package lanrofen.pro.avdl.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.pelvador.tube_video_downloader.ui.activity.GetLinkActivity;

import lanrofen.pro.avdl.model.DownloadResponse;

/**
 * Opens the format list for the result's page.
 */
final class SearchFragment$3 implements View.OnClickListener {
    private final SearchFragment fragment;
    private final DownloadResponse downloadResponse;

    SearchFragment$3(SearchFragment fragment, DownloadResponse downloadResponse) {
        this.fragment = fragment;
        this.downloadResponse = downloadResponse;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.activity, GetLinkActivity.class);
        intent.putExtra("streamingUrlKey", downloadResponse.getInfo().getWebpage_url());
        fragment.startActivity(intent);
    }
}
