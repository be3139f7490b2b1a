/*
 * Shape data for a container shape, with a Bounds object as its properties and an optional
 * Scene3D. It reports transparency when its own fill is transparent or when any child shape
 * carries fill data that is.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.Iterator;

abstract class AbstractShapeContainer extends AbstractShapeFill {
    private Scene3D scene3D;

    @Override
    protected final void initProperties() {
        // Bounds is installed here, and getFormatStore later returns this same object typed as
        // ShapeTransform.
        properties = new Bounds();
    }

    @Override
    public final boolean hasTransparency() throws Exception {
        if (super.hasTransparency()) {
            return true;
        }
        // Every child node is cast to ShapeBase. Children for which findOfType returns null are
        // skipped, and the first transparent child ends the scan.
        Iterator iterator = getShape().getChildNodes().iterator();
        while (iterator.hasNext()) {
            ShapeBase shape = (ShapeBase) iterator.next();
            AbstractShapeFill diao;
            if ((diao = NodeUtils.findOfType(shape.getShapeData(),
                    AbstractShapeFill.class)) != null && diao.hasTransparency()) {
                return true;
            }
        }
        return false;
    }

    final Scene3D getScene3D() {
        return scene3D;
    }

    final void setScene3D(Scene3D value) {
        scene3D = value;
    }

    final ShapeTransform getFormatStore() {
        return properties;
    }
}
