/*
 * Narrows the node-type filter for type 18 to shapes that report an image.
 */
package tika.words;

final class ImageShapeFilter extends NodeTypeFilter
{
    public ImageShapeFilter() {
        super(new int[] { 18 });
    }
    
    @Override
    final boolean matchesNode(final Node node) throws Exception {
        // The cast to Shape is only reached after the base type match has passed.
        if (super.matchesNode(node)) {
            final Shape shape = (Shape)node;
            return shape.hasImage();
        }
        return false;
    }
}
