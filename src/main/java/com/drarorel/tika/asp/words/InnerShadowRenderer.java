/*
 * Renders an InnerShadowEffect onto a DrawCanvas in one of two ways, chosen by the render context.
 * When the context is finished, the canvas is rendered to bytes and passed with the pixel radius,
 * color and packed offsets to NodeUtils.renderShadowEffect. Otherwise every shape extracted with
 * the shadow transform gets a rectangle added to its path and is blurred, by NodeUtils.blurShape
 * or by a DmlEffectsRenderer depending on the rendering mode. Each blurred shape is clipped back
 * to its own outline, shifted by the inverse offset, and the clipped pieces are grouped before the
 * color's alpha is applied once.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ShapeExtractor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.ValueNode3;

import java.util.Collection;

//阴影效果渲染器
final class InnerShadowRenderer extends AbstractRenderer
{
	InnerShadowRenderer(InnerShadowEffect effect, RenderContext c)
	{
		super(c);
		this.effect = effect;
	}
	
	@Override
	public final DrawCanvas transform(DrawCanvas p) throws Exception
	{
		// The effect's fill is required, since resolve is called on it directly.
		Color2 color = this.effect.getFill().resolve(this.getContext().getTheme(), null);
		InnerShadowTransform shadowTransform = new InnerShadowTransform(this.effect, this.getContext().getTheme());
		
		// A finished context renders the whole canvas and applies the shadow once, with the pixel
		// offsets packed into one long; otherwise each extracted shape is blurred and clipped
		// separately.
		if (this.getContext().isFinished())
		{
			// Offsets are converted from points to pixels before they are packed into one long.
			long extent = NodeUtils.packPoint
			(
				this.pointsToPixels(shadowTransform.getOffsetX(0)),
				this.pointsToPixels(shadowTransform.getOffsetY(0))
			);
			// Here the canvas is rendered to a byte array, which the shadow effect consumes in
			// place of the canvas.
			byte[] node = this.renderDefault(p);
			DrawCanvas node2 = NodeUtils.renderShadowEffect
			(
				this.getContext(),
				node,
				this.pointsToPixels(this.effect.getRadius()),
				color,
				this.isDmlEffectsDisabled(),
				extent
			);
			return node2;
		}
		else
		{
			ShapeExtractor extractor = new ShapeExtractor(shadowTransform);
			Collection<ShapeNode> n = extractor.extract(p, false);
			
			Transform transform = new Transform();
			transform.translate((float)shadowTransform.getOffsetX(0), (float)shadowTransform.getOffsetY(0));
			
			// The working rectangle covers both the source and the shifted shadow: bounds
			// (0,0,10,10) translated by (3,4) give (0,0,13,14).
			RectF bounds = this.getCache().calculate(p);
			RectF rectF = RectF.union(bounds, transform.transformRect(bounds));
			
			// Mode 2 grows it by the radius on every side: r = 2 turns (0,0,13,14) into
			// (-2,-2,17,18).
			if (this.getContext().getDmlEffectsRenderingMode() == 2)
			{
				float r = (float)this.effect.getRadius();
				rectF = new RectF
				(
					rectF.getX() - r,
					rectF.getY() - r,
					rectF.getWidth() + r * 2.0f,
					rectF.getHeight() + r * 2.0f
				);
			}
			
			// The blur is drawn fully opaque and the color's alpha applied once over the whole
			// group, skipped at 255.
			int alpha = color.getAlpha();
			Color2 color1 = new Color2(255, color);
			
			DrawCanvas group = new DrawCanvas();
			
			// Each shape is handled on its own; the working rectangle rectF is shared by all of
			// them.
			for (ShapeNode node : n)
			{
				// Built before the rectangle is appended, so the clip holds only the shape's own
				// subpaths.
				Path p2 = InnerShadowRenderer.createClipPath(node, transform);
				
				Subpath rectanglePath = Subpath.createFromRectangle(rectF);
				// Changes the extracted node in place: its path gains the rectangle and fill mode
				// 0.
				NodeUtils.addTo(node.getGeometry().getSubpaths(), rectanglePath);
				node.getGeometry().setFillMode(0);
				
				DrawCanvas node2;
				// Mode 0 blurs with NodeUtils.blurShape at the context zoom. Other modes fill the
				// shape with the opaque color and run it through a DmlEffectsRenderer.
				if (this.getContext().getDmlEffectsRenderingMode() == 0)
				{
					node2 = NodeUtils.blurShape
					(
						node,
						this.effect.getRadius(),
						color1,
						this.getContext().getZoom(),
						true,
						this.getContext().getDocument()
					);
				}
				else
				{
					node.setFill(new ValueNode3(color1));
					DrawCanvas node3 = new DrawCanvas();
					node3.append(node);
					DmlEffectFormat effectFormat = new DmlEffectFormat();
					// The radius is passed in pixels here, while blurShape above gets it in points
					// together with the zoom.
					effectFormat.setAmount(this.pointsToPixels(this.effect.getRadius()));
					// The effect color keeps color1's channels with alpha 1.
					effectFormat.setStyle(new Color2(1, color1));
					DmlEffectsRenderer dmlEffectsRenderer = new DmlEffectsRenderer(effectFormat, this.getContext());
					node2 = dmlEffectsRenderer.transform(node3);
				}
				
				// Each blurred result is clipped by its own outline, moved back by the inverse
				// translation.
				DrawCanvas group2 = new DrawCanvas();
				group2.setClip(p2);
				group2.append(node2);
				
				group.append(group2);
			}
			
			if (alpha == 255)
				return group;
			else
				return NodeUtils.applyAlpha(group, alpha, this.getContext().getZoom(), this.getContext().getDocument());
		}
	}
	
	/**
	 * Subpaths are copied before transforming, so the node's path is left untouched; a translation
	 * of (3,4) moves the copies by (-3,-4).
	 */
	private static Path createClipPath(ShapeNode node, Transform transform)
	{
		Transform transform2 = transform.inverse();
		
		Path pathGeometry = new Path();
		
		for (int i = 0; i < node.getGeometry().getCount(); i++)
		{
			Subpath s = node.getGeometry().getSubpaths().get(i);
			Subpath s2 = s.copy();
			s2.applyTransform(transform2);
			NodeUtils.addTo(pathGeometry.getSubpaths(), s2);
		}
		
		return pathGeometry;
	}
	
	/**
	 * Set once in the constructor; every transform call reads its fill, radius and offsets.
	 */
	private InnerShadowEffect effect;
}
