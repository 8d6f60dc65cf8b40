/*
 * Shows the user's videos in a one-column list fetched from a remote service, and lets each row
 * play inline, open fullscreen, be shared or be downloaded to a folder the user picks. onCreate
 * reads the user ids from the launching intent and sends a request whose JSON reply arrives in
 * OnSocketCompleted, which builds MyVideo items, fills the adapter and wires the row buttons. A
 * download runs as a chain: the button stores the row URL in urlVideo, a storage permission
 * request with code 101 may come first, then a folder picker with code 42, and onActivityResult
 * starts DownloadVideo, which reads urlVideo. Sharing copies the video into the cache on a plain
 * thread and hands it to other apps through a FileProvider content Uri.
 */
package com.obrinia.myvideos.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.ItemClickSupport;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.myvideos.R;
import com.obrinia.myvideos.adapter.MyVideoAdapter;
import com.obrinia.myvideos.objects.FileUtil;
import com.obrinia.myvideos.objects.MyVideo;
import com.obrinia.myvideos.objects.MyVideoViewHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is passed to the request client as its callback, so the server reply comes
 * back through OnSocketCompleted.
 */
public class MyVideosActivity extends AppCompatActivity implements OnSocketCompleted {
    /**
     * Filled from intent extras in getInfosIntent; uid and partnerId identify the user in the
     * video request.
     */
    private String uid, email, partnerId, firstName, lastName;
    private TextView chargement;
    /**
     * Backing list for the adapter; every row listener uses its position as an index into this
     * list, so items must keep the order in which they were added.
     */
    ArrayList<MyVideo> myVideoArrayList = new ArrayList<>();
    private ProgressBar progBar;
    private RecyclerView recyclerView;
    /**
     * Set on each download click and read later by DownloadVideo once the folder picker returns,
     * so it always holds the URL of the most recently clicked row.
     */
    private String urlVideo = "";



    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context in one whose locale comes from the language saved in shared
        // preferences, before any resources are loaded, so strings follow the app setting rather
        // than the device setting.
        Configuration configuration = new Configuration();
        String language = base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "");
        configuration.setLocale(Locale.forLanguageTag(language));

        Context context = base.createConfigurationContext(configuration);
        super.attachBaseContext(context);
        // SplitCompat.install needs the attached context, so it must come after
        // super.attachBaseContext.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_videos);

        // Views are looked up first, because the toolbar setup and later callbacks use them, and
        // the intent extras must be read before getMyVideos puts uid and partnerId into the
        // request.
        getUI();
        placeToolbar();
        getInfosIntent();

        // A grid with a span count of 1 lays rows out as a single vertical column.
        GridLayoutManager layout = new GridLayoutManager(this, 1);

        this.recyclerView.setLayoutManager(layout);

        // The request is asynchronous; the list stays empty and the loading text stays visible
        // until OnSocketCompleted runs.
        getMyVideos();

    }

    /**
     * Builds the JSON request for all of this user's videos on the configured site and executes
     * it; if building the message throws JSONException, message is left null and is still passed
     * to the client.
     */
    private void getMyVideos() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetAllMovieOfUserSite(partnerId, uid, ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MyVideosActivity","message : "+message);
        // The client gets this activity as its completion target plus the application context.
        ObriniaClient requestClient = new ObriniaClient(this, getApplicationContext());
        requestClient.execute(message);

    }

    private void getUI() {
        chargement = findViewById(R.id.chargement);
        recyclerView = findViewById(R.id.recyclerView);
        progBar = findViewById(R.id.progressBar);
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titlePage = findViewById(R.id.titleToolbar);
        titlePage.setText(getResources().getString(R.string.titleMyVideos));

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above; home-as-up shows the back arrow
        // that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getInfosIntent() {
        // A missing extra leaves the matching field null.
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this activity rather than navigating to a parent.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // 42 is the request code of the folder picker, started either from the download button or
        // after the permission grant; a cancel or any other code does nothing.
        if (reqCode == 42 && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            // The picker returns a tree Uri; it is turned into the document Uri of the tree root,
            // and FileUtil converts that into a file-system path that DownloadVideo uses as its
            // target folder.
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                    DocumentsContract.getTreeDocumentId(treeUri));
            String path = FileUtil.getFullPathFromTreeUri(docUri, this);
            DownloadVideo dl = new DownloadVideo();
            Log.d("VIDEODWL", "url : "+urlVideo+" path : "+path);
            Log.d("VIDEODWL", "path complete = "+ Environment.getDataDirectory()+path);
            // Only the folder path is passed, because DownloadVideo reads the video URL from the
            // urlVideo field.
            dl.execute(path);
        }
    }

    @Override
    public void OnSocketCompleted(String response) {
        // A null response, a false STATUS or any JSONException while parsing shows the
        // service-problem toast and leaves the list unfilled.
        if (response != null) {
            try {
                JSONObject resp = new JSONObject(response);
                Log.d("MyVideosActivity", "response : " + resp.toString());

                boolean status = resp.getBoolean("STATUS");
                Log.d("MyVideosActivity", "status : " + status);

                if(status) {
                    // Reading the value with getString and parsing it again accepts the list
                    // whether it arrives as a JSON array or as a string holding one.
                    JSONArray listofmyVideos = new JSONArray(resp.getString("LISTOFYOUSTIMOVIE"));
                    for (int i = 0; i < listofmyVideos.length(); i++) {
                        Log.d("MyVideosActivity", "listofmyVideos : " + listofmyVideos.toString());
                        // Each element is parsed from its string form, so entries work whether
                        // they are objects or JSON strings.
                        JSONObject myVideo = new JSONObject(listofmyVideos.get(i).toString());
                        Log.d("MyVideosActivity", "myVideo : " + myVideo.toString());
                        String dateCreation = myVideo.getString("DateCreation");
                        String s3URLMovie = myVideo.getString("S3URLMovie");
                        String name = myVideo.getString("Name");
                        Log.d("MyVideosActivity", "dateCreation : " + dateCreation);
                        Log.d("MyVideosActivity", "s3URLMovie : " + s3URLMovie);
                        Log.d("MyVideosActivity", "name : " + name);
                        // Converts the server timestamp from the "EEE, dd MMM yyyy HH:mm:ss zzz"
                        // pattern into the "dd-MM-yyyy" form stored in MyVideo.
                        String dateConverted = Utils.formateDateFromstring("EEE, dd MMM yyyy HH:mm:ss zzz", "dd-MM-yyyy", dateCreation);
                        MyVideo myVid = new MyVideo(dateConverted, s3URLMovie, name);
                        myVideoArrayList.add(myVid);
                    }
                    // The loading text is hidden, then reused as the empty-list message when the
                    // reply held no videos.
                    chargement.setVisibility(View.GONE);
                    if (myVideoArrayList.isEmpty()) {
                        chargement.setVisibility(View.VISIBLE);
                        chargement.setText(R.string.no_video);
                    }

                    // The adapter and all row listeners are created on each successful reply.
                    MyVideoAdapter adapter = new MyVideoAdapter(myVideoArrayList);
                    adapter.setDownloadButtonListener(new MyVideoViewHolder.OnDownloadButtonItemClickListener() {
                        @Override
                        public void onDownloadIsClick(View view, int position) {
                            // The URL is stored before any permission or picker step, since those
                            // later callbacks only receive request codes, not the row.
                            urlVideo = myVideoArrayList.get(position).getUrl();
                            // WRITE_EXTERNAL_STORAGE must be granted before the picker is shown;
                            // both branches request it with code 101, and
                            // onRequestPermissionsResult opens the picker once it is granted.
                            if (ContextCompat.checkSelfPermission(MyVideosActivity.this,
                                    Manifest.permission.
                                            WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.
                                        shouldShowRequestPermissionRationale(MyVideosActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    ActivityCompat.requestPermissions(MyVideosActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            101);
                                } else {
                                    ActivityCompat.requestPermissions(MyVideosActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            101);
                                }

                            } else {
                                // Permission already held: go straight to the folder picker, whose
                                // result arrives in onActivityResult with code 42.
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, 42);
                            }
                        }
                    });

                    adapter.setShareButtonListener(new MyVideoViewHolder.OnShareButtonItemClickListener() {
                        @Override
                        public void onShareIsClick(View view, int position) {
                            // Shown here on the UI thread; the worker hides it again through
                            // runOnUiThread, either after the chooser starts or in shareFailed.
                            progBar.setVisibility(View.VISIBLE);

                            // Copied into a final local so the anonymous Runnable can capture it.
                            final int pos = position;
                            // Network and file I/O run on a separate thread so the click handler
                            // returns at once and the main thread is not blocked.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        try {
                                            URL url = new URL(myVideoArrayList.get(pos).getUrl());
                                            URLConnection urlConnection = url.openConnection();

                                            // Open a connection to that URL.
                                            urlConnection.connect();

                                            InputStream input = urlConnection.getInputStream();

                                            // Write the downloaded file to the cacheDirectory
                                            File imagesDir = new File(getCacheDir(), "images");
                                            // If the folder cannot be created, the
                                            // FileOutputStream below throws and the catch reports
                                            // the failure through shareFailed.
                                            imagesDir.mkdirs();
                                            // Every share writes to the same fixed cache file, so
                                            // each share overwrites the previous one.
                                            FileOutputStream output = new FileOutputStream(getCacheDir()+"/images/videoObrinia.mp4");

                                            // Copies in 1 KB chunks until read returns -1; a
                                            // 2500-byte video is read as 1024, 1024 and 452 bytes,
                                            // and then -1.
                                            final int BUFFER_SIZE = 1024;
                                            final byte[] buffer = new byte[BUFFER_SIZE];
                                            int bytesRead = 0;
                                            while ((bytesRead = input.read(buffer)) != -1) {
                                                output.write(buffer, 0, bytesRead);
                                            }

                                            Log.d("SHARE", ""+output);

                                            // Close the FileOutput when done
                                            output.flush();
                                            output.close();
                                            input.close();

                                            // Now read the file we just created...
                                            File imagePath = new File(getCacheDir(), "images");
                                            File newFile = new File(imagePath, "videoObrinia.mp4");

                                            // getUriForFile only succeeds for a provider
                                            // registered under this authority whose paths cover
                                            // the cache images folder; otherwise it throws
                                            // IllegalArgumentException, which the outer catch
                                            // passes to shareFailed.
                                            Uri uri = FileProvider.getUriForFile(MyVideosActivity.this,  getApplication().getPackageName() + ".fileprovider", newFile);

                                            // If we have a Uri make the share intent!
                                            if (uri != null) {

                                                // First create an intent with an action "android.intent.action.SEND"
                                                Intent intent = new Intent();

                                                // .setAction(Intent.ACTION_SEND) - this tells the calling intent that we want share some data to another app
                                                intent.setAction(Intent.ACTION_SEND);

                                                // set the permission as FLAG_GRANT_READ_URI_PERMISSION. This is just a 'permission' to let the other app read it.
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                // .setDataAndType() - it takes two parameters - the actual data to send, and the MIME type
                                                // of the data, resolved from the content Uri.
                                                intent.setDataAndType(uri, getContentResolver().getType(uri));

                                                // .putExtra() - this takes 2 parameters - the first ("android.intent.extra.STREAM") sets the type of data you are sending,
                                                // the second is purely the Uri of the data
                                                intent.putExtra(Intent.EXTRA_STREAM, uri);

                                                // Wrap it inside Intent.createChooser() to show up a Chooser titled with the app name.
                                                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
                                                // The progress bar is a view and may only be changed
                                                // on the UI thread.
                                                MyVideosActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progBar.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }
                                        } catch (IOException e) {
                                            // Connection, read and write failures, including a
                                            // malformed URL, end here.
                                            e.printStackTrace();
                                            shareFailed();
                                        }
                                    } catch (Exception e) {
                                        // Runtime exceptions such as the IllegalArgumentException
                                        // from FileProvider end here; both catches report through
                                        // shareFailed.
                                        e.printStackTrace();
                                        shareFailed();
                                    }
                                }
                            });

                            thread.start();
                        }
                    });

                    adapter.setFullscreenListener(new MyVideoViewHolder.OnFullscreenClickListener() {
                        @Override
                        public void onFullscreenClick(View view, int position) {
                            Intent startFullScreenActivity = new Intent(MyVideosActivity.this, MyVideoFullscreenActivity.class);
                            startFullScreenActivity.putExtra("URL_VIDEO", myVideoArrayList.get(position).getUrl());
                            startActivity(startFullScreenActivity);
                        }
                    });
                    this.recyclerView.setAdapter(adapter);

                    configureOnClickRecyclerView();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 101 from the download button is handled; a denial, or an empty grant array
        // from an interrupted request, shows the storage-permission toast and opens no picker.
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, 42);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permissionStorage), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Called from the share thread when the share could not be prepared: hides the progress bar and
     * says so, on the UI thread.
     */
    private void shareFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MyVideosActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tapping a row hides its thumbnail and play button, shows the inline VideoView and the
     * fullscreen button, and starts playback once the video is prepared; the views are looked up
     * inside the tapped row v, so each row plays on its own.
     */
    private void configureOnClickRecyclerView() {
        ItemClickSupport.addTo(recyclerView, R.layout.activity_my_videos)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Log.d("MyVideosActivity", "onItemClicked");
                        final VideoView video = v.findViewById(R.id.videoView1);
                        final View image = v.findViewById(R.id.imageView1);
                        final View play = v.findViewById(R.id.buttonPlay);
                        image.setVisibility(View.GONE);
                        play.setVisibility(View.GONE);
                        video.setVisibility(View.VISIBLE);
                        final View btnFullScreen = v.findViewById(R.id.btnFullScreen);
                        btnFullScreen.setVisibility(View.VISIBLE);
                        // This local shadows the urlVideo field, so playing a row never changes
                        // the download target.
                        final String urlVideo = myVideoArrayList.get(position).getUrl();
                        video.setVideoURI(Uri.parse(urlVideo));
                        video.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared() {
                                // Playback starts only after preparation completes, because the
                                // stream must load first.
                                video.setFocusable(true);
                                video.start();
                            }
                        });
                        // Reload the video once it has finished playing
                        video.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion() {
                                // Sets the same URL again when playback ends, using the copy
                                // captured for this row.
                                video.setVideoPath(urlVideo);
                            }
                        });
                    }
                });
    }

    /**
     * Downloads the file at urlVideo into the folder given as the first argument, with a
     * ProgressDialog shown from onPreExecute until onPostExecute; the success or failure toast is
     * posted from doInBackground through runOnUiThread.
     */
    class DownloadVideo extends AsyncTask<String, String, String> {
        String reponse = "";

        /**
         * Built when the task is constructed in onActivityResult, on the UI thread, with the
         * activity as its context.
         */
        private ProgressDialog dialog = new ProgressDialog(MyVideosActivity.this);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage(getString(R.string.downloadVideo)+"...");
            dialog.show();

        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected String doInBackground(String... paths) {
            int count;
            try {
                // The URL is read from the field when the task runs, so it is whatever the last
                // download click stored.
                URL url = new URL(urlVideo);
                // This connection is only used to read the content length; the bytes themselves
                // come from a second stream opened with url.openStream.
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);

                // The file name is the text after the last '/', so "a/b/clip.mp4" gives
                // "clip.mp4"; a URL with no '/' gives the whole string, because lastIndexOf
                // returns -1.
                String downloadFileName = urlVideo.substring(urlVideo.lastIndexOf('/') + 1);

                // Fall back to the public Downloads directory when no folder was picked
                File file;
                // A root or empty path from the picker falls back to the public Downloads folder;
                // any other path is used as the folder itself.
                if(paths[0].equals("/") || paths[0].equals("")) {
                    file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                } else {
                    file = new File(paths[0]);
                }
                File destinationFile = new File(file, downloadFileName);

            // Output stream to write file
            FileOutputStream output = new FileOutputStream(destinationFile);

            byte data[] = new byte[1024];

            // A long, so total*100 does not overflow for large files before the division.
            long total = 0;

            // Progress is only computed when the length is known and positive; with a length of
            // 4000, after three 1024-byte reads total is 3072 and 3072*100/4000 gives 76.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (lenghtOfFile > 0) {
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    Log.d("MyVideosActivity","Progress: "+(int)((total*100)/lenghtOfFile));
                }

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

                // Reached only when the whole copy succeeded; any exception in the try, such as a
                // failed connection or a folder that cannot be written, takes the failure path
                // below.
                reponse = getResources().getString(R.string.downloadVideoSuccess);
                MyVideosActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyVideosActivity.this, R.string.downloadVideoSuccess, Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                // The failure toast is posted to the UI thread because doInBackground runs on a
                // worker thread.
                Log.e("Error: ", "" + e.getMessage());
                reponse = getResources().getString(R.string.downloadVideoFail);
                MyVideosActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyVideosActivity.this, R.string.downloadVideoFail, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The outcome is reported through the toasts rather than this return value, so
            // onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String message) {

            Log.d("MyVideosActivity", "urlVideo : " + "onPostExecute");

            // Dismisses only a dialog that is still showing, so the call is skipped if it has
            // already closed.
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }
}
