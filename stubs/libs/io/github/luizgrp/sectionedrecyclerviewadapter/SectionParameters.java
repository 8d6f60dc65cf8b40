/*
 * Stands in for SectionParameters of the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry here serves: the layouts of a
 * section's items and of its header, set through a builder.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    final int itemResourceId;
    /** 0 when the section has no header. */
    final int headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private int headerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
