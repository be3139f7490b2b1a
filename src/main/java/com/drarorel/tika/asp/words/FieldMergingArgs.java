/*
 * Merge event arguments for a text field; text set here replaces the data value in
 * FieldMergeField.buildTextResult.
 */
package com.drarorel.tika.asp.words;

public class FieldMergingArgs
  extends FieldMergingArgsBase
{
  /**
   * Stays null until setText is called, and null leaves the data value in use.
   */
  private String value;
  
  FieldMergingArgs(Document document, String tableName, int recordIndex, FieldMergeField field, String fieldName, String documentFieldName, Object fieldValue)
  {
    super(document, tableName, recordIndex, field, fieldName, documentFieldName, fieldValue);
  }
  
  public String getText()
  {
    return value;
  }
  
  public void setText(String value)
  {
    this.value = value;
  }
}
