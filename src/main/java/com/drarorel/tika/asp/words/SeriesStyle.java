/*
 * Holds the style of one chart part: four reference lists, a scale factor, shape and text
 * properties, and optional tag strings. Some getters create empty values on first access and
 * others may return null. deepCopy copies every reference field so the copy can be changed
 * independently.
 */
package com.drarorel.tika.asp.words;

final class SeriesStyle extends BaseNode implements Cloneable {

    /**
     * Primitive fields such as scaleFactor travel with clone. Each reference field is then
     * replaced by a copy made through its own copy method.
     */
    final SeriesStyle deepCopy() {
        SeriesStyle x = (SeriesStyle) memberwiseClone();
        x.categoryRefs = cloneList(categoryRefs);
        x.valueRefs = cloneList(valueRefs);
        x.nameRefs = cloneList(nameRefs);

        if (shapeProps != null)
            x.shapeProps = (StringListProperties) shapeProps.copy();
        if (dataLabels != null)
            x.dataLabels = dataLabels.copy();
        if (textBody != null)
            x.textBody = textBody.cloneDeep();
        if (shapeGroup != null)
            x.shapeGroup = shapeGroup.deepClone();
        // A new array holding the same strings, so changing an element of one array does not
        // affect the other.
        if (tags != null) {
            x.tags = new String[tags.length];
            for (int i = 0; i < tags.length; i = i + 1) {
                x.tags[i] = tags[i];
            }
        }

        // The copy receives whatever object getExtensions returns.
        x.setExtensions(getExtensions());

        return x;
    }

    /**
     * Returns null for null input and otherwise the list's own copy.
     */
    private static StringListProperties cloneList(StringListProperties lst) {
        if (lst != null) {
            return (StringListProperties) lst.copy();
        }
        return null;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private StringListProperties categoryRefs;
    /**
     * Stays 1.0 unless a lineWidthScale value parses to a number.
     */
    private double scaleFactor = 1.0;
    private StringListProperties valueRefs;
    private StringListProperties nameRefs;
    private StringListProperties shapeProps;
    private FormatProperties dataLabels;
    private RunProperties textBody;
    private SectionProperties shapeGroup;
    private String[] tags;

    /**
     * Creates an empty list on first access, so this never returns null. getValueRefs, getNameRefs
     * and getShapeProps behave the same way. getDataLabels, getTextBody, getShapeGroup and getTags
     * can return null.
     */
    final StringListProperties getCategoryRefs() {
        if (categoryRefs == null)
            categoryRefs = new StringListProperties();

        return categoryRefs;
    }

    final void setCategoryRefs(StringListProperties value) {
        categoryRefs = value;
    }

    final double getScaleFactor() {
        return scaleFactor;
    }

    final void setScaleFactor(double value) {
        scaleFactor = value;
    }

    final StringListProperties getValueRefs() {
        if (valueRefs == null)
            valueRefs = new StringListProperties();
        return valueRefs;
    }

    final void setValueRefs(StringListProperties value) {
        valueRefs = value;
    }

    final StringListProperties getNameRefs() {
        if (nameRefs == null)
            nameRefs = new StringListProperties();
        return nameRefs;
    }

    final void setNameRefs(StringListProperties value) {
        nameRefs = value;
    }

    final StringListProperties getShapeProps() {
        if (shapeProps == null)
            shapeProps = new StringListProperties();
        return shapeProps;
    }

    final void setShapeProps(StringListProperties value) {
        shapeProps = value;
    }

    final FormatProperties getDataLabels() {
        return dataLabels;
    }

    final void setDataLabels(FormatProperties value) {
        dataLabels = value;
    }

    final RunProperties getTextBody() {
        return textBody;
    }

    final void setTextBody(RunProperties runProperties) {
        textBody = runProperties;
    }

    final SectionProperties getShapeGroup() {
        return shapeGroup;
    }

    final void setShapeGroup(SectionProperties value) {
        shapeGroup = value;
    }

    /**
     * Returns the stored array itself, and setTags stores the caller's array.
     */
    final String[] getTags() {
        return tags;
    }

    final void setTags(String[] value) {
        tags = value;
    }
}
