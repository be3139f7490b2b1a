/*
 * Adapts a legacy form field span to the run interface, reading its properties from the FormField
 * held by the source FormFieldSpan. Geometry depends on the field type: types 0 and 2 measure the
 * laid-out nodes between the field separator and the field end, type 1 uses one context size for
 * both dimensions, and any other type throws. A type 0 field whose result holds a carriage return
 * counts as multiline, which changes the baseline and the height used; type 0 also overrides the
 * spacing.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import java.util.ArrayList;

final class FormFieldRun extends AbstractFormFieldRun
{
    FormFieldRun(DocumentPart runElement) throws Exception
    {
        super(runElement);
    }

    @Override final int getFieldType() throws Exception
    {
        return this.getFormField().getType();
    }

    @Override final boolean isEnabled()
    {
        return this.getFormField().getEnabled();
    }

    @Override final String getFieldResult() throws Exception
    {
        return this.getFormField().getResult();
    }

    @Override final float getBaselineOffset() throws Exception
    {
        // For multiline text the baseline is the packed Y from getFieldWidth less the font
        // descent; single-line fields use the line baseline from the base class.
        if (this.isMultiline())
            return FloatUtil.unpackY(this.getFieldWidth()) - this.getFontInfo().getDescentPoints();
        else
            return super.getBaselineOffset();
    }

    @Override final String getHelpText()
    {
        return "";
    }

    @Override final int getMaxLength()
    {
        return this.getFormField().getMaxLength();
    }

    @Override final int getDropDownIndex()
    {
        return this.getFormField().getDropDownSelectedIndex();
    }

    @Override final ArrayList<String> getDropDownItems2()
    {
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < this.getFormField().getDropDownItems().getCount(); i++)
            NodeUtils.addItem(list, this.getFormField().getDropDownItems().get(i));

        return list;
    }

    @Override final String getName()
    {
        return this.getFormField().getName();
    }

    @Override final long getFieldWidth() throws Exception
    {
        switch (this.getFormField().getType())
        {
            case 0:
            case 2:
            {
                LineNode container = (LineNode)this.source.getContainer();
                FieldEntity first = ((FormFieldSpan)this.source).findFieldBegin();
                // Multiline text uses the line's full height; single-line fields use its bound
                // height.
                int end = isMultiline() ? container.getHeight() : container.getBoundHeight();
                int span = computeFieldSpan(first, container);

                return StreamUtil.getWidth(StreamUtil.packSize(span, end));
            }
            case 1:
            {
                int size = ((DocumentNode)this.source).getContext().getSize();

                return StreamUtil.getWidth(StreamUtil.packSize(size, size));
            }
            default:
                throw new IllegalStateException("Unknown form field type.");
        }
    }

    private static int computeFieldSpan(FieldEntity fieldBegin, LineNode container) throws Exception
    {
        // The span runs from the node right after the separator to the last sibling before the
        // field end, or to the last sibling of all if the end is never met. Example: a first left
        // of 1000 and a last right of 5200 give 4200.
        DocumentNode first = (DocumentNode)fieldBegin.getSeparator().getNextNode();
        FieldEntity fieldEnd = fieldBegin.getNeighbor();
        DocumentNode last = first;

        // Walk forward to the last node before the field end.
        while (true)
        {
            DocumentNode next = (DocumentNode)last.getNextSibling();

            if (next == null || next == fieldEnd)
                return last.getRight() - first.getLeft();

            last = next;
        }
    }

    private FormField getFormField()
    {
        return ((FormFieldSpan)this.source).getFormField();
    }

    private boolean isMultiline() throws Exception
    {
        this.getFormField().getResult();

        // Only type 0 fields can be multiline; a result such as "A\rB" qualifies, while "A\nB"
        // does not.
        if (this.getFormField().getType() == 0 && this.getFormField().getResult().contains("\r"))
            return true;
        else
            return false;
    }

    @Override final RectF getSpacing() throws Exception
    {
        if (this.getFormField().getType() == 0)
        {
            // The low 32 bits of the packed size are read as a float and replace the third
            // component; the other three come from the base spacing.
            long size = this.getFieldWidth();

            return new RectF(super.getSpacing().getLeft(), super.getSpacing().getRight(), Float.intBitsToFloat((int)size), super.getSpacing().getBottom());
        }
        else
            return super.getSpacing();
    }
}
