/*
 * Writes one shape to the node visitor, inside a hyperlink when the shape has an href. Linked
 * images, when embedding externals, are passed on as a resolved source path. Shapes of some types
 * under some option settings go through the SVG exporter. All other shapes are rendered to an
 * image file. convertScaled and getFillImageUri render scaled or fill images and return the saved
 * image name, or null.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.NameRegistry;
import com.drarorel.tika.asp.words.internal.PackedPoint;

final class ShapeImageWriter
{
	ShapeImageWriter(NodeVisitor shapeSink, HyperlinkWriterBase hyperlinkWriter, ImageSaveSettings imageOptions, ImageFileSaver imageResolver, FontFactory fontResolver, NameRegistry resourceNameGen, boolean embedExternals, boolean cacheImages, boolean enableVector)
	{
		mShapeSink = shapeSink;
		mHyperlinkWriter = hyperlinkWriter;
		mImageOptions = imageOptions;
		mImageResolver = imageResolver;
		mWriteLinkedImages = embedExternals;
		mImageConverter = new ShapeImageRenderer(mImageResolver, cacheImages);
		mVectorConverter = new ShapeSvgExporter(enableVector, fontResolver, resourceNameGen);
	}

	final void writeShape(ShapeBase shape) throws Exception
	{
		shape.isTopLevel();
		if (shape.getNodeType() != NodeType.SHAPE)
			shape.getNodeType();
		boolean hasLink = false;
		ShapeBase currentShape = shape;
		// hasLink records whether openLink reported an open link, so reset at the end runs only in
		// that case.
		if (StringUtil2.isNotEmpty(shape.getHRef()))
			hasLink = mHyperlinkWriter.openLink(shape.getHRef(), shape.getTarget(), shape.getScreenTip(), false, false);
		Paragraph shapeParagraph;
		// A no-wrap shape with relative horizontal position 3, in a paragraph that has no runs,
		// sends that paragraph's style font once. mLastEmptyParagraph stops later shapes in the
		// same paragraph from sending it again.
		if (ShapeVisitor.isWrapNone(shape) && shape.getRelativeHorizontalPosition() == 3 && (shapeParagraph = (Paragraph) shape.getOuterParentNode()).getRuns().getCount() == 0 && (this.mLastEmptyParagraph == null || this.mLastEmptyParagraph != shapeParagraph))
		{
			mShapeSink.visitFont(shapeParagraph.getParagraphFormat().getStyle().getFont());
			this.mLastEmptyParagraph = shapeParagraph;
		}
		if (this.mWriteLinkedImages && NodeUtils.castTo(shape, Shape.class) != null && NodeUtils.castTo(shape, Shape.class).getImageData() != null && NodeUtils.castTo(shape, Shape.class).getImageData().isLink())
		{
			Shape linkedShape = NodeUtils.castTo(shape, Shape.class);
			ShapeRenderer shapeRenderer = shape.getShapeRenderer();
			this.mShapeSink.visitShapeBase(shape, hasLink, this.mImageResolver.resolvePath(linkedShape.getImageData().getSourceFullName()), shapeRenderer.getLayoutBox(), shapeRenderer.getLayoutTree());
		}
		else
		{
			boolean renderAsVector = false;
			Shape imageShape = NodeUtils.castTo(shape, Shape.class);
			// The vector route is used for type 202 under grayscale, and for type 75 when width is
			// 1 and the raw bytes are a metafile. Everything else is rendered as an image.
			if (shape.getShapeType() == 202 && this.mImageOptions.isGrayscale)
				renderAsVector = true;
			else if (shape.getShapeType() == 75 && this.mImageOptions.width == 1)
				renderAsVector = ImageUtils.isMetafile(imageShape.getImageData().getRawImageBytes());
			if (renderAsVector)
			{
				ExportResult vectorResult = this.mVectorConverter.export(shape);
				this.mShapeSink.visitShapeBaseText(shape, vectorResult.getMarkup(), vectorResult.getLayoutMetrics());
			}
			else
			{
				RenderResult imageResult;
				// If rendering returns null, nothing is written for this shape.
				if ((imageResult = this.mImageConverter.render(shape, this.mImageOptions)) != null)
					this.mShapeSink.visitShapeBase(shape, hasLink, imageResult.getImageName(), imageResult.getImageSize(), imageResult.getRenderInfo());
			}
		}
		if (hasLink)
			mHyperlinkWriter.reset();
	}

	final String convertScaled(Shape shape, double widthPts) throws Exception
	{
		// The scaled options are copied once, with compression on, and reused by every later call.
		if (this.mScaledOptions == null)
		{
			this.mScaledOptions = this.mImageOptions.copy();
			this.mScaledOptions.isCompressed = true;
		}
		// The scale is the target width divided by the Y part of the bounds size. For example, 100
		// points over 50 gives 2.0.
		this.mScaledOptions.scale = (float) widthPts / PackedPoint.getY(shape.getBoundsInPointsRect().getSize());
		RenderResult imageResult;
		if ((imageResult = this.mImageConverter.renderImage(shape, this.mScaledOptions)) != null)
			return imageResult.getImageName();
		return null;
	}

	final String getFillImageUri(Shape shape) throws Exception
	{
		// A shape without fill image bytes has no fill URI.
		if (shape.getFill().getImageBytes() == null)
			return null;
		switch (shape.getFill().getPatternType())
		{
			case 1:
				// Pattern 1 renders a clone resized to 24 by 24 points, so the caller's shape
				// keeps its size.
				shape = (Shape) shape.deepClone(false);
				shape.setHeightPoints(24.0D);
				shape.setWidthPoints(24.0D);
				RenderResult imageResult;
				if ((imageResult = this.mImageConverter.renderImage(shape, this.mImageOptions)) != null)
					return imageResult.getImageName();
				return null;
			case 2:
			case 3:
				// Patterns 2 and 3 save the raw fill bytes directly. Format 0 returns null, as do
				// all other patterns.
				int format = ImageUtils.getImageType(shape.getFill().getImageBytes());
				if (format == 0)
					return null;
				return this.mImageConverter.saveBytes(shape.getFill().getImageBytes(), shape, format, this.mImageOptions.isSaveAll);
		}
		return null;
	}

	private HyperlinkWriterBase mHyperlinkWriter;

	private NodeVisitor mShapeSink;

	private ShapeImageRenderer mImageConverter;

	private ShapeSvgExporter mVectorConverter;

	private ImageSaveSettings mImageOptions;

	private ImageSaveSettings mScaledOptions;

	private ImageFileSaver mImageResolver;

	private boolean mWriteLinkedImages;

	private Paragraph mLastEmptyParagraph;
}
