/*
 * Pairs a ScaledFont with an array of Cluster objects and a float ratio, and can total the
 * clusters' widths at that style.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.Cluster;

final class ClusterLine {
    public ClusterLine(ScaledFont style, Cluster[] clusters, float ratio) {
        this.style = style;
        this.clusters = clusters;
        this.ratio = ratio;
    }

    public final ScaledFont getStyle() {
        return this.style;
    }

    public final float getRatio() {
        return this.ratio;
    }

    public final Cluster[] getClusters() {
        return this.clusters;
    }

    /**
     * Sums each cluster's width, passing both the font's own size and the scaled style size to
     * every cluster; an empty array gives 0.
     */
    public final float computeWidth() {
        float width = 0.0F;
        for (Cluster cluster : this.clusters)
            width += cluster.getWidth(this.style.getFont().getSize(), this.style.getSize());
        return width;
    }

    private ScaledFont style;

    private Cluster[] clusters;

    private float ratio;
}
