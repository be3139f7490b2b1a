package com.drarorel.tika.asp.words;

final class ShapeWrapHandler
	extends ShapePictureReader
{
	public ShapeWrapHandler(RtfReaderState inputState) {
		super(inputState, new Shape(inputState.getDocument(), 75));
	}

	@Override
	final void finishShape()
		throws Exception {
		// Only under destination 103 is the wrap type reset and the shape registered as a picture
		// bullet.
		if (getCurrentDestination().getType() == 103) {
			getShape().setWrapType(0);

			this.getDocument().getLists().addPictureBullet(getShape());
		}

		super.finishShape();
	}
}
