package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.Iterator;

/**
 * Shape data for containers. Its properties are always a Bounds object.
 */
abstract class AbstractShapeContainer extends AbstractShapeFill {
    private Scene3D frame;

    @Override
    protected final void initProperties() {
        properties = new Bounds();
    }

    @Override
    public final boolean hasTransparency() throws Exception {
        if (super.hasTransparency()) {
            return true;
        }
        Iterator iterator = getShape().getChildNodes().iterator();
        while (iterator.hasNext()) {
            // Assumes every child node is a ShapeBase.
            ShapeBase shape = (ShapeBase) iterator.next();
            AbstractShapeFill diao;
            if ((diao = NodeUtils.findOfType(shape.getShapeData(),
                    AbstractShapeFill.class)) != null && diao.hasTransparency()) {
                return true;
            }
        }
        return false;
    }

    final Scene3D getFrame() {
        return frame;
    }

    final void setFrame(Scene3D bingo) {
        frame = bingo;
    }

    final ShapeTransform getFormatStore() {
        return properties;
    }
}
