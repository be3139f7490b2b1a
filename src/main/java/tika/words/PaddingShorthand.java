/*
 * Padding shorthand that gives its four-side base one handle per side. Each handle wraps the
 * matching side property, taken from the owning style sheet, with the flag true.
 */
package tika.words;

final class PaddingShorthand extends FourSideShorthand
{
	PaddingShorthand(StyleSheet ownerSheet)
	{
		super("padding");

		this.styleSheet = ownerSheet;
	}
	/**
	 * Each getter reads the side property from this sheet on every call.
	 */
	private StyleSheet styleSheet;

	@Override
	protected final SymbolHandle getTopSide()
	{
		return new SymbolHandle(styleSheet.getPaddingTop(), true);
	}

	@Override
	protected final SymbolHandle getRightSide()
	{
		return new SymbolHandle(styleSheet.getPaddingRight(), true);
	}

	@Override
	protected final SymbolHandle getBottomSide()
	{
		return new SymbolHandle(styleSheet.getPaddingBottom(), true);
	}

	@Override
	protected final SymbolHandle getLeftSide()
	{
		return new SymbolHandle(styleSheet.getPaddingLeft(), true);
	}
}
