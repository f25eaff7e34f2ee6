/*
 * Lists the formats of one cached server result and enqueues a system download for the tapped one.
 * onCreate looks the result up in CustomApp.downloadResponses by the "streamingUrlKey" extra, so
 * the caller must have stored it there first. Each row shows the format text, and
 * NetWorkUtils.showFileSize fills its second line, with size_unknown as the fallback. A tap opens
 * RenameDialog through rename, and the dialog's listener passes the entered name to download.
 */
package com.pelvador.tube_video_downloader.ui.activity;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvador.tube_video_downloader.R;

import lanrofen.pro.avdl.CustomApp;
import lanrofen.pro.avdl.model.DownloadFormatResponse;
import lanrofen.pro.avdl.util.NetWorkUtils;
import lanrofen.pro.avdl.widget.RenameDialog;

import java.util.List;

/**
 * Lists the formats of the result cached under "streamingUrlKey", each with its file size. A
 * tapped format is downloaded under the name entered in the rename dialog.
 */
public class GetLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        final List<DownloadFormatResponse> formats = CustomApp.downloadResponses
                .get(getIntent().getStringExtra("streamingUrlKey")).getInfo().getFormats();
        final NetWorkUtils netWorkUtils = new NetWorkUtils(this);

        listView.setAdapter(new ArrayAdapter<DownloadFormatResponse>(this, android.R.layout.simple_list_item_2, formats) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one; a new row is inflated with
                // attachToRoot false because the ListView adds it itself.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                DownloadFormatResponse format = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(format.getFormat());
                netWorkUtils.showFileSize(row.findViewById(android.R.id.text2), format,
                        getString(R.string.size_unknown));
                return row;
            }
        });
        // formats is the list the adapter holds, so the clicked position indexes it directly.
        listView.setOnItemClickListener((parent, view, position, id) -> rename(formats.get(position)));
    }

    private void rename(final DownloadFormatResponse format) {
        // Example: a URL ending in /v/high.mp4 seeds the dialog with "high.mp4".
        RenameDialog dialog = RenameDialog.newInstance(Uri.parse(format.getUrl()).getLastPathSegment(), null);
        dialog.setListener(newName -> download(format.getUrl(), newName));
        dialog.show(getSupportFragmentManager(), RenameDialog.TAG);
    }

    private void download(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file goes into the public Downloads folder under exactly the entered name, so that
        // name also sets the extension.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // Keeps a notification visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }
}
