/*
 * Describes a two-color fill of a given kind. resolve and createShading evaluate both colors
 * against the plot item's owner host and data style, then combine them with the kind. The color
 * getters lazily create a NamedColor, so the colors are never null when read through them; equals,
 * hashCode, duplicate and applyFill all go through those getters.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorBlend;
import tika.words.internal.ColorValue;
import tika.words.internal.FillStyle;

final class PathShading extends FormatSource {


    private AbstractColor first;
    private int kind;
    private AbstractColor second;

    @Override
    final FillStyle resolve(PlotItemContext gc) throws Exception {
        ColorValue eval1 = evalFirst(gc);
        ColorValue eval2 = evalSecond(gc);

        // The two evaluated colors are passed in evalFirst, evalSecond order with the stored kind.
        // evalFirst resolves the second color and evalSecond resolves the first.
        ColorBlend blend = new ColorBlend(kind, eval1, eval2);
        return blend;
    }

    private ColorValue evalFirst(PlotItemContext gc) throws Exception {
        return getSecond().resolve(gc.getOwnerHost(), gc.getDataStyle());
    }

    private ColorValue evalSecond(PlotItemContext gc) throws Exception {
        return getFirst().resolve(gc.getOwnerHost(), gc.getDataStyle());
    }

    @Override
    public final void applyFill(AbstractColor p) {

        getSecond().attach(p);
        getFirst().attach(p);
    }

    @Override
    final FormatSource duplicate() {
        PathShading fs = new PathShading();
        fs.kind = kind;
        fs.first = getFirst().copy();
        fs.second = getSecond().copy();
        return fs;
    }

    @Override
    public final boolean equals(Object obj) {

		if (!super.equals(obj))
			return false;
		else {
			PathShading that = (PathShading)obj;
			if (that.kind == kind && CollectionUtil.areEqual(that.getFirst(), getFirst()) 
					&& CollectionUtil.areEqual(that.getSecond(), getSecond()))
				return true;
			else
				return false;
			}
    }
	
    @Override
    public final int hashCode() {
        // Reading the colors through the getters means hashing can create a default NamedColor on
        // an instance whose color was unset.
        return ((((super.hashCode() ^ kind) ^ getFirst().hashCode()) 
        				^ getSecond().hashCode()));
    }

    @Override
    final ColorValue evaluate(PlotItemContext gc) throws Exception {
        // Only one color value is needed here, so just the evalFirst result is returned and the
        // other color is not evaluated.
        return evalFirst(gc);
    }

    @Override
    final int getFillType() {
        return 4;
    }

    final int getKind() {
        return kind;
    }

    final void setKind(int value) {
        kind = value;
    }

    final AbstractColor getFirst() {
        if (first == null) {
            first = new NamedColor();
        }
        return first;
    }

    final void setFirst(AbstractColor value) {
        first = value;
    }

    final AbstractColor getSecond() {
        if (second == null) {
            second = new NamedColor();
        }
        return second;
    }

    final void setSecond(AbstractColor value) {
        second = value;
    }

    @Override
    final public Shading createShading(PlotItemContext gc) throws Exception {

        ColorValue first2 = evalFirst(gc);
        ColorValue second2 = evalSecond(gc);

        return NodeUtils.createShading( kind, first2, second2 );

    }

}
