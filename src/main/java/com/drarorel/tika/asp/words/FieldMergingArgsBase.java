/*
 * Carries the context of one merge-field event: the document, table name, record index, the field,
 * its data-source and document names, and a value that can be replaced.
 */
package com.drarorel.tika.asp.words;

public abstract class FieldMergingArgsBase
{
  private Document document;
  private String tableName;
  private int recordIndex;
  private String fieldName;
  private String documentFieldName;
  private Object fieldValue;
  private FieldMergeField field;
  
  FieldMergingArgsBase(Document document, String tableName, int recordIndex, FieldMergeField field, String fieldName, String documentFieldName, Object fieldValue)
  {
    this.document = document;
    this.tableName = tableName;
    this.recordIndex = recordIndex;
    this.field = field;
    this.fieldName = fieldName;
    this.documentFieldName = documentFieldName;
    // The initial value goes through the setter, like any later replacement.
    setFieldValue(fieldValue);
  }
  
  public Document getDocument()
  {
    return document;
  }
  
  public String getTableName()
  {
    return tableName;
  }
  
  public int getRecordIndex()
  {
    return recordIndex;
  }
  
  public String getFieldName()
  {
    return fieldName;
  }
  
  public String getDocumentFieldName()
  {
    return documentFieldName;
  }
  
  public Object getFieldValue()
  {
    return fieldValue;
  }
  
  /**
   * FieldMergeField reads the value only after mergeField returns, so a value replaced before then
   * is the one it converts.
   */
  public void setFieldValue(Object value)
  {
    fieldValue = value;
  }
  
  public FieldMergeField getField()
  {
    return field;
  }
}
