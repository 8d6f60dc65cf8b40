package com.obrinia.core.objects;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on the rows of a RecyclerView with their adapter position. One instance per
 * RecyclerView, kept in the view's tag under the key given to addTo.
 */
public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                // A row being removed has no position any more.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClicked(recyclerView, position, v);
                }
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    if (onItemClickListener != null) {
                        view.setOnClickListener(onClickListener);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView, int tagKey) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(tagKey, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /** The support of that RecyclerView, made on the first call. tagKey must be a resource id. */
    public static ItemClickSupport addTo(RecyclerView view, int tagKey) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(tagKey);
        if (support == null) {
            support = new ItemClickSupport(view, tagKey);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Rows already on screen get the listener now; later ones when they are attached.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(listener != null ? onClickListener : null);
        }
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
