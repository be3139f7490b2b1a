/*
 * For key type 103, sets the type-75 shape's wrap type to 0 and adds it as a picture bullet before
 * base-class completion.
 */
package com.drarorel.tika.asp.words;

final class ShapeWrapHandler
	extends ShapePictureReader
{
	public ShapeWrapHandler(RtfReaderState inputState) {
		super(inputState, new Shape(inputState.getDocument(), 75));
	}

	@Override
	final void endElement()
		throws Exception {
		if (getCurrentKey().getType() == 103) {
			getShape().setWrapType(0);

			this.getDocument().getLists().addPictureBullet(getShape());
		}

		super.endElement();
	}
}
