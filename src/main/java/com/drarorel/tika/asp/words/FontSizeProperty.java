package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FontSizeProperty extends PropertyDescriptor {
	private boolean allowNegative;

	FontSizeProperty(boolean allowNegative) {
		super("font-size", true, ItemSink.MEDIUM);
		this.allowNegative = allowNegative;
	}

	@Override
	final CssValue2 applyTo(CssValue2 input, CascadeRule rules) {
		// Only a single-term value is normalized and resolved; multi-term input reaches the base
		// class unchanged.
		if (input.getCount() == 1) {
			ItemSink term = input.getFirstTerm();
			ItemSink normalized = normalizeSize(term);
			// A new value is built only when normalization changed the term.
			if (!(NodeUtils.areEqual(normalized, term))) {
				input = new CssValue2(normalized);
			}
			CssLength length = NodeUtils.tryCast(input.getFirstTerm(),
					CssLength.class);
			// A relative length is resolved against the left block and the font size of the right
			// block, then stored as a type-4 number.
			if ((length != null) && length.isRelative()) {
				double resolved = StyleValueHelper.resolveRelativeSize(length,
						rules.getLeftBlock(),
						StyleValueHelper.getFontSize(rules.getRightBlock()));
				// A result of -Double.MAX_VALUE is not used, so the relative value passes on
				// unchanged.
				if (!(DoubleUtil.areEqual(resolved, -1.7976931348623157E+308D))) {
					input = new CssValue2(ValueParser2.createNumber(resolved, 4));
				}
			}
		}
		return super.applyTo(input, rules);
	}

	@Override
	protected final boolean matchesValue(ItemSink value) {
		if ((isNamedSize(value)) || (isKeywordSize(value))) {
			return true;
		}
		// Percentages and lengths must not be negative, even when allowNegative lets isLength
		// accept a negative length.
		boolean basicTypeMatches = (value.getValueType() == 5) || (value.isLength(this.allowNegative));
		return (basicTypeMatches) && (value.getDoubleValue() >= 0.0D);
	}

	// Absolute size keywords become point values, relative keywords and percentages become factors.
	private static ItemSink normalizeSize(ItemSink input) {
		ItemSink result = input;
		switch (input.getValueType()) {
		case 0:
			// Larger gives the factor 1.2 and smaller its inverse 1/1.2, so one step up and one
			// step down cancel out.
			double size = -1.0D;
			if (input.matches(ItemSink.XX_SMALL))
				size = 7.0D;
			else if (input.matches(ItemSink.X_SMALL))
				size = 7.5D;
			else if (input.matches(ItemSink.SMALL))
				size = 10.0D;
			else if (input.matches(ItemSink.MEDIUM))
				size = 12.0D;
			else if (input.matches(ItemSink.LARGE))
				size = 13.5D;
			else if (input.matches(ItemSink.X_LARGE))
				size = 18.0D;
			else if (input.matches(ItemSink.XX_LARGE))
				size = 24.0D;
			else if (input.matches(ItemSink.XXX_LARGE))
				size = 36.0D;
			else if (input.matches(ItemSink.LARGER))
				result = ValueParser2.createNumber(1.2D, 7);
			else if (input.matches(ItemSink.SMALLER))
				result = ValueParser2.createNumber(0.8333333333333334D, 7);
			// size stays -1 for larger, smaller and unknown keywords, so only the absolute
			// keywords become type-4 numbers.
			if (size > 0.0D)
				result = ValueParser2.createNumber(size, 4);
			break;
		case 5:
			PercentValue percent = (PercentValue) input;
			// Example: 150% becomes the factor 1.5.
			result = ValueParser2.createNumber(percent.getDoubleValue() / 100.0D, 7);
			break;
		default:
			break;
		}

		return result;
	}

	private static boolean isNamedSize(ItemSink value) {
		return (value.matches(ItemSink.XX_SMALL))
				|| (value.matches(ItemSink.X_SMALL))
				|| (value.matches(ItemSink.SMALL))
				|| (value.matches(ItemSink.MEDIUM))
				|| (value.matches(ItemSink.XX_LARGE))
				|| (value.matches(ItemSink.X_LARGE))
				|| (value.matches(ItemSink.LARGE))
				|| (value.matches(ItemSink.XXX_LARGE));
	}

	private static boolean isKeywordSize(ItemSink value) {
		return (value.matches(ItemSink.LARGER)) || (value.matches(ItemSink.SMALLER));
	}
}
