/*
 * Applies margin-top to a page setup: the first term is converted against the page height, so 10%
 * of 800 gives 80.
 */
package tika.words;

final class MarginTopRule extends AbstractMarginRule {

    MarginTopRule(boolean percentAllowed) {
		super("margin-top", percentAllowed);
	}

    @Override
    final void applyToPageSetup(PropertyValue value, PageSetup pageInfo) {
        value.getCount();
        double points = toPixels(value.getFirstTerm(), pageInfo.getPageHeight());
        pageInfo.setTopMargin(points);
    }
}
