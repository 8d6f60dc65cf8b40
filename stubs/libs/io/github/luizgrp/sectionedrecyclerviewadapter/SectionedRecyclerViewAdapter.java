/*
 * Stands in for SectionedRecyclerViewAdapter of the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry here serves: a RecyclerView
 * adapter over sections added in order, each under a tag, that maps every list position to a
 * section's header or to one of its items.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Two view types per section, in the order the sections were added: header, then item. */
    private static final int TYPES_PER_SECTION = 2;
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    /** Every section ever added, so a view type keeps naming the same section. */
    private final List<Section> typeSections = new ArrayList<>();

    /** Adds a section under a new tag, which it returns. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    /** Adds a section under the given tag, replacing the section that had it. */
    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        if (!typeSections.contains(section)) {
            typeSections.add(section);
        }
    }

    /** The list position of the item at position inside the section with that tag. */
    public int getPositionInAdapter(String tag, int position) {
        Section wanted = sections.get(tag);
        if (wanted == null) {
            throw new IllegalArgumentException("No section with the tag " + tag);
        }
        int start = 0;
        for (Section section : sections.values()) {
            if (section == wanted) {
                return start + (section.hasHeader() ? 1 : 0) + position;
            }
            start += section.getSectionItemsTotal();
        }
        throw new IllegalStateException("unreachable");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int end = start + section.getSectionItemsTotal();
            if (position < end) {
                int base = typeSections.indexOf(section) * TYPES_PER_SECTION;
                return base + (section.hasHeader() && position == start ? HEADER : ITEM);
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = typeSections.get(viewType / TYPES_PER_SECTION);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % TYPES_PER_SECTION == HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int end = start + section.getSectionItemsTotal();
            if (position < end) {
                int local = position - start;
                if (section.hasHeader()) {
                    if (local == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    local--;
                }
                section.onBindItemViewHolder(holder, local);
                return;
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
