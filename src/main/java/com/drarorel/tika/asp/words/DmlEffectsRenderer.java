/*
 * Replaces a drawn canvas with a single image. The canvas is rendered to a bitmap, the format's
 * effect list is applied to it through BubbleStyleWriter, and the result is placed so it stays
 * centred on the original bounds. Rendering mode 0 skips all of this.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.RectF;

final class DmlEffectsRenderer extends AbstractRenderer {
	public DmlEffectsRenderer(DmlEffectFormat effects, RenderContext context) {
		super(context);
		this.effects = effects;
	}

	@Override
	final public DrawCanvas transform(DrawCanvas canvas) throws Exception {
		if (getContext().getDmlEffectsRenderingMode() == 0)
			return canvas;
		return renderImage(canvas);
	}

	private DrawCanvas renderImage(DrawCanvas canvas) throws Exception {
		RectF bounds = getCache().calculate((Drawable) canvas);
		// A zero-width or zero-height canvas has nothing to render, so it is returned unchanged.
		if (DoubleUtil.isZero(bounds.getWidth()) || DoubleUtil.isZero(bounds.getHeight()))
			return canvas;
		Bitmap bitmap;
		byte[] imageBytes;
		bitmap = new Bitmap(renderDefault(canvas));
		try {
			ImageShape imageShape;
			imageShape = new ImageShape(bitmap);
			AbstractEffect effect;
			effect = new BubbleStyleWriter(effects.getEffectList(), getContext().getTheme());

			effect.writeRow(imageShape, 6, null);
			imageBytes = imageShape.getImageBytes();
		} finally {
			// The bitmap is released whether or not writing the effects succeeds.
			bitmap.dispose();
		}
		ImageInfo info;
		info = ImageUtils.readImageInfo(imageBytes);
		long size;
		// The image size in points is divided by the context scale, and width and height are
		// packed into one long for the image source.
		size = FloatUtil.packFloats((float) info.getWidthPoints() / getContext().getScale(),
				(float) info.getHeightPoints() / getContext().getScale());
		float left, top;
		// the low 32 bits of the packed size hold the width as float bits
		left = bounds.getX() - (Float.intBitsToFloat((int) size) - bounds.getWidth()) / 2.0f;
		top = bounds.getY() - (FloatUtil.unpackY(size) - bounds.getHeight()) / 2.0f;
		DrawCanvas result;
		result = new DrawCanvas();
		result.append(new ImageCanvasSource(FixedPoint.pack(left, top), size, imageBytes));
		return result;
	}
	private DmlEffectFormat effects;
}
