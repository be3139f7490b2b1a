/*
 * Holds clusters that share one sized font. measureWidth adds each cluster's width computed from
 * the font's units per em and point size, so the separate size field takes no part in the total.
 */
package tika.words.internal;

import tika.words.Cluster;

final class ClusterRun {
    public ClusterRun(SizedFont font, Cluster[] clusters, float size) {
        this.font = font;
        this.clusters = clusters;
        this.size = size;
    }

    public final SizedFont getFont() {
        return font;
    }

    public final float getSize() {
        return size;
    }

    public final Cluster[] getClusters() {
        return clusters;
    }

    public final float measureWidth() {
        float width = 0;
        for (Cluster cluster : clusters) {
            width += cluster.getWidth(font.getTrueTypeFont().getUnitsPerEm(), font.getSizePoints());
        }
        return width;
    }

    private SizedFont font;
    private float size;
    private Cluster[] clusters;
}
