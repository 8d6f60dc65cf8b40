/*
 * Holds the views of one row_my_video row, looked up once in the constructor, and fills the title
 * and date text from a MyVideo in bind. The constructor also posts a task that, once the row has
 * been laid out, sets the VideoView's height to 16:9 of its measured width. The getters expose the
 * buttons so the adapter can attach click handlers. The three nested interfaces define the
 * callbacks that receive the clicked view and the row position.
 */
package com.obrinia.myvideos.objects;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.obrinia.myvideos.R;

public class MyVideoViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private TextView date;
    public VideoView video;
    public Button downloadBtn;
    public ImageButton btnFullscreen;
    public Button shareBtn;

    public MyVideoViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        date = itemView.findViewById(R.id.date);
        video = itemView.findViewById(R.id.videoView1);
        downloadBtn = itemView.findViewById(R.id.btnDownloadVideo);
        btnFullscreen = itemView.findViewById(R.id.btnFullScreen);
        shareBtn = itemView.findViewById(R.id.btnShareVideo);

        // The measured size is 0 until the view has been laid out, so resize once it is posted.
        video.post(new Runnable() {
            @Override
            public void run() {
                int width = video.getMeasuredWidth();
                int height = video.getMeasuredHeight();

                // 16:9 format: height = (width * 9) / 16
                double ratio = 16d / 9d;
                // Dividing by 16/9 gives the 16:9 height. For example, a measured width of 1080
                // gives about 607.5, which the int cast truncates to 607. New RelativeLayout
                // params replace whatever params the row layout gave the VideoView.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int)(width / ratio));
                video.setLayoutParams(params);
            }
        });
    }


    public Button getDownloadBtn() {
        return downloadBtn;
    }

    public Button getShareBtn() {
        return shareBtn;
    }

    public ImageButton getBtnFullscreen() {
        return btnFullscreen;
    }

    /**
     * Only the two text views are filled here; the VideoView and buttons are not touched by
     * binding.
     */
    public void bind(MyVideo myVideo) {
        // Set item views based on the video data
        title.setText(myVideo.getMovieName());
        date.setText(myVideo.getDateCreation());
    }

    /**
     * Each callback receives the clicked button and the row position that the adapter captured
     * when it bound the row.
     */
    public interface OnDownloadButtonItemClickListener {
        void onDownloadIsClick(View v, int position);
    }

    public interface OnShareButtonItemClickListener {
        void onShareIsClick(View v, int position);
    }

    public interface OnFullscreenClickListener {
        void onFullscreenClick(View v, int position);
    }
}
