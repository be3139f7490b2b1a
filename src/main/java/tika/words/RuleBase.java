/*
 * Splits a stream of polylines and cubic curves between two output paths, choosing by each shape's
 * arrival count, not by the index arguments the handler receives. The constructor creates both
 * outputs and adds them to getSecondShape()'s geometry paths. A subclass constructor must then
 * fill both startRules entries; endRules entries may stay null.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.Element3;
import tika.words.internal.GeometryPath;
import tika.words.internal.IntList2;
import tika.words.internal.Polyline;

abstract class RuleBase extends ShapeHandler {
    private int position;

    private GeometryPath[] outputs;
    protected IntList2[] startRules;
    protected IntList2[] endRules;

    protected RuleBase() {
        initBuffers();
    }

    @Override
    final void handleAttribute(int index, Polyline value) {
        distribute(value);
    }

    @Override
    final void handleAttributeRange(int startIndex, CubicCurve value, int stage) {
        distribute(value);
    }

    // Copies the shape into each output whose rules match the current position;
    // end-rule matches are reversed and put in front.
    private void distribute(Element3 shape) {
        // For one output a start match wins over an end match; with WordRules, position 13 goes
        // only to output 0 and position 15 to neither.
        for (int i = 0; i < 2; i++) {
            if (this.startRules[i].contains(this.position)) {
                Element3 element = shape.deepClone();
                CollectionUtil.add(this.outputs[i].getSegments(), element);
            } else if (this.endRules[i] != null && this.endRules[i].contains(this.position)) {
                Element3 element = shape.deepClone();
                // reverse() changes the copy in place, so the caller's shape is never altered.
                element.reverse();
                this.outputs[i].getSegments().add(0, element);
            }
        }

        // Advances on every shape, matched or not.
        this.position++;
    }

    private void initBuffers() {
        this.outputs = new GeometryPath[2];
        for (int i = 0; i < this.outputs.length; i++) {
            this.outputs[i] = new GeometryPath();
            CollectionUtil.add(this.getSecondShape().getGeometry().getPaths(), this.outputs[i]);
        }

        this.startRules = new IntList2[2];
        this.endRules = new IntList2[2];
    }
}
