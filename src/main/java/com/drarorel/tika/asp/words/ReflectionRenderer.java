/*
 * Draws a reflection of the incoming canvas, with its color taken from the effect fill resolved
 * against the context theme. A finished context renders the canvas to bytes, blurs them through
 * NodeUtils.renderEffect and applies the ShadowTransform. Otherwise shapes are extracted through
 * the ShadowTransform and then appended unchanged, blurred one by one, or stroked and passed to
 * DmlEffectsRenderer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.LayoutRenderer;
import com.drarorel.tika.asp.words.internal.ShapeExtractor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.ValueNode3;

import java.util.Collection;

// 反射效果渲染器
final class ReflectionRenderer extends AbstractRenderer
{
	private ReflectionEffect effect;

	ReflectionRenderer(ReflectionEffect effect, RenderContext c)
	{
		super(c);
		this.effect = effect;
	}

	@Override
	public final DrawCanvas transform(DrawCanvas p) throws Exception
	{
		// 获取颜色
		Color2 color = effect.getFill().resolve(getContext().getTheme(), null);

		// 创建反射变换
		ShadowTransform shadowTransform = new ShadowTransform(effect, getContext().getTheme());

		if (getContext().isFinished())
		{
			// 创建布局渲染器
			LayoutRenderer layoutRenderer = new LayoutRenderer(getContext().getModel());
			// Effects are ignored when rendering the bytes that renderEffect then works on.
			layoutRenderer.setIgnoreEffects(true);
			// 渲染节点
			byte[] node2 = renderFormat(p, layoutRenderer);

			// 应用反射效果
			DrawCanvas node = NodeUtils.renderEffect
				(
					getContext(),
					node2,
					pointsToPixels(effect.getRadius()),
					color,
					isDmlEffectsDisabled()
				);

			// 应用反射变换
			node.getTransform().multiply(shadowTransform.buildTransform(getContext().getFlags()), 1);

			return node;
		}
		else
		{
			// 创建提取器
			ShapeExtractor extractor = new ShapeExtractor(shadowTransform);
			// 提取形状节点
			Collection<ShapeNode> n = extractor.extract(p, false);

			// With a zero radius the extracted shapes are copied into a new canvas without any
			// blur or stroke.
			if (DoubleUtil.isZero(effect.getRadius()))
			{
				DrawCanvas node = new DrawCanvas();
				for (ShapeNode shapeNode : n)
				{
					node.append(shapeNode);
				}
				return node;
			}
			else
			{
				// 检查是否使用DML渲染效果
				if (isDmlEffectsDisabled() && !effect.getMarked())
					return renderWithoutFill(color, n);
				// 否则使用普通填充
				else
					return renderWithSolidFill(n, color);
			}
		}
	}

	/**
	 * With DML effects enabled, each shape gets a stroke in the effect color: a new one of width
	 * radius/4 (radius 8 gives 2.0) or its existing one recolored, with line join 2. The canvas
	 * then goes to DmlEffectsRenderer with the radius in pixels as its amount.
	 */
	private DrawCanvas renderWithSolidFill(Collection<ShapeNode> n, Color2 color) throws Exception
	{
		DrawCanvas node = new DrawCanvas();
		for (ShapeNode shapeNode : n)
		{
			if (!isDmlEffectsDisabled())
			{
				// 设置形状描边
				if (shapeNode.getStroke() == null)
					shapeNode.setStroke(new StrokeStyle(color, (float)this.effect.getRadius() / 4.0f));
				else
					shapeNode.getStroke().setFill(new ValueNode3(color));
				shapeNode.getStroke().setLineJoin(2);
			}
			// 添加节点
			node.append(shapeNode);
		}
		int radius = pointsToPixels(effect.getRadius());
		// 创建反射效果格式
		DmlEffectFormat effectFormat = new DmlEffectFormat();
		effectFormat.setAmount(radius);
		// 创建DML效果渲染器
		DmlEffectsRenderer dmlEffectsRenderer = new DmlEffectsRenderer(effectFormat, getContext());
		// 转换节点并输出
		return dmlEffectsRenderer.transform(node);
	}

	/**
	 * Blurs each shape with a color built from 255 and the effect color, then applies the original
	 * alpha once to the combined canvas; alpha 128 fades all blurs together, while 255 skips
	 * applyAlpha.
	 */
	private DrawCanvas renderWithoutFill(Color2 color, Collection<ShapeNode> n) throws Exception
	{
		DrawCanvas node = new DrawCanvas();
		int primaryColor = color.getAlpha();
		Color2 color1 = new Color2(255, color);
		for (ShapeNode shapeNode : n)
		{
			// 应用反射效果
			DrawCanvas effectNode = NodeUtils.blurShape(shapeNode, effect.getRadius(), color1, 12700, false, getContext().getDocument());
			node.append(effectNode);
		}
		// 应用透明度
		DrawCanvas node3 = node;
		if (primaryColor != 255)
		{
			node3 = (NodeUtils.applyAlpha(node, primaryColor, 12700, getContext().getDocument()));
		}
		return node3;
	}
}
