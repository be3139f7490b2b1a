package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;

// 柔化边缘渲染器
final class SoftEdgeRenderer extends AbstractRenderer
{
	private EffectAttribute effect;

	public SoftEdgeRenderer(EffectAttribute effect, RenderContext c)
	{
		super(c);
		this.effect = effect;
	}

	@Override
	public final DrawCanvas transform(DrawCanvas p) throws Exception
	{
		// A finished context resolves the color and renders the edge effect on the whole canvas,
		// amount in pixels; otherwise the work goes to ShadowOutlineBuilder.applyShadow with the parent
		// context.
		if (getContext().isFinished())
		{
			// 获取颜色
			Color2 color = effect.getEffectData() == null ? null : effect.getEffectData().resolve(getContext().getTheme(), null);

			byte[] node2 = renderDefault(p);
			return NodeUtils.renderEdgeEffect
				(
					getContext(),
					node2,
					pointsToPixels(effect.getAmount()),
					color,
					isDmlEffectsDisabled()
				);
		}
		else
		{
			return ShadowOutlineBuilder.applyShadow(p, this, getContext().getParent());
		}
	}

	final EffectAttribute getEffect()
	{
		return this.effect;
	}
}
