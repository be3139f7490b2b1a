/*
 * Applies margin-left to a page setup: the first term is converted against the page width, so 10%
 * of 600 gives 60.
 */
package tika.words;

final class MarginLeftRule extends AbstractMarginRule {

	MarginLeftRule(boolean percentAllowed) {
		super("margin-left", percentAllowed);
	}

	@Override
	final void applyToPageSetup(PropertyValue value, PageSetup pageInfo) {
		value.getCount();
		double points = toPixels(value.getFirstTerm(), pageInfo.getPageWidth());
        pageInfo.setLeftMargin(points);
    }
}
