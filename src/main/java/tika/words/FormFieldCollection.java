package tika.words;

import java.util.Iterator;

/// <summary>
/// Represents a collection of form fields. 
/// </summary>
public class FormFieldCollection implements Iterable<FormField>
{
    FormFieldCollection(Node node)

    {
        // A node that is not composite has no children to search, so the shared ChildNodesHolder
        // collection is used instead.
        if (node.isComposite())
        {
            // Deep search, so form fields nested at any level are included; 25 is the node type
            // FormField reports.
            m_nodes = ((CompositeNode)node).getChildNodes(25, true);


        }
        else
        {
            m_nodes = ChildNodesHolder.childNodes;
        }
    }

    /// <summary>
    /// Gets the number of form fields in the collection.
    /// </summary>
    public int getCount()
    {
        return m_nodes.getCount();
    }

    /// <summary>
    /// Gets the form field at the specified index.
    /// </summary> 
    public FormField get(int index)
    {
        return (FormField) m_nodes.get(index);
    }

    /// <summary>
    /// Gets the form field with the specified name.
    /// </summary>
    public FormField get(String bookmarkName)
    {
        tika.words.internal.CommonUtil.checkNotNull(bookmarkName, "bookmarkName");

        // Names are compared ignoring case and the first match wins; null is returned when none
        // matches.
        for (int i = 0; i < getCount(); i++)
            if (tika.words.internal.StringUtil.equalsIgnoreCase(get(i).getName(),bookmarkName))
                return get(i);

        return null;
    }

    /// <summary>
    /// Removes form field with the specified name from the document.
    /// </summary>
    public void remove(String formField) throws Exception
    {
        tika.words.internal.CommonUtil.checkNotNull(formField, "formField");

        // An unknown name makes get return null, which removeFormField turns into a
        // NullPointerException.
        removeFormField(get(formField));
    }

    /// <summary>
    /// Removes form field at the specified index.
    /// </summary>
    public void removeAt(int index) throws Exception
    {
        removeFormField(get(index));
    }

    /// <summary>
    /// Removes all form fields from the document.
    /// </summary>
    public void clear() throws Exception
    {
        // Always removes index 0, which relies on each removal taking that field out of the
        // collection.
        int count = getCount();
        while (count > 0)
        {
            removeAt(0);
            count--;
        }
    }

    /// <summary>
    /// Supports iterating over the collection of form fields.
    /// </summary>
    @Override
    public Iterator<FormField> iterator()
    {
        return m_nodes.getNodeEnumerator();
    }

    /**
     * A null argument is rejected here rather than passed on to removeField.
     */
    private static void removeFormField(FormField pFormField) throws Exception {

        if (pFormField == null) {

            throw new NullPointerException("formField"); 

        }

        pFormField.removeField();

    }

    private NodeCollection m_nodes;

}
