/*
 * Tracks the shading in effect while nested elements are entered and left, and derives black or
 * white text colours from it. The stack starts with a null entry, and push repeats the current top
 * when the given shading is not visible. Each push needs a matching pop. resolve and isReadable
 * read the top entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ObjectStack;

final class ShadingStack
{
	static Color2 orDefault(Color2 color)
	{
		if (color.isEmpty())
		{
			return defaultColor;
		}
		return color;
	}

	static Color2 textColorFor(Shading shading)
	{
		int texture = shading.getTexture();
		// 0 and 65535 mean no texture, so only the background colour counts
		if (texture == 0 || texture == 65535)
		{
			if (shading.getBackgroundPatternColorData().isEmpty())
			{
				return Color2.BLACK;
			}
			// Without texture, a background luminance above 0.238 selects black, and anything else
			// selects white.
			return (shading.getBackgroundPatternColorData().getLuminance() > 0.238f) ? Color2.BLACK : Color2.WHITE;
		}
		if (StyleUtils.isPatternTexture(texture))
		{
			return Color2.BLACK;
		}
		// mix foreground and background by the texture's share
		float pct = (float)OdfValueMapper.percentFromCode(texture);
		Color2 fore = orAuto(shading.getForegroundPatternColorData());
		Color2 back = orDefault(shading.getBackgroundPatternColorData());
		// For example, pct 0.5 with foreground luminance 0.1 and background 0.9 gives 0.5, which
		// is above 0.238, so black.
		float luminance = (float)(fore.getLuminance() * pct + back.getLuminance() * (1f - pct));
		return (luminance > 0.238f) ? Color2.BLACK : Color2.WHITE;
	}

	private static boolean isVisible(Shading shading)
	{
		if (shading != null && shading.isVisible())
		{
			return true;
		}
		return false;
	}

	ShadingStack()
	{
		this.shadings.push(null);
	}

	final void push(Shading value)
	{
		this.shadings.push(isVisible(value) ? value : this.shadings.peek());
	}

	final void pop()
	{
		this.shadings.pop();
	}

	final Color2 resolveColor(Color2 color)
	{
		return resolve(color, Color2.BLACK);
	}

	final Color2 resolve(Color2 color, Color2 defaultColor)
	{
		if (!color.isEmpty())
		{
			return color;
		}
		Shading shading = this.shadings.peek();
		if (shading == null)
		{
			return defaultColor;
		}
		return textColorFor(shading);
	}

	final boolean isReadable(Shading shading, boolean ignoreShadings)
	{
		// When ignoreShadings is false, every shading counts as readable; otherwise an invisible
		// one never does and a textured one always does.
		if (!ignoreShadings)
		{
			return true;
		}
		if (!isVisible(shading))
		{
			return false;
		}
		if (shading.getTexture() != 0 && shading.getTexture() != 65535)
		{
			return true;
		}
		// compare with the shading beneath the current top of the stack
		Shading saved = (this.shadings.size() > 0) ? this.shadings.peek() : null;
		// The top is popped only to peek at the entry beneath it, and is pushed back before
		// returning, so the stack ends as it began.
		pop();
		Shading reference = (this.shadings.size() > 0) ? this.shadings.peek() : null;

		Color2 referenceBackground = defaultColor;
		boolean referenceTextured = reference != null && reference.getTexture() != 0 && reference.getTexture() != 65535, sameBackground = false;
		if (!referenceTextured)
		{
			referenceBackground = (reference != null) ? reference.getBackgroundPatternColorData() : defaultColor;
			sameBackground = Color2.areEqual(referenceBackground, shading.getBackgroundPatternColorData());
		}
		this.shadings.push(saved);
		// An untextured shading is readable only when its background differs from the one beneath
		// it, which is white when the entry beneath is null.
		return referenceTextured || !sameBackground;
	}

	static Color2 orAuto(Color2 color)
	{
		if (color.isEmpty())
		{
			return Color2.BLACK;
		}
		return color;
	}

	private ObjectStack<Shading> shadings = new ObjectStack<Shading>();

	private static Color2 defaultColor = Color2.WHITE;
}
