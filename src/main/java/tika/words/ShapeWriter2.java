/*
 * Writes shapes to RTF in a second pass, using the context's RtfWriter and field writer plus an
 * RtfShapeWriter for position data. A shape's groups are opened by writeShape and closed by the
 * matching writeShapeBody. Both calls branch on the same tests (inline or not, shape type,
 * embedded), so they must be called as a pair for each shape. The group nesting is an optional
 * top-level group carrying run properties, then \shp or \shpgrp, then \*\shpinst, then an optional
 * \shptxt. writeShapeResult closes these groups in reverse order. writeAllShapes numbers chains of
 * text shapes beforehand, and groupIndex advances once per chain.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FileNameUtils;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.FormatHelper;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.RasterImage;
import tika.words.internal.SortedIntMap;
import tika.words.internal.StringUtil;

/**
 * 2nd pass writer for shapes.
 */
final class ShapeWriter2
{
	private RtfContext2 context;
	/**
	 * Writes the \shpinst position data, either as a background shape or with the context's shape
	 * state.
	 */
	private RtfShapeWriter positionWriter;
	/**
	 * Counts the chains numbered so far; each chain's first id comes from
	 * NodeUtils.getFirstShapeId(groupIndex).
	 */
	private int groupIndex;

	ShapeWriter2(RtfContext2 context)
	{
		this.context = context;
		this.positionWriter = new RtfShapeWriter(context);
		this.groupIndex = 0;
	}

	/**
	 * Assigns ids to the shapes of the specified context which have text content.
	 *
	 * @param context Supplier of shapes.
	 */
	final void writeAllShapes(RtfContext2 context)
	{
		// Shapes are copied into a SortedIntMap keyed by their store key and are then visited by
		// position, so ids are assigned in that map's order.
		SortedIntMap shapesById = new SortedIntMap();
		FloatArrayMap shapeMap;
		FloatArrayMap.ValueIterator iter = (shapeMap = context.getShapeStore().shapes).entries();
		while (iter.moveNext())
			shapesById.add(iter.getKey(), iter.getValue());
		for (int i = 0; i < shapesById.getCount(); i++)
		{
			ShapeBase shape;
			// Only shapes that pass hasTextContent start a chain; group shapes never do.
			if (hasTextContent(shape = (ShapeBase) shapesById.getValueAt(i)))
				assignShapeIds(shape);
		}
	}

	/**
	 * Writes the specified shape and its sub-collection. (Writes shape objects related to __standalone top-level__ shapes and to sub-shapes represented as __group__ shapes.)
	 *
	 * @param shape A shape object to write into RTF stream.
	 */
	final void writeShape(ShapeBase shape)
			throws Exception
	{
		if (shape.isInline())
		{
			long size = shape.getSizePacked();
			// Top-level shapes have their packed size rotated by their rotation before it is
			// split.
			if (shape.isTopLevel())
				size = ShapeRecord.rotatePacked(size, shape.getRotation());
			// The height comes from unpackY, and the width comes from the low 32 bits read as
			// float bits.
			shape.setHeightRaw(PackedFloatPair.unpackY(size));
			shape.setWidthRaw(Float.intBitsToFloat((int) size));
			writeShapeByType(shape);
		} else
			writeFloatingShape(shape);
	}

	/**
	 * Writes the body of the specified shape.
	 *
	 * @param shape A shape object to write into RTF stream.
	 */
	final void writeShapeBody(ShapeBase shape)
			throws Exception
	{
		if (shape.isInline())
			writeInlineShapeByType(shape);
		else
			writeNonInlineShape(shape);
	}

	/**
	 * @param shape A shape object to write into RTF stream.
	 */
	final void writeShapeAndResult(ShapeBase shape)
			throws Exception
	{
		writeShapeHeader(shape, true);
		writeShapeResult(shape);
	}

	private void writeShapeByType(ShapeBase shape)
			throws Exception
	{
		switch (shape.getShapeType())
		{
			// Types -2 and 75 go through writeLinkedShape, type 201 goes through
			// NodeUtils.writeObject, and other floating non-picture shapes start a SHAPE field.
			case -2:
			case 75:
				writeLinkedShape((Shape) shape);
				break;
			case 201:
				NodeUtils.writeObject(context, (Shape) shape);
				break;
			default:
				if (shape.isFloatingNonPicture())
					writeShapeField(shape);
				else
					(new PictureWriter(context, shape)).write(true, false, 0xFF);
				break;
		}
	}

	private void writeInlineShapeByType(ShapeBase shape)
			throws Exception
	{
		switch (shape.getShapeType())
		{
			case -2:
			case 75:
			case 201:
				// Do not write content for the picture of inline shape, this content is already written.
				break;
			default:
				if (shape.isFloatingNonPicture())
					writeInlineShape(shape);
				break;
		}
	}

	private void writeFloatingShape(ShapeBase shape)
			throws Exception
	{
		// Embedded shapes are written completely here, which is why writeNonInlineShape skips
		// them.
		if (shape.isEmbeddedType())
			writeShapeWithText((Shape) shape);
		else
		{
			writeTopLevelStart(shape);
			writeShapeHeader(shape, false);
		}
	}

	private void writeNonInlineShape(ShapeBase shape)
			throws Exception
	{
		if (!shape.isEmbeddedType())
		{
			writeShapeResult(shape);
			writeTopLevelEnd(shape);
		}
	}

	// region LinkedShape / OLEObject / Picture
	private void writeLinkedShape(Shape shape)
			throws Exception
	{
		// With a non-empty href, the shape is written as the result of a hyperlink field, and the
		// field result is ended after the shape.
		if (StringUtil.isNotEmpty(shape.getHRef()))
		{
			HyperlinkField field = new HyperlinkField(FileNameUtils.getAddress(shape.getHRef()), FileNameUtils.getSubAddress(shape.getHRef()), shape.getScreenTip(), shape.getTarget());
			this.context.getFieldWriter().writeFieldContent(field.toString(), NodeUtils.getRunAttributes(shape, 0), false);
			this.context.getFieldWriter().beginFieldResult();
		}

		// A type 75 shape with a linked image is written through INCLUDEPICTURE, any other type 75
		// shape is written as an embedded picture, and type -2 is written through writeObject.
		if (shape.getShapeType() == 75 && shape.getImageData().isLink())
			writeLinkedPicture(shape);
		else if (shape.getShapeType() == 75)
			writePicture(shape);    //embedded picture
		else
			NodeUtils.writeObject(context, shape);

		if (StringUtil.isNotEmpty(shape.getHRef()))
			this.context.getFieldWriter().endFieldResult(true);
	}

	private void writeLinkedPicture(Shape shape)
			throws Exception
	{
		// When field output is suppressed, the picture groups are still written, but without the
		// INCLUDEPICTURE field around them.
		if (!context.isFieldOutputSuppressed())
		{
			// Link-only images add the "\d " switch after MERGEFORMAT.
			if (shape.getImageData().isLinkOnly())
				this.context.getFieldWriter().writeFieldContent(FormatHelper.concat(FormatHelper.format(" INCLUDEPICTURE {0} \\* MERGEFORMAT ", FieldTextHelper.quote(shape.getImageData().getSourceFullName())), "\\d "), NodeUtils.getRunAttributes(shape, 0), false);
			else
				this.context.getFieldWriter().writeFieldContent(FormatHelper.format(" INCLUDEPICTURE {0} \\* MERGEFORMAT ", FieldTextHelper.quote(shape.getImageData().getSourceFullName())), NodeUtils.getRunAttributes(shape, 0), false);
			this.context.getFieldWriter().beginFieldResult();
		}

		writeTopLevelStart(shape);
		writeImageData(shape);
		writeTopLevelEnd(shape);
		if (!context.isFieldOutputSuppressed())
			this.context.getFieldWriter().endFieldResult(true);
	}

	private void writePicture(Shape shape)
			throws Exception
	{
		writeTopLevelStart(shape);
		writeImageData(shape);
		writeTopLevelEnd(shape);
	}

	/**
	 * Writes the image data of the shape.
	 *
	 * @param shape Shape with an image data.
	 */
	final void writeImageData(Shape shape)
			throws Exception
	{
		// Link-only images write no picture data here.
		if (!shape.getImageData().isLinkOnly())
		{
			if (context.getSaveOptions().getSaveImagesAsWmf())
			{
				// Recompression works on the result of deepClone(false) instead of on the shape
				// that was passed in.
				shape = (Shape) shape.deepClone(false);
				recompressImage(shape);
			}

			PictureWriter pictureWriter = new PictureWriter(context, shape);
			switch (shape.getImageData().getImageType())
			{
				// Image types 2, 3 and 7 are written directly. Every other type is wrapped in
				// \*\shppict, with an optional \nonshppict copy written through write(false, true,
				// ...).
				case 2:
				case 3:
				case 7:
					pictureWriter.write(true, false, 0xFF);
					break;
				default:
					RtfWriter writer = context.getWriter();
					writer.openGroupWithControl("\\*\\shppict");
					pictureWriter.write(true, false, 0xFF);
					writer.closeGroupEnd();
					if (context.getSaveOptions().getExportImagesForOldReaders())
					{
						writer.openGroupWithControl("\\nonshppict");
						pictureWriter.write(false, true, 0xFF);
						writer.closeGroupEnd();
					}
					break;
			}
		}
	}

	/**
	 * Re-encodes the image of the shape.
	 *
	 * @param shape Shape with an image data.
	 */
	private static void recompressImage(Shape shape)
			throws Exception
	{
		ByteBuffer2 stream = new ByteBuffer2();
		try
		{
			RasterImage image = new RasterImage(shape.getImageData().getImageBytes());
			try
			{
				// The image is saved in format 7, then converted by EndRecordLocator.convert; the
				// finally blocks dispose of the image and close the buffer even when saving
				// throws.
				image.save(stream, 7);
				byte[] byteArray = EndRecordLocator.convert(stream.toByteArray());
				shape.getImageData().setImageStream(new ByteBuffer2(byteArray));
			} finally
			{
				image.dispose();
			}
		} finally
		{
			stream.close();
		}
	}

	// endregion
	private void writeShapeWithText(Shape shape)
			throws Exception
	{
		writeTopLevelStart(shape);
		writeShapeHeader(shape, false);
		NodeUtils.writeObject(context, shape);
		writeShapeResult(shape);
		writeTopLevelEnd(shape);
	}

	private void writeShapeField(ShapeBase shape)
			throws Exception
	{
		// This opens the SHAPE field result together with the shape groups; writeInlineShape,
		// called from writeShapeBody, closes them and ends the field result.
		this.context.getFieldWriter().writeFieldContent(" SHAPE  \\* MERGEFORMAT ", NodeUtils.getRunAttributes(shape, 0), true);
		this.context.getFieldWriter().beginFieldResult();
		writeTopLevelStart(shape);
		writeShapeHeader(shape, false);
	}

	private void writeInlineShape(ShapeBase shape)
			throws Exception
	{
		writeTopLevelEnd(shape);
		writeShapeResult(shape);
		writeTopLevelStart(shape);
		PictureWriter pictureWriter = PictureWriter.createFloating(context, shape);
		pictureWriter.write(true, false, 0xFF);
		writeTopLevelEnd(shape);
		context.getFieldWriter().endFieldResult(true);
	}

	private void writeShapeHeader(ShapeBase shape, boolean rectangle)
			throws Exception
	{
		RtfWriter writer = context.getWriter();
		writer.openGroupWithControl(shape.isGroup() ? "\\shpgrp" : "\\shp");
		writer.openGroupWithControl("\\*\\shpinst");
		// A true value, passed only from writeShapeAndResult, writes position data through
		// writeBackgroundShape.
		if (rectangle)
			positionWriter.writeBackgroundShape(shape);
		else
			positionWriter.writeShape(shape, this.context.getShapeState());

		// writeShapeResult evaluates the same predicate to decide whether to close \shptxt, so the
		// shape must give the same answer at both calls.
		if (hasTextContent(shape))
			writer.openGroupWithControl("\\shptxt");
	}

	/**
	 * Assigns consecutive ids to the shape and to the shapes chained after it.
	 */
	private void assignShapeIds(ShapeBase shape)
	{
		// For example, a chain of three shapes receives start, start+1 and start+2 through
		// setFillColor2.
		int start = NodeUtils.getFirstShapeId(this.groupIndex);
		while (shape != null)
		{
			shape.setFillColor2(start++);

			// A non-zero getLineColor value is the store key of the next shape in the chain; 0
			// ends the chain.
			int id = shape.getLineColor();
			// find next shape in chain
			shape = id != 0
					? (Shape) context.getShapeStore().shapes.get(id)
					: null;
		}
		this.groupIndex++;
	}

	private void writeShapeResult(ShapeBase shape)
			throws Exception
	{
		RtfWriter writer = context.getWriter();
		// This closes \shptxt when it was opened; the next close ends \*\shpinst, and the final
		// close at the end ends \shp or \shpgrp.
		if (hasTextContent(shape))
			writer.closeGroupEnd();

		writer.closeGroupEnd();

		// The \shprslt fallback picture is written only when images are exported for old readers
		// and the shape can hold an image.
		if (this.context.getSaveOptions().getExportImagesForOldReaders() && shape.canHaveImage())
		{
			writer.openGroupWithControl("\\shprslt");
			writer.writeControlWord("\\par");
			writer.writeControlWord("\\pard");
			PictureWriter pictureWriter = new PictureWriter(context, shape);
			pictureWriter.write(false, true, 0xFF);
			writer.writeControlWord("\\par");
			writer.closeGroupEnd();
		}

		writer.closeGroupEnd();
	}

	private void writeTopLevelStart(ShapeBase shape)
			throws Exception
	{
		// Only top-level shapes get an outer group carrying run properties; writeTopLevelEnd
		// closes it under the same test.
		if (shape.isTopLevel())
		{
			context.getWriter().openGroup();
			this.context.getRunWriter().writeRunProperties(NodeUtils.getRunAttributes(shape, 0), true);
		}
	}

	private void writeTopLevelEnd(ShapeBase shape)
			throws Exception
	{
		if (shape.isTopLevel())
			context.getWriter().closeGroup();
	}

	private static boolean hasTextContent(ShapeBase shape)
	{
		// Group shapes never count as having text; other shapes count when they have child nodes
		// or are embedded.
		return !shape.isGroup() && (shape.hasChildNodes() || shape.isEmbeddedType());
	}
}
