/*
 * Gathers copies of geometry segments into one new GeometryPath. The constructor adds that path to
 * the second shape's geometry, so it is attached before any segment arrives. Every curve is copied
 * in. A line is copied only when exactly one attribute call came before it. Both kinds of call
 * advance the shared counter.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.GeometryPath;
import tika.words.internal.Polyline;

final class ElementCollector2 extends ShapeHandler {
    ElementCollector2() {
        this.initCollector();
    }

    @Override
    final void handleAttributeRange(int index, CubicCurve curve, int flags) {
        CollectionUtil.add(this.collector.getSegments(), curve.copy());
        // Curves advance the same counter as lines, so a single preceding curve also lets the next
        // line through.
        ++this.count;
    }

    @Override
    final void handleAttribute(int index, Polyline line) {
        // A line is only kept when exactly one segment came before it.
        if (this.count == 1) {
            CollectionUtil.add(this.collector.getSegments(), line.copy());
        }

        ++this.count;
    }

    private void initCollector() {
        this.collector = new GeometryPath();
        CollectionUtil.add(this.getSecondShape().getGeometry().getPaths(), this.collector);
    }

    private GeometryPath collector;
    private int count;
}
