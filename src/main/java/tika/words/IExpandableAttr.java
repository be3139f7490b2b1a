package tika.words;

/**
 * Package-private; expand returns an attribute, while collapse returns nothing.
 */
interface IExpandableAttr extends ComplexAttribute
{
	/**
	 Called when an attribute is inherited by a node by "expanding".
	*/
	IExpandableAttr expand(IExpandableAttr parentAttr);

	/**
	 Called when an attribute is propagated up the node tree by "collapsing".
	*/
	void collapse(IExpandableAttr parentAttr);
}
