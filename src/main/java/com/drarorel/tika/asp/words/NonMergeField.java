/*
 * Carries a field's prefix, name, index and image width and height from the code that fills them
 * in to the code that reads them. Each getter returns exactly what the matching setter last
 * stored.
 */
package com.drarorel.tika.asp.words;

/**
 * Mutable holder with no validation: every setter stores its argument as given, including null,
 * and index stays 0 until set.
 */
final class NonMergeField
{
    private String prefix;
    private String fieldName;
    private int index;
    /**
     * Both dimensions stay null until their setters run, so readers must allow for a missing width
     * or height.
     */
    private MergeFieldImageDimension imageWidth;
    private MergeFieldImageDimension imageHeight;
    
    final String getPrefix() {
        return this.prefix;
    }
    
    final void setPrefix(final String value) {
        this.prefix = value;
    }
    
    final String getFieldName() {
        return this.fieldName;
    }
    
    final void setFieldName(final String value) {
        this.fieldName = value;
    }
    
    final int getIndex() {
        return this.index;
    }
    
    final void setIndex(final int value) {
        this.index = value;
    }
    
    final MergeFieldImageDimension getImageWidth() {
        return this.imageWidth;
    }
    
    final void setImageWidth(final MergeFieldImageDimension value) {
        this.imageWidth = value;
    }
    
    final MergeFieldImageDimension getImageHeight() {
        return this.imageHeight;
    }
    
    final void setImageHeight(final MergeFieldImageDimension value) {
        this.imageHeight = value;
    }
}
