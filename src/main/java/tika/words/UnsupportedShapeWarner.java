package tika.words;

/**
 * Issues rendering warnings for shape features that get replaced by a fallback shape. Each check
 * returns true as soon as it has issued a warning.
 */
final class UnsupportedShapeWarner {
	private IWarningCallback warningCallback;

	private UnsupportedShapeWarner(IWarningCallback warningCallback) {
		this.warningCallback = warningCallback;
	}

	/**
	 * Creates a warner bound to the warning callback of the shape's document and returns whether a
	 * warning was issued.
	 */
	static boolean check(ShapeBase shape) {
		UnsupportedShapeWarner warner = new UnsupportedShapeWarner(shape.getDocument().getWarningCallback());
		return warner.checkShape(shape);
	}

	/**
	 * Checks the current shape and issues warnings for the unsupported
	 * features.
	 * 
	 * @param shape
	 *            The current shape to be processed.
	 */
	private boolean checkShape(ShapeBase shape) {
		// Only markup language 0 is inspected. Any other value gives false and no warning.
		if (shape.getMarkupLanguage() != 0)
			return false;

		ShapeWrapper2 link = shape.getTextBoxLink();
		// Kinds 11 and 13 warn without looking at the shape itself. Any kind not listed gives
		// false.
		if (link.getKind() == 9)
			return checkDrawingMlFeatures(shape);
		else if (link.getKind() == 8)
			return checkVmlFallback(shape);
		else if (link.getKind() == 11)
			return warn("Ink is not supported and will be replaced with its fallback shape.");
		else if (link.getKind() == 13)
			return warn("New chart types of MS Word 2016 are not supported: the chart will be rendered with using its fallback shape.");
		else
			return false;
	}

	/// <summary>
	/// Checks the DrawingML features of the specified shape and issues
	/// warnings for the unsupperted shapes.
	/// </summary>
	private boolean checkDrawingMlFeatures(ShapeBase shape) {
		// The first matching id wins, so at most one warning is issued per call.
		if (shape.matchesShapeId(11))
			return warn("Some of DrawingML shape features are not supported upon rendering."
					+ "DrawingML shape will be replaced with its fallback VML shape.");
		else if (shape.matchesShapeId(13))
			return warn("New chart types of MS Word 2016 are not supported: the chart will be rendered with using its fallback shape.");

		return false;
	}

	/**
	 * Checks a shape linked as a VML fallback and issues warnings for the
	 * unsupported features.
	 * 
	 * @param shape
	 *            The VML shape to be checked.
	 */
	private boolean checkVmlFallback(ShapeBase shape) {
		ShapeWrapper2 link = shape.getTextBoxLink();
		// Relative horizontal positions 6 and 7 warn only when the document also carries the
		// mirror-indent option.
		if (shape.hasNestedShapeChildren()) {
			int hPos = shape.getRelativeHorizontalPosition();
			if ((hPos == 6 || hPos == 7)
					&& hasMirrorIndentFlag(shape))
				return warn("Some of DrawingML shape features are not supported upon rendering."
						+ "DrawingML shape will be replaced with its fallback VML shape.");
		}

		// Reached only for kind 8 links. The cast throws ClassCastException if such a link is not
		// a DmlTypedShape.
		DmlTypedShape textBoxLink = (DmlTypedShape) link;
		if (textBoxLink.getColumns() != null) {
			// A warning from the preset check ends here. Otherwise the style kind and page count
			// test below still runs.
			if (checkShapeType(shape))
				return true;
			if (shape.hasNestedShapeChildren() && textBoxLink.getCharStyle().getStyleKind() == 5) {
				// A page count of 255 suppresses this warning.
				if (textBoxLink.getPageCount() != 255)
					return warn("Some of DrawingML shape features are not supported upon rendering."
							+ "DrawingML shape will be replaced with its fallback VML shape.");
			}
		}

		return false;
	}

	/**
	 * Determines whether the document of the specified shape has the
	 * "doNotFlipMirrorIndents" compatibility option set.
	 * 
	 * @param shape
	 *            The VML shape to be checked.
	 * @return true if the option is present in the document.
	 */
	private static boolean hasMirrorIndentFlag(ShapeBase shape) {
		// A shape whose document is not a Document never reports the option.
		Document doc = tika.words.internal.CollectionUtil.castOrNull(shape.getDocument(), Document.class);
		return (doc != null)
				&& (doc.getCompatibilityOptions().getSettings().getOption("doNotFlipMirrorIndents") != null);
	}

	/// <summary>
	/// Checks the shape type of this shape and issues warnings for unsupported
	/// features if needed.
	/// </summary>
	private boolean checkShapeType(ShapeBase shape) {
		DmlTypedShape textBoxLink = (DmlTypedShape) shape.getTextBoxLink();
		Scene3D scene = textBoxLink.getColumns();
		int presetType = scene.getCamera().getPresetType();
		// Presets 27 to 38 always warn. The eight lower presets listed warn only when a legacy
		// flag is set. Every other preset returns false.
		switch (presetType) {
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
			return warn("Some of DrawingML shape features are not supported upon rendering."
					+ "DrawingML shape will be replaced with its fallback VML shape.");
		case 0:
		case 2:
		case 6:
		case 8:
		case 10:
		case 11:
		case 15:
		case 16:
			if (hasLegacyShapeFlag(shape))
				return warn("Some of DrawingML shape features are not supported upon rendering."
						+ "DrawingML shape will be replaced with its fallback VML shape.");
			// falls through
		default:
			return false;
		}
	}

	/**
	 * Determines whether the specified shape has a nonzero direct value for
	 * either of the legacy shape attributes 1985 and 1984.
	 * 
	 * @param shape
	 *            The shape to be checked.
	 * @return true if the specified shape contains any of the legacy shape
	 *         flags.
	 */
	private static boolean hasLegacyShapeFlag(ShapeBase shape) {
		// Either attribute being nonzero is enough. Values must be Integer, or the cast throws.
		if (shape.getDirectShapeAttr(1985) != null
				&& ((Integer) shape.getDirectShapeAttr(1985)) != 0) {
			return true;
		}

		if (shape.getDirectShapeAttr(1984) != null
				&& ((Integer) shape.getDirectShapeAttr(1984)) != 0) {
			return true;
		}

		return false;
	}

	private void emitWarning(int source, int type, String description) {
		if (this.warningCallback != null)
			warningCallback.warning(new WarningInfo(65536, 2, description));
	}

	/**
	 * Returns true even when no callback is set and the warning is dropped.
	 */
	private boolean warn(String msg) {
		emitWarning(65536, 2, msg);
		return true;
	}
}
