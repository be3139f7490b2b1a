/*
 * Gives each appended shape node a stroke. visitSection keeps a copy of the latest non-null
 * section stroke with its width set to 0.15, and append applies it. Before any such section,
 * append falls back to a new Color2.EMPTY stroke, also 0.15 wide.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Transform3D;

final class DefaultStrokeEffect implements ContentAppender {
    private StrokeStyle stroke;

    @Override
    public final ShapeNode append(ShapeNode node, ContourShape shape, Transform3D transform, RectF bounds) {
        node.setStroke(stroke != null ? stroke : new StrokeStyle(Color2.EMPTY, 0.15F));
        return node;
    }

    @Override
    public final void visitStyle(FillFormat2 style) {}

    @Override
    public final void visitSection(StrokeStyle s) {
        // A null section keeps the stroke saved earlier instead of clearing it.
        if (s != null) {
            stroke = s.copy();
            stroke.setWidth(0.15F);
        }
    }
}
