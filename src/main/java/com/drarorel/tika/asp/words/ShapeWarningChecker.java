package com.drarorel.tika.asp.words;

/**
 * Decides whether a shape is replaced by its fallback, emitting a warning for each unsupported
 * feature it finds. Each check builds a fresh instance.
 */
final class ShapeWarningChecker
{
	private IWarningCallback warningCallback;

	private ShapeWarningChecker(IWarningCallback warningCallback)
	{
		this.warningCallback = warningCallback;
	}

	/**
	 * Returns true when the shape is to be replaced by its fallback. The callback comes from the
	 * shape's document and may be null; then nothing is reported but the result is the same.
	 */
	static boolean check(ShapeBase shapeBase)
	{
		ShapeWarningChecker checker = new ShapeWarningChecker(shapeBase.getDocument().getWarningCallback());
		return checker.checkShape(shapeBase);
	}

	/** 
	 Checks the shape and emits warnings on unsupported features.
	 
	 @param shapeBase Shape.
	 @return true if the shape will be replaced with its fallback shape.
	*/
	private boolean checkShape(ShapeBase shapeBase)
	{
		// Only markup language 0 is inspected; any other value never leads to a fallback.
		if (shapeBase.getMarkupLanguage() != 0)
		{
			return false;
		}

		ShapeWrapper shapeData = shapeBase.getShapeData();

		if (shapeData.getShapeKind() == 9)
		{
			return this.checkDrawingMl(shapeBase);
		}
		else if (shapeData.getShapeKind() == 8)
		{
			return this.checkVmlFallback(shapeBase);
		}
		else if (shapeData.getShapeKind() == 11) // ink
		{
			return this.warn("Ink is not supported and will be replaced with its fallback shape.");
		}
		else if (shapeData.getShapeKind() == 13) // new MS Word 2016 chart
		{
			return this.warn("New chart types of MS Word 2016 are not supported: the chart will be rendered with using its fallback shape.");
		}

		return false;
	}

	/** 
	 Checks that the DrawingML subtree contains nothing that we do not support.
	*/
	private boolean checkDrawingMl(ShapeBase shapeBase)
	{
		if (shapeBase.hasShapeWithMarker(11))
		{
			return this.warn("Some of DrawingML shape features are not supported upon rendering." +
				"DrawingML shape will be replaced with its fallback VML shape.");
		}
		else if (shapeBase.hasShapeWithMarker(13))
		{
			return this.warn("New chart types of MS Word 2016 are not supported: the chart will be rendered with using its fallback shape.");
		}
		return false;
	}

	/** 
	 Checks a shape of kind 8.
	*/
	private boolean checkVmlFallback(ShapeBase shapeBase)
	{
		ShapeWrapper shapeData = shapeBase.getShapeData();

		// Horizontal position of kind 6 or 7 together with the doNotFlipMirrorIndents option
		if (shapeBase.hasNestedChildren() && (shapeBase.getRelativeHorizontalPosition() == 6
			|| shapeBase.getRelativeHorizontalPosition() == 7)
			&& ShapeWarningChecker.hasNoFlipMirror(shapeBase))
		{
			return this.warn("Some of DrawingML shape features are not supported upon rendering." +
				"DrawingML shape will be replaced with its fallback VML shape.");
		}

		// Assumes the data of every kind 8 shape is a DmlShape; any other type fails with
		// ClassCastException.
		DmlShape dmlShape = (DmlShape)shapeData;

		if (dmlShape.getScene3D() != null)
		{
			// Camera checks run first and return at once, so at most one warning is emitted per
			// shape.
			if (this.checkFillType(shapeBase))
			{
				return true;
			}

			// The alpha test applies only to shapes with nested children whose style reference is
			// of kind 5.
			if (shapeBase.hasNestedChildren() && dmlShape.getFillFormat().getFillType() == 5 && dmlShape.getBlackWhiteMode() != 255)
			{
				return this.warn("Some of DrawingML shape features are not supported upon rendering." +
					"DrawingML shape will be replaced with its fallback VML shape.");
			}
		}

		return false;
	}

	/** 
	 Returns true if there is a compatibility option defined in a parent Document.
	*/
	private static boolean hasNoFlipMirror(ShapeBase shapeBase)
	{
		Document document = NodeUtils.tryCast(shapeBase.getDocument(), Document.class);
		return document != null && document.getCompatibilityOptions().getAttributes().findByName("doNotFlipMirrorIndents") != null;
	}

	/** 
	 Checks the camera preset of the shape's 3D scene.
	*/
	private boolean checkFillType(ShapeBase shapeBase)
	{
		ShapeWrapper shapeData = shapeBase.getShapeData();
		Scene3D scene3D = ((DmlShape)shapeData).getScene3D();
		int presetType = scene3D.getCamera().getMode();

		// Camera presets 27 to 38 are not supported
		switch (presetType)
		{
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
				return this.warn("Some of DrawingML shape features are not supported upon rendering." +
					"DrawingML shape will be replaced with its fallback VML shape.");
		}

		// Reached only for presets outside 27 to 38, since the switch above returns for those.
		switch (presetType)
		{
			case 0:
			case 2:
			case 6:
			case 8:
			case 10:
			case 11:
			case 15:
			case 16:
				if (ShapeWarningChecker.hasDirectFlag(shapeBase))
				{
					return this.warn("Some of DrawingML shape features are not supported upon rendering." +
						"DrawingML shape will be replaced with its fallback VML shape.");
				}
				break;
		}
		return false;
	}

	private static boolean hasDirectFlag(ShapeBase shapeBase)
	{
		// True when either direct attribute is present and non-zero; a stored value of another
		// type fails the Integer cast.
		return shapeBase.getDirectShapeAttr(1985) != null && (Integer)shapeBase.getDirectShapeAttr(1985) != 0 ||
			shapeBase.getDirectShapeAttr(1984) != null && (Integer)shapeBase.getDirectShapeAttr(1984) != 0;
	}

	/** 
	 Emits a warning with the specified message.
	 
	 @param warningType Type of the warning.
	 @param warningSource Source document part that triggers the warning.
	 @param message Arbitrary warning message.
	*/
	private void emitWarning(int warningType, int warningSource, String message)
	{
		// Without a callback the warning is dropped, but callers still get true from warn.
		if (warningCallback != null)
		{
			warningCallback.warning(new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.DRAWING_ML, message));
		}
	}

	/** 
	 Emits a warning with the specified message and returns true.
	*/
	private boolean warn(String warning)
	{
		// Always returns true, so callers can return its result directly to request the fallback.
		this.emitWarning(65536, 2, warning);
		return true;
	}
}
