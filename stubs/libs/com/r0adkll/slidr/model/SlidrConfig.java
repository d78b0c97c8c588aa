/*
 * Stand-in for the Slidr library's config (see Slidr): only whether the swipe must start at the edge.
 */
package com.r0adkll.slidr.model;

public class SlidrConfig {

    private final boolean edgeOnly;

    private SlidrConfig(boolean edgeOnly) {
        this.edgeOnly = edgeOnly;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    public static class Builder {
        private boolean edge;

        public Builder edge(boolean edge) {
            this.edge = edge;
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(edge);
        }
    }
}
