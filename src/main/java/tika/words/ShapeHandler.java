/*
 * Holds up to four shape elements, created lazily on first request and each bound to a default
 * template built at construction. Subclasses receive polyline and curve callbacks through the two
 * handle hooks, which do nothing here, and fill shapes through getFirstShape to getFourthShape;
 * getShapes then returns whichever slots exist.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collection;

abstract class ShapeHandler {
    /**
     * Size of both the template and the shape arrays; slot indices run from 0 to 3.
     */
    private static int slotCount = 4;

    protected ShapeHandler() {
        initTemplates();
    }

    final Collection<tika.words.internal.ShapeElement> getShapes() {
        ArrayList<tika.words.internal.ShapeElement> shapes = new ArrayList<tika.words.internal.ShapeElement>();

        // Empty slots are skipped and order is kept, so if only slots 1 and 3 were requested the
        // list holds those two.
        if (this.shapes[0] != null)
            tika.words.internal.CollectionUtil.addItem(shapes, this.shapes[0]);

        if (this.shapes[1] != null)
            tika.words.internal.CollectionUtil.addItem(shapes, this.shapes[1]);

        if (this.shapes[2] != null)
            tika.words.internal.CollectionUtil.addItem(shapes, this.shapes[2]);

        if (this.shapes[3] != null)
            tika.words.internal.CollectionUtil.addItem(shapes, this.shapes[3]);

        return shapes;
    }

    /**
     * The default hooks ignore the item; the index tells which child shape of the walked structure
     * it belongs to.
     */
    void handleAttribute(int index, tika.words.internal.Polyline item) {
        // do nothing...
    }

    void handleAttributeRange(int index, tika.words.internal.CubicCurve item, int size) {
        // do nothing...
    }

    private void initTemplates() {
        // set up default shape templates
        shapeTemplates = new tika.words.internal.ShapeWrapper[slotCount];

        // Slots 0 and 1 use the primary color kind and slots 2 and 3 the secondary one, with
        // values 102 and 51 in each pair.
        shapeTemplates[0] = new tika.words.internal.ShapeWrapper(new tika.words.internal.ColorValue(102, tika.words.internal.ColorValue.PRIMARY));
        shapeTemplates[1] = new tika.words.internal.ShapeWrapper(new tika.words.internal.ColorValue(51, tika.words.internal.ColorValue.PRIMARY));

        shapeTemplates[2] = new tika.words.internal.ShapeWrapper(new tika.words.internal.ColorValue(102, tika.words.internal.ColorValue.SECONDARY));
        shapeTemplates[3] = new tika.words.internal.ShapeWrapper(new tika.words.internal.ColorValue(51, tika.words.internal.ColorValue.SECONDARY));
    }

    private tika.words.internal.ShapeElement getOrCreateShape(int index) {
        // Repeated calls return the same instance once the slot is filled.
        if (shapes[index] == null)
            createShape(index);

        return shapes[index];
    }

    private void createShape(int index) {
        tika.words.internal.ShapeElement shape = new tika.words.internal.ShapeElement();
        shape.setTemplate(shapeTemplates[index]);

        // add an initial path
        tika.words.internal.CollectionUtil.addItem(shape.getTransform().getPaths(), new tika.words.internal.GeometryPath());
        shapes[index] = shape;
    }

    protected final tika.words.internal.ShapeElement getFirstShape() {
        return getOrCreateShape(0);
    }

    protected final tika.words.internal.ShapeElement getSecondShape() {
        return getOrCreateShape(1);
    }

    protected final tika.words.internal.ShapeElement getThirdShape() {
        return getOrCreateShape(2);
    }

    protected final tika.words.internal.ShapeElement getFourthShape() {
        return getOrCreateShape(3);
    }

    private tika.words.internal.ShapeWrapper[] shapeTemplates;
    private tika.words.internal.ShapeElement[] shapes = new tika.words.internal.ShapeElement[slotCount];
}
