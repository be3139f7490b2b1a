/*
 * Defines font-size, with medium as default: which terms it accepts, and how a single-term value
 * becomes a number before base resolution runs. Keywords and percentages are normalized first. A
 * font-relative length is then worked out from the cascade rule's two blocks.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FontSizeProperty extends PropertyDescriptor {
	private boolean allowNegative;

	FontSizeProperty(boolean allowNegative) {
		super("font-size", true, CssValue.MEDIUM);
		this.allowNegative = allowNegative;
	}

	/**
	 * Only single-term values are rewritten; if normalizeSize returns an equal term, the original
	 * value object is kept.
	 */
	@Override
	final CssPropertyValue resolve(CssPropertyValue input, CascadeRule rules) {
		if (input.getCount() == 1) {
			CssValue term = input.getFirstTerm();
			CssValue normalized = normalizeSize(term);
			if (!(NodeUtils.areEqual(normalized, term))) {
				input = new CssPropertyValue(normalized);
			}
			CssLength length = NodeUtils.tryCast(input.getFirstTerm(),
					CssLength.class);
			if ((length != null) && length.isFontRelative()) {
				double resolved = StyleValueHelper.resolveRelativeSize(length,
						rules.getLeftBlock(),
						StyleValueHelper.getFontSize(rules.getRightBlock()));
				// A result equal to the most negative double is not used, and the length stays as
				// it was.
				if (!(DoubleUtil.areEqual(resolved, -1.7976931348623157E+308D))) {
					input = new CssPropertyValue(CssValueReader.createNumber(resolved, 4));
				}
			}
		}
		return super.resolve(input, rules);
	}

	/**
	 * Absolute and relative size keywords always pass; a type 5 or length term passes only when
	 * its numeric value is at least zero.
	 */
	@Override
	protected final boolean accepts(CssValue value) {
		if ((isNamedSize(value)) || (isKeywordSize(value))) {
			return true;
		}
		boolean basicTypeMatches = (value.getValueType() == 5) || (value.isLength(this.allowNegative));
		return (basicTypeMatches) && (value.getNumericValue() >= 0.0D);
	}

	// Absolute size keywords become point values, relative keywords and percentages become factors.
	private static CssValue normalizeSize(CssValue input) {
		CssValue result = input;
		switch (input.getValueType()) {
		case 0:
			// Stays -1 when no absolute keyword matched, so larger and smaller keep the factor
			// already set and other keywords come back unchanged. For example, medium becomes the
			// number 12 and larger becomes 1.2.
			double size = -1.0D;
			if (input.matches(CssValue.XX_SMALL))
				size = 7.0D;
			else if (input.matches(CssValue.X_SMALL))
				size = 7.5D;
			else if (input.matches(CssValue.SMALL))
				size = 10.0D;
			else if (input.matches(CssValue.MEDIUM))
				size = 12.0D;
			else if (input.matches(CssValue.LARGE))
				size = 13.5D;
			else if (input.matches(CssValue.X_LARGE))
				size = 18.0D;
			else if (input.matches(CssValue.XX_LARGE))
				size = 24.0D;
			else if (input.matches(CssValue.XXX_LARGE))
				size = 36.0D;
			else if (input.matches(CssValue.LARGER))
				result = CssValueReader.createNumber(1.2D, 7);
			else if (input.matches(CssValue.SMALLER))
				result = CssValueReader.createNumber(0.8333333333333334D, 7);
			if (size > 0.0D)
				result = CssValueReader.createNumber(size, 4);
			break;
		case 5:
			PercentValue percent = (PercentValue) input;
			// A percentage becomes a plain factor, so 150% gives 1.5.
			result = CssValueReader.createNumber(percent.getNumericValue() / 100.0D, 7);
			break;
		default:
			break;
		}

		return result;
	}

	private static boolean isNamedSize(CssValue value) {
		return (value.matches(CssValue.XX_SMALL))
				|| (value.matches(CssValue.X_SMALL))
				|| (value.matches(CssValue.SMALL))
				|| (value.matches(CssValue.MEDIUM))
				|| (value.matches(CssValue.XX_LARGE))
				|| (value.matches(CssValue.X_LARGE))
				|| (value.matches(CssValue.LARGE))
				|| (value.matches(CssValue.XXX_LARGE));
	}

	private static boolean isKeywordSize(CssValue value) {
		return (value.matches(CssValue.LARGER)) || (value.matches(CssValue.SMALLER));
	}
}
