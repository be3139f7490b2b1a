package tika.words;

/**
 * A cursor over a selector expression.
 */
abstract class SelectorBranch
{
	/**
	 * There is one branch per selector of a CompiledRule, created by Selector.createCursor with
	 * the rule's source index.
	 */
	private Selector selector;
	private int specificity;

	/**
	 * Initializes a new instance of the {@link SelectorBranch} class.
	 *
	 * @param selector The branch's selector.
	 * @param specificity The branch's specificity.
	 */
	protected SelectorBranch(Selector selector, int specificity)
	{
		this.selector = selector;
		this.specificity = specificity;
	}

	/**
	 * Determines whether the branch matches the element.
	 */
	abstract boolean matches(XmlNode element);

	/**
	 * CompiledRule.apply calls this on every branch in order.
	 */
	abstract void apply();

	/**
	 * Gets the branch's selector.
	 */
	final Selector getSelector()
	{
		return this.selector;
	}

	/**
	 * Gets the branch's specificity.
	 */
	final int getSpecificity()
	{
		return this.specificity;
	}
}
