/*
 * Matches only type 18 nodes, which are then cast to Shape, and of those only the ones whose
 * hasImage is true.
 */
package com.drarorel.tika.asp.words;

final class ImageShapeFilter extends NodeTypeMatcher {
    public ImageShapeFilter() {
        super(new int[]{18});
    }

    @Override
    final boolean matches(Node node) throws Exception {
        if (!super.matches(node)) return false;
        return ((Shape) node).hasImage();
    }
}
