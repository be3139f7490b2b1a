package tika.words;

import java.util.Iterator;
import tika.words.internal.CollectionUtil;

/**
 * A shape that contains (groups) other shapes. This class serves as a base for both
 * grouped shapes and canvas shapes.
 */
abstract class ContainerShapeBase extends FilledShape {

    @Override
    protected final void initTransform() {
        transform = new TextTransform();
    }

    /**
     * Checks if the shape or any of its children have transparent fill.
     *
     * @return if shape has transparent fill.
     */
    @Override
    public final boolean hasTransparency() throws Exception {
        // The shape's own fill is checked first, so the children are scanned only when it is
        // opaque.
        if (super.hasTransparency()) return true;

        FilledShape fs;
        // Every child node must be a ShapeBase, or the cast throws. Only children whose link is a
        // FilledShape are asked, and each of those checks its own children in turn.
        Iterator iterator = getShapeNode().getChildNodes().iterator();
        while (iterator.hasNext()) {
            ShapeBase sh = (ShapeBase) iterator.next();
            if ((fs = CollectionUtil.cast(sh.getTextBoxLink(), FilledShape.class)) != null)
                if (fs.hasTransparency()) return true;
        }
        return false;
    }

    private Scene3D shapeLayout;

    final Scene3D getShapeLayout() {
        return shapeLayout;
    }

    final void setShapeLayout(Scene3D value) {
        shapeLayout = value;
    }

    final ShapeTransform getShapeFormat() {
        return transform;
    }
}
