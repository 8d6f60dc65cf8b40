/*
 * Robolectric tests for the user's video list, its inline and full-screen players, and its share
 * and download actions, run against a stub server's data and files. Videos are checked by
 * comparing the served stub files with the bytes the activity writes to its cache or to a picked
 * folder. open() waits until either rows appear or the no-videos text shows. One test adds a video
 * to the shared stub store and removes it afterwards.
 */
package com.obrinia.myvideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.myvideos.activity.MyVideoFullscreenActivity;
import com.obrinia.myvideos.activity.MyVideosActivity;
import com.obrinia.testing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
public class MyVideosActivityTest extends AppTest {

    /**
     * The name the first row's video is served under. It is used to check both the playback URI
     * and the bytes that are shared.
     */
    private static final String FIRST_FILE = "run-2026-12-12.mp4";

    private static MyVideosActivity open(Intent intent) throws Exception {
        MyVideosActivity activity = Robolectric.buildActivity(MyVideosActivity.class, intent).setup().get();
        // While loading, the chargement view is visible with other text, so the loop keeps
        // waiting. It ends when that view says "no videos" (as in "You have no videos yet.") or
        // when the list has a child.
        waitFor(() -> activity.findViewById(R.id.chargement).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.chargement)).getText().toString().contains("no videos")
                : ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return activity;
    }

    private static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /** The Android player inside the row's (or the full-screen) video view. */
    private static ShadowVideoView player(View videoView) {
        // The row's video view is a ViewGroup whose first child is the Android VideoView. Any
        // other layout makes this cast fail.
        return shadowOf((android.widget.VideoView) ((ViewGroup) videoView).getChildAt(0));
    }

    private static byte[] served(String file) throws Exception {
        // The path is relative, so it resolves against the working directory of the test run.
        return Files.readAllBytes(Paths.get("stubs/server/data/files", file));
    }

    @Test
    public void listsTheUsersVideos() throws Exception {
        MyVideosActivity activity = open(identity(MyVideosActivity.class));
        // The loading view is hidden because rows were found, and the assertion below counts two
        // rows.
        assertEquals(View.GONE, activity.findViewById(R.id.chargement).getVisibility());
        // The video of another site is left out.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Slalom run", ((TextView) row(activity, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("12-12-2026", ((TextView) row(activity, 0).findViewById(R.id.date)).getText().toString());
        assertEquals("Snowpark jump", ((TextView) row(activity, 1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aUserWithNoVideosSeesTheNoVideoText() throws Exception {
        // The user uid-2 of partner 1002 has no videos in the stub data.
        MyVideosActivity activity = open(identity(MyVideosActivity.class)
                .putExtra("PARTNER_ID", "1002").putExtra("UID", "uid-2"));
        assertEquals("You have no videos yet.", ((TextView) activity.findViewById(R.id.chargement)).getText().toString());
    }

    @Test
    public void tappingAVideoPlaysItInTheRowAndFullScreenOpensThePlayer() throws Exception {
        MyVideosActivity activity = open(identity(MyVideosActivity.class));
        View row = row(activity, 0);
        // Tapping the row replaces its thumbnail with the video view.
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.videoView1).getVisibility());
        ShadowVideoView inRow = player(row.findViewById(R.id.videoView1));
        assertTrue(inRow.getVideoURIString().endsWith("/files/" + FIRST_FILE));
        // The test fires the prepared callback itself. A START state afterwards shows that the
        // callback starts playback.
        inRow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, inRow.getCurrentVideoState());

        row.findViewById(R.id.btnFullScreen).performClick();
        // getNextStartedActivity removes the intent it returns, so the next read gets a later
        // start or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVideoFullscreenActivity.class.getName(), started.getComponent().getClassName());
        MyVideoFullscreenActivity fullscreen = Robolectric.buildActivity(MyVideoFullscreenActivity.class, started).setup().get();
        ShadowVideoView player = player(fullscreen.findViewById(R.id.videoFullScreen));
        // The full-screen player must play the same URI the row was playing.
        assertEquals(inRow.getVideoURIString(), player.getVideoURIString());
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        fullscreen.onBackPressed();
        assertTrue(fullscreen.isFinishing());
    }

    @Test
    public void shareSendsTheDownloadedFileThroughAChooser() throws Exception {
        MyVideosActivity activity = open(identity(MyVideosActivity.class));
        row(activity, 0).findViewById(R.id.btnShareVideo).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is exposed through the app's FileProvider authority instead of a file
        // path.
        assertEquals("com.obrinia.avoriaz.fileprovider", stream.getAuthority());
        // The downloaded copy is written to images/videoObrinia.mp4 in the cache directory, and it
        // must match the served file byte for byte.
        assertArrayEquals(served(FIRST_FILE), Files.readAllBytes(new File(activity.getCacheDir(), "images/videoObrinia.mp4").toPath()));
        // The progress bar ends up INVISIBLE, not GONE.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aShareWhoseFileIsMissingHidesTheProgressAndSaysSo() throws Exception {
        // The stub store is shared by all tests. The added video for uid-2 names lost.mp4, a file
        // the server does not serve, and finally removes it again by taking off the last element.
        JSONArray stored = Data.get("myvideos").getJSONArray("videos");
        stored.put(new JSONObject().put("PARTNER_ID", "1002").put("UID", "uid-2").put("SITE_ID", "90")
                .put("Name", "Lost run").put("Created", "2026-12-20T10:00:00Z").put("File", "lost.mp4"));
        try {
            MyVideosActivity activity = open(identity(MyVideosActivity.class).putExtra("PARTNER_ID", "1002").putExtra("UID", "uid-2"));
            row(activity, 0).findViewById(R.id.btnShareVideo).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // The missing file gives the same toast as an unavailable service.
            assertEquals("The service is unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        } finally {
            stored.remove(stored.length() - 1);
        }
    }

    @Test
    public void downloadAsksForAFolderAndWritesTheFileThere() throws Exception {
        MyVideosActivity activity = open(identity(MyVideosActivity.class));
        // With the permission already granted, the download button goes straight to the folder
        // picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(activity, 1).findViewById(R.id.btnDownloadVideo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // The user picks the Movies folder of the device's storage.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // The tree URI names the primary storage's Movies folder, which is the directory created
        // just above.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies");
        // receiveResult hands the picked tree back to the activity as the result of the picker
        // intent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The video has been saved.", ShadowToast.getTextOfLatestToast());
        // Row 1's video, run-2026-12-15.mp4, is written into Movies under its served name.
        assertArrayEquals(served("run-2026-12-15.mp4"), Files.readAllBytes(new File(movies, "run-2026-12-15.mp4").toPath()));
    }

    @Test
    public void refusedStoragePermissionSaysSo() throws Exception {
        MyVideosActivity activity = open(identity(MyVideosActivity.class));
        // No permission was granted here, so the download button asks for it with request code
        // 101.
        row(activity, 0).findViewById(R.id.btnDownloadVideo).performClick();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission result is delivered by hand as denied, which must produce the explanatory
        // toast.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage access is needed to save the video.", ShadowToast.getTextOfLatestToast());
    }
}
