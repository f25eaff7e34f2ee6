/*
 * Robolectric tests for GetLinkActivity and PlayVideoActivity. The first test stores a two-format
 * result parsed by Gson and a saved size for the second format's URL, then checks the list rows.
 * It drives RenameDialog twice: Cancel must enqueue nothing, and confirming must enqueue one
 * DownloadManager request for the tapped format's URL, with the entered name as the file. The
 * second test checks that the video extra reaches the VideoView and that playback has started.
 */
package com.pelvador.tube_video_downloader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvador.tube_video_downloader.R;

import lanrofen.pro.avdl.CustomApp;
import lanrofen.pro.avdl.model.DownloadResponse;
import lanrofen.pro.avdl.widget.RenameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class GetLinkActivityTest {
    private static final String PAGE = "http://localhost/page";

    /**
     * performItemClick fires the list's click listener. Idling the main looper runs the dialog
     * fragment's show transaction, so the latest dialog is the rename dialog.
     */
    private static AlertDialog openRename(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsFormatsAndDownloadsTheTappedOneUnderTheEnteredName() {
        CustomApp.downloadResponses.put(PAGE, new Gson().fromJson("{\"info\": {\"webpage_url\": \"" + PAGE
                + "\", \"formats\": [{\"url\": \"http://localhost/v/low.mp4\", \"format\": \"360p\"},"
                + " {\"url\": \"http://localhost/v/high.mp4\", \"format\": \"720p\"}]}}", DownloadResponse.class));
        Context context = RuntimeEnvironment.getApplication();
        // Stores 3 << 20 = 3145728 bytes under the 720p URL in "preferenceName"; the JSON has no
        // filesize, and the row is expected to show "3.0 MB", as 3145728 / 1048576 = 3.0.
        context.getSharedPreferences("preferenceName", Context.MODE_PRIVATE).edit()
                .putLong("http://localhost/v/high.mp4", 3 << 20).commit();

        Intent intent = new Intent(context, GetLinkActivity.class).putExtra("streamingUrlKey", PAGE);
        GetLinkActivity activity = Robolectric.buildActivity(GetLinkActivity.class, intent).setup().get();
        // The ListView is the activity's whole content view, so it is the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1 straight from the adapter, without waiting for the ListView to lay out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("720p", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("3.0 MB", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        AlertDialog dialog = openRename(list, 1);
        EditText name = dialog.findViewById(R.id.name_input);
        // The name field starts with the tapped URL's last path segment.
        assertEquals("high.mp4", name.getText().toString());
        // A name entered in the folder browser replaces the input's text.
        ((RenameDialog) activity.getSupportFragmentManager().findFragmentByTag(RenameDialog.TAG)).onNameEntered("clip.mp4");
        assertEquals("clip.mp4", name.getText().toString());
        // Cancelling must leave the download queue empty.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowDownloads.getRequestCount());

        dialog = openRename(list, 0);
        ((EditText) dialog.findViewById(R.id.name_input)).setText("holiday.mp4");
        // Confirming the renamed first format must enqueue exactly one request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowDownloads.getRequestCount());
        DownloadManager.Request request = shadowDownloads.getRequest(0);
        assertEquals("http://localhost/v/low.mp4", shadowOf(request).getUri().toString());
        // Only the path's end is checked, because the directory before it is the public Downloads
        // folder from Environment.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/holiday.mp4"));
    }

    @Test
    public void playerPlaysTheGivenVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("videoPathKey", "http://localhost/v/low.mp4");
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        android.widget.VideoView video = (android.widget.VideoView)
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost/v/low.mp4", shadowOf(video).getVideoPath());
        // The activity starts playback in onCreate, so the video is already playing after setup.
        assertTrue(video.isPlaying());
    }
}
