/*
 * Holds a fixed double as a cell value that is never blank and has empty text; visibility is true
 * unless the three-argument constructor sets it.
 */
package tika.words;

final class NumericValueNode extends CellValue
{
    NumericValueNode(int valueType, double value)
    {
        this(valueType, value, true);
    }
    
    NumericValueNode(int valueType, double value, boolean isVisible)
    {
        super(valueType, 0);
        this.value = value;
        this.visible = isVisible;
    }


    @Override
    final String getText()
    {
        return "";
    }

    @Override
    final float getScale()
    {
        // The narrowing cast can lose precision for values that a float cannot represent exactly.
        return (float)this.value;
    }

    @Override
    final double getValue()
    {
        return this.value;
    }

    @Override
    final boolean isBlank()
    {
        return false;
    }

    @Override
    final boolean isVisible()
    {
        return this.visible;
    }

    private double value;
    private boolean visible;
}
