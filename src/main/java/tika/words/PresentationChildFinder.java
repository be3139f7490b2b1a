/*
 * An axis that ignores the given part and returns a new one-element list holding whatever the
 * model's findDocumentPoint lookup returns.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class PresentationChildFinder extends Axis
{
	public PresentationChildFinder(DiagramNavigator navigator, boolean excludeLast)
	{
		super(navigator, excludeLast);
	}

	@Override
	public final ArrayList<DiagramPart> select(DiagramPart cp)
	{
		ArrayList list;

		CollectionUtil.addItem(list = new ArrayList(), getModel().findDocumentPoint());
		return list;
	}
}
