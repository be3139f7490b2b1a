/*
 * Applies margin-bottom to a page setup: the first term is converted against the page height, so
 * 10% of an 800-point height gives 80.
 */
package tika.words;

final class MarginBottomRule extends AbstractMarginRule {

    MarginBottomRule(boolean percentAllowed) {
		super("margin-bottom", percentAllowed);
	}

	@Override
	final void applyToPageSetup(PropertyValue value, PageSetup pageInfo) {
        value.getCount();
        double points = toPixels(value.getFirstTerm(), pageInfo.getPageHeight());
        pageInfo.setBottomMargin(points);
    }
}
