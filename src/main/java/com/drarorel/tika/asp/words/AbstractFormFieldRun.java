package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import java.util.ArrayList;

abstract class AbstractFormFieldRun extends LayoutTextRun
{
    AbstractFormFieldRun(DocumentPart runElement) throws Exception
    {
        super(runElement);
    }

    abstract int getFieldType() throws Exception;

    abstract boolean isEnabled();

    abstract String getFieldResult() throws Exception;

    abstract String getHelpText();

    abstract int getMaxLength();

    abstract int getDropDownIndex() throws Exception;

    abstract ArrayList<String> getDropDownItems2() throws Exception;

    abstract String getName();

    abstract long getFieldWidth() throws Exception;

    /**
     * The format of a text form field's result (such as "Uppercase" or a number or date picture);
     * empty when it has none. Content controls carry no such format.
     */
    final String getTextFormat() throws Exception
    {
        if (this.source instanceof FormFieldSpan)
            return ((FormFieldSpan) this.source).getFormField().getTextInputFormat();
        return "";
    }

    /**
     * Whether a check box form field or check box content control is checked.
     */
    final boolean isMarked() throws Exception
    {
        if (this.source instanceof FormFieldSpan)
            return ((FormFieldSpan) this.source).getFormField().getChecked();
        if (this.source instanceof FormFieldValueEntity)
            return ((FormFieldValueEntity) this.source).getTag().getChecked();
        return false;
    }

    final boolean isHidden2() throws Exception
    {
        return ((BaseFieldNode) this.source).isSatisfied();
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception
    {
        visitor.visitControl(this);
    }

    /**
     * Computed once and then cached, so later position changes are not seen. With high bits 10000,
     * height 2000 and spacing 500, y is 12.5.
     */
    @Override final long getLength() throws Exception
    {
        if (!this.positionCached)
        {
            this.source.getContainer();

            // The low and high 32 bits of the packed value hold the two coordinates.
            long size = this.source.getLength_Long();
            float x = (int) size / 1000f;
            float y = ((int) (size >> 32) + this.source.getHeight() + ((ElementNode)this.source.getContainer()).getSpacingTop()) / 1000f;

            this.position = FixedPoint.pack(x, y);

            this.positionCached = true;
        }

        return this.position;
    }

    float getBaselineOffset() throws Exception
    {
        // Converts the container's baseline from thousandths of a point.
        return ((LineNode)this.source.getContainer()).getBaseline() / 1000f;
    }
}
