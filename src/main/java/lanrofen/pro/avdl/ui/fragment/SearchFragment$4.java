package lanrofen.pro.avdl.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.pelvador.tube_video_downloader.ui.activity.PlayVideoActivity;

import lanrofen.pro.avdl.model.DownloadResponse;

/**
 * Plays the result's first format.
 */
final class SearchFragment$4 implements View.OnClickListener {
    private final SearchFragment fragment;
    private final DownloadResponse downloadResponse;

    SearchFragment$4(SearchFragment fragment, DownloadResponse downloadResponse) {
        this.fragment = fragment;
        this.downloadResponse = downloadResponse;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.activity, PlayVideoActivity.class);
        intent.putExtra("videoPathKey", downloadResponse.getInfo().getFormats().get(0).getUrl());
        fragment.startActivity(intent);
    }
}
