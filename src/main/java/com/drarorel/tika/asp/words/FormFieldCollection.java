/*
 * Gives indexed, name-based and iterator access to the form fields found anywhere beneath a parent
 * node, and removes fields from the document through them. Lookups by name scan the node
 * collection linearly.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

public class FormFieldCollection implements Iterable<FormField>
{
	FormFieldCollection(Node parent)
	{
		// The deep search flag collects form fields at any depth, and a node that cannot have
		// children gets the shared empty collection.
		fields = parent.isComposite()
				? ((CompositeNode) parent).getChildNodes(NodeType.FORM_FIELD, true)
				: EmptyChildNodes.childNodes;
	}

	public int getCount() { return fields.getCount(); }

	public FormField get(int index) { return (FormField) fields.get(index); }

	public FormField get(String bookmarkName)
	{
		NodeUtils.checkNotNull(bookmarkName, "bookmarkName");
		// Returns the first field whose name matches, or null when none does.
		for (int i = 0; i < getCount(); i++)
		{
			if (MessageFormatter.areEqual(get(i).getName(), bookmarkName)) return get( i);
		}
		return null;
	}

	public void remove(String formField) throws Exception
	{
		NodeUtils.checkNotNull(formField, "formField");
		// An unknown name yields null, which removeFormField turns into a NullPointerException.
		removeFormField(get(formField));
	}

	public void removeAt(int index) throws Exception
	{
		removeFormField(get(index));
	}

	public void clear() throws Exception
	{
		// The loop runs the starting count times and always removes index 0, so each removal must
		// take the field out of this collection for the next pass to reach a new one.
		for (int count = getCount(); count > 0; count--)
			removeAt(0);
	}

	@Override
	public Iterator<FormField> iterator() { return fields.createEnumerator(); }

	private static void removeFormField(FormField field) throws Exception
	{
		if (field == null)
			throw new NullPointerException("formField");

		field.removeField();
	}

	private NodeCollection fields;
}
