/*
 * Holds the text-body formatting of a chart element: a default section format, an optional
 * override format, a lazily created paragraph format, and a list of paragraphs with a cached first
 * paragraph. When the list is empty, the first-paragraph accessor hands out a detached paragraph
 * styled from a shared static template. Adding the first real paragraph drops that cache. copy
 * gives an instance with its own formats and paragraphs, and isEmpty reports whether anything
 * beyond the defaults has been set or touched.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class ChartDataSource implements Cloneable
{
    /**
     * The new paragraph gets the shared default template and is appended, so when the list was
     * empty it also becomes the first paragraph.
     */
    final ShapeGroup createParagraph()
    {
        ShapeGroup paragraph = new ShapeGroup();
        paragraph.getProperties().applyModifier(defaultTemplate);

        addParagraph(paragraph);
        return paragraph;
    }

    /** Adds a paragraph read from a text body (txPr) as it is. */
    final void addParagraph(ShapeGroup paragraph)
    {
        NodeUtils.addItem(paragraphs, paragraph);
        // The cached first paragraph may be a detached default one.
        if (paragraphs.size() == 1)
            firstParagraph = null;
    }

    /**
     * Because the class implements Cloneable, super.clone copies all fields shallowly and does not
     * throw here; the checked exception is only rethrown unchecked so callers need no throws
     * clause.
     */
    private Object memberwiseClone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException exc)
        {
            throw new IllegalStateException(exc);
        }
    }

    /**
     * Starts from the shallow clone and replaces each mutable field with its own copy, so the
     * clone shares no format objects or paragraph list with this instance; only the static
     * defaultTemplate stays shared.
     */
    final ChartDataSource copy()
    {
        ChartDataSource clone = (ChartDataSource)memberwiseClone();

        if (overrideFormat != null)
            clone.overrideFormat = overrideFormat.deepClone();

        // Needs no null check: defaultFormat is set at declaration and only ever replaced by a
        // clone.
        clone.defaultFormat = defaultFormat.deepClone();

        if (paragraphFormat != null)
            clone.paragraphFormat = paragraphFormat.copy();

        // A fresh list is required because the shallow clone still points at this instance's list.
        clone.paragraphs = new ArrayList<ShapeGroup>();

        for (ShapeGroup paragraph : paragraphs)
            NodeUtils.addItem(clone.paragraphs, paragraph.copy());

        // The cached first paragraph is copied only when it is a detached
        // one, i.e. when the paragraph list is empty.
        clone.firstParagraph = paragraphs.size() == 0 && firstParagraph != null
            ? firstParagraph.copy() : null;

        return clone;
    }

    final SectionProperties getActiveFormat()
    {
        return overrideFormat == null ? defaultFormat : overrideFormat;
    }

    final void setOverrideFormat(SectionProperties value)
    {
        overrideFormat = value;
    }

    /**
     * Created on first request, so an untouched source keeps paragraphFormat null, which copy
     * tests before copying.
     */
    final BorderSet getParagraphFormat()
    {
        if (paragraphFormat == null)
            paragraphFormat = new BorderSet();

        return paragraphFormat;
    }

    final RunProperties getFirstFont()
    {
        // Going through getFirstParagraph may create and cache the detached default paragraph,
        // which isEmpty then inspects.
        return getFirstParagraph().getProperties().getTabList();
    }

    // Falls back to a detached paragraph with the default style
    // when the paragraph list is empty.

    final ShapeGroup getFirstParagraph()
    {
        if (firstParagraph == null)
        {
            if (paragraphs.size() > 0)
            {
                // The cache holds a reference to the list's first element, not a copy, so edits
                // made through it change that paragraph.
                ShapeGroup ref = paragraphs.get(0);
                firstParagraph = ref;
            }
            else
            {
                // The detached paragraph is not added to the list; it stays cached until
                // addParagraph brings the list size to one.
                firstParagraph = new ShapeGroup();
                firstParagraph.getProperties().applyModifier(defaultTemplate);
            }
        }

        return firstParagraph;
    }

    final boolean isEmpty()
    {
        if (! (overrideFormat == null && paragraphs.size() <= 0))
        {
            return false;
        }

        if (firstParagraph == null)
        {
            // Accessor has not been touched.

            return true;
        }

        // Reached only with no override and an empty list, so firstParagraph here is the detached
        // default one; a missing shape counts as empty.
        return firstParagraph.getProperties().isEmpty() &&
            (firstParagraph.getShape() == null || firstParagraph.getShape().getSectionProperties().isEmpty()) &&
            firstParagraph.getEffects().isEmpty();
    }

    private SectionProperties defaultFormat = new SectionProperties();

    private SectionProperties overrideFormat;

    private BorderSet paragraphFormat;

    private ArrayList<ShapeGroup> paragraphs = new ArrayList<ShapeGroup>();
    private ShapeGroup firstParagraph;

    private static ListNode defaultTemplate;

    static
    {
        // The template wraps the list returned by clone2 after item 1 is set to 1, and every
        // paragraph built by createParagraph gets it applied.
        NodeArrayList list = DefaultPropertyTable.getInstance().clone2();
        list.setItem(1, 1);

        defaultTemplate = new StyleRef(list);
    }
}
