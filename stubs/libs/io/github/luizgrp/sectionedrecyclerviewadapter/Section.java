/*
 * Stands in for Section of the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry here serves: one group of a
 * sectioned list, an optional header followed by its items, each inflated from the layouts of its
 * SectionParameters and bound by the subclass with positions counted inside the section.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    private final SectionParameters parameters;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    /** The number of items, the header not counted. */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** position is the item's index inside this section. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** The header's holder; a section with a header layout overrides it to bind its views. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    boolean hasHeader() {
        return parameters.headerResourceId != 0;
    }

    int getHeaderResourceId() {
        return parameters.headerResourceId;
    }

    int getItemResourceId() {
        return parameters.itemResourceId;
    }

    /** The rows this section takes in the list: its header, if any, and its items. */
    int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }
}
