/*
 * Turns shapes into layout entries, each holding the shape, its rectangle relative to its
 * container, and the container's left position. A shape that has no layout entity is looked up
 * through the page list's shape map and tried again under the mapped shape, which is then the one
 * stored. Shapes that still have no entity are skipped, so the result can be shorter than the
 * input and keeps the input order.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect;
import tika.words.internal.Rect2;

import java.util.ArrayList;

final class ShapeEntry2 {
	final Rect getOrigin() {
		return origin;
	}

	/**
	 * Holds the container's left position in twips, converted to long.
	 */
	final long getLength() {
		return length;
	}

	final ShapeBase getShape() {
		return shape;
	}

	static ShapeEntry2[] collect(Document document, Iterable<ShapeBase> terminologyShapes) throws Exception {
		ArrayList<ShapeEntry2> entries = new ArrayList<>();
		collectShapes(entries, document.getPageLayout(), terminologyShapes);

		return entries.toArray(new ShapeEntry2[0]);
	}

	private static void collectShapes(ArrayList<ShapeEntry2> entries,
									  PageList pageList,
									  Iterable<ShapeBase> terminologyShapes) throws Exception {
		for (ShapeBase shape : terminologyShapes) {
			ShapeBase actualShape = shape;
			ShapeEntity parcel = pageList.getShapeEntity(actualShape);
			// The map is used only for a shape that has no entity of its own.
			if (parcel == null && pageList.getShapeMap().containsKey(shape)) {
				actualShape = (ShapeBase) pageList.getShapeMap().get(shape);
				parcel = pageList.getShapeEntity(actualShape);
			}

			if (parcel == null) continue;

			parcel.hasNextSpan();

			BorderBox container = (BorderBox) parcel.getContainer();
			long translatedOffset = container.getTranslatedOffset();

			// The container offset is a packed long: the low 32 bits and the high 32 bits are
			// negated as two separate coordinates, which moves the shape's offset into
			// container-relative space. For example, container (100, 40) and shape (130, 55) give
			// (30, 15).
			Rect rect = CollectionUtil.toRect(new Rect2
					(
							CollectionUtil.translate(parcel.getTranslatedOffset(),
									-((int) translatedOffset), -((int) (translatedOffset >> 32))),
							parcel.getSize()));

			ShapeEntry2 entry =
					new ShapeEntry2
							(
									actualShape,
									rect,
									CollectionUtil.toLong(parcel.getContainer().getLeftTwips()),
									CollectionUtil.toRect(new Rect2
											(translatedOffset,
													((BorderBox) parcel.getContainer()).getSize()))
							);

			CollectionUtil.addItem(entries, entry);
		}
	}


	private ShapeEntry2(ShapeBase shape, Rect origin, long length, Rect bounds) {
		this.shape = shape;
		this.origin = origin;
		this.length = length;
	}

	private ShapeBase shape;
	private Rect origin;
	private long length = 0;
}
