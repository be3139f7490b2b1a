package tika.words;

import java.util.ArrayList;

/**
* Collects shapes from a document.
**/
interface ShapeCollector2
{
	/**
	 * Returns an ArrayList of shapes taken from the given resolver, and may throw.
	 */
	public abstract ArrayList<ShapeBase> collect(DocumentPartResolver source) throws Exception;
}
