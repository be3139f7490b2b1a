/*
 * Applies margin-right to a page setup: the first term is converted against the page width, so 10%
 * of 600 gives 60.
 */
package tika.words;

final class MarginRightRule extends AbstractMarginRule {


	MarginRightRule(boolean percentAllowed) {
		super("margin-right", percentAllowed);
	}

	@Override
	final void applyToPageSetup(PropertyValue value, PageSetup pageInfo) {
		value.getCount();
		double points = toPixels(value.getFirstTerm(), pageInfo.getPageWidth());
        pageInfo.setRightMargin(points);
    }
}
