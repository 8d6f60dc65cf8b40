/*
 * Supplies a RecyclerView with one row per MyVideo in the list given to the constructor, inflating
 * row_my_video and wrapping each row in a MyVideoViewHolder. Callers register up to four listeners
 * through the setters. onBindViewHolder attaches each non-null one to the row or to its download,
 * share or fullscreen button. The button callbacks receive the row's position. The list is kept by
 * reference, so getItemCount and binding read whatever the caller's list holds at that moment.
 * Listeners should be set before rows are bound, because a listener set later only reaches rows
 * bound after that.
 */
package com.obrinia.myvideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.myvideos.R;
import com.obrinia.myvideos.objects.MyVideo;
import com.obrinia.myvideos.objects.MyVideoViewHolder;

import java.util.ArrayList;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoViewHolder> {

    // Store a member variable for the videos
    ArrayList<MyVideo> myVideoArrayList;
    View.OnClickListener clickListener;
    /**
     * Each button listener stays null until its setter runs, and onBindViewHolder skips any button
     * whose listener is null.
     */
    MyVideoViewHolder.OnDownloadButtonItemClickListener dwlBtnListener;
    MyVideoViewHolder.OnShareButtonItemClickListener shareBtnListener;
    MyVideoViewHolder.OnFullscreenClickListener fullscreenListener;

    // Pass in the video array into the constructor
    public MyVideoAdapter(ArrayList<MyVideo> myVideoArrayList) {
        this.myVideoArrayList = myVideoArrayList;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDownloadButtonListener(MyVideoViewHolder.OnDownloadButtonItemClickListener listener) {
        this.dwlBtnListener = listener;
    }

    public void setShareButtonListener(MyVideoViewHolder.OnShareButtonItemClickListener listener) {
        this.shareBtnListener = listener;
    }

    public void setFullscreenListener(MyVideoViewHolder.OnFullscreenClickListener listener) {
        this.fullscreenListener = listener;
    }

    // Inflates the row layout and returns the holder
    @Override
    public MyVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The parent is given to inflate only so the row gets matching layout params. attachToRoot
        // is false because RecyclerView attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View videoView = inflater.inflate(R.layout.row_my_video, parent, false);
        // Return a new holder instance
        MyVideoViewHolder viewHolder = new MyVideoViewHolder(videoView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final MyVideoViewHolder holder, final int position) {
        // position is the adapter index RecyclerView asks for, so it must be between 0 and
        // getItemCount() - 1.
        final MyVideo video = myVideoArrayList.get(position);

        if (clickListener != null) {
            // The shared row listener gets only the clicked view, not a position, so it must find
            // the item from the view itself.
            holder.itemView.setOnClickListener(clickListener);
        }

        if (dwlBtnListener != null) {
            holder.getDownloadBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The anonymous listener captures position at bind time. It reports that
                    // index, not the holder's current adapter position.
                    dwlBtnListener.onDownloadIsClick(v, position);
                }
            });
        }

        if (shareBtnListener != null) {
            holder.getShareBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareBtnListener.onShareIsClick(v, position);
                }
            });
        }

        if (fullscreenListener != null) {
            holder.getBtnFullscreen().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fullscreenListener.onFullscreenClick(v, position);
                }
            });
        }

        // Bind MyVideo data
        holder.bind(video);
    }


    // Return the total count of items
    @Override
    public int getItemCount() {
        // Must agree with the list read in onBindViewHolder, since both use the same reference.
        return myVideoArrayList.size();
    }
}
