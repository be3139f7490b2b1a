package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Implements contract for {@code INCLUDETEXT} field nodes.
 *
 *
 * <b>Syntax</b>
 * <pre>INCLUDETEXT &quot;PathAndFileName&quot; [Bookmark] [switches]</pre>
 *
 * <b>Switches</b>
 * <ul>
 * <li><b>\!</b><br/>
 * specifies that any field in the document that is linked to this file is not to be updated.</li>
 *
 * <li><b>\c "Text Converter"</b><br/>
 * specifies the text converter to use to convert the specified external file to text format.
 * You must enclose the name of the text converter in quotation marks.
 * Specify a converter from the list of installed converters.
 * If a converter is not specified, Word for Windows tries to determine the best converter.</li>
 *
 * <li><b>\e</b><br/>
 * specifies the encoding to use when converting an external file that contains HTML or another data containing text to a Word document.</li>
 *
 * <li><b>\m</b><br/>
 * specifies a MIME type.
 * Text copied into the current Word document from the external file conforms to the specified format.</li>
 *
 * <li><b>\n</b><br/>
 * specifies that any prefixes used in the referenced document's internal namespace declarations are to be used when indexing into document content with an XSLT transformation.</li>
 *
 * <li><b>\t</b><br/>
 * if transformations are to be applied to content in the referenced document, this switch must be used with the "xml" switch to specify the path to the XSLT transformation file to be applied to the referenced XML document.</li>
 *
 * <li><b>\x "xpath_expression"</b><br/>
 * causes only elements that match the specified XPath expression to be extracted from the external XML file and included in the current document.</li>
 * </ul>
 */
public class FieldIncludeText extends Field implements IncludeTextFieldSource, SwitchedField
{
    /**
     * The whole result is produced by IncludeTextUpdater from this field.
     */
    @Override
    final FieldCommand createResult() throws Exception { return IncludeTextUpdater.update(this); }

    /**
     * Returns path and name of the file which should be added to the field result.
     *
     * @return Path and name of the file to insert as a result of this field.
     */
    @Override
    public String getSourceFullName() throws Exception { return getFieldCodeInfo().resolveName(0); }

    /**
     * Sets path and name of the file to add to the field result.
     *
     * @param value The path and name of the file which must be added to field result.
     * <ul><li><b>PathAndFileName</b><br/>specifies the path to the file.</li></ul>
     */
    public void setSourceFullName(String value) throws Exception { getFieldCodeInfo().setArgumentAt(0, value); }

    /**
     * Returns name of the existing bookmark from the document specified by <b>PathAndFileName</b>.
     *
     * @return Name of the existing bookmark from the document specified by <b>PathAndFileName</b>.
     */
    @Override
    public String getBookmarkName() throws Exception { return getFieldCodeInfo().resolveName(1); }

    /**
     * Sets name of the existing bookmark from the document specified by <b>PathAndFileName</b>.
     *
     * @param value Name of the existing bookmark from the document specified by <b>PathAndFileName</b>.
     */
    public void setBookmarkName(String value) throws Exception { getFieldCodeInfo().setArgumentAt(1, value); }

    /**
     * Gets a value indicating whether any field in the document that is linked to this file is not to be updated.
     *
     * @return Whether any field in the document that is linked to this file is not to be updated.
     */
    @Override
    public boolean getLockFields() throws Exception { return getFieldCodeInfo().isKnown("\\!"); }

    /**
     * Sets a value indicating whether any field in the document that is linked to this file is not to be updated.
     *
     * @param value Whether any field in the document that is linked to this file is not to be updated.
     */
    public void setLockFields(boolean value) throws Exception { getFieldCodeInfo().setSwitchValue("\\!", value); }

    /**
     * Returns the text converter to use to convert the specified external file to text format.
     *
     * @return The text converter to use to convert the specified external file to text format.
     */
    public String getTextConverter() throws Exception { return getFieldCodeInfo().getText("\\c", false); }

    /**
     * The text converter to use to convert the specified external file to text format.
     *
     * @param value The value of text converter to use to convert the specified external file to text format.
     */
    public void setTextConverter(String value) throws Exception { getFieldCodeInfo().setText("\\c", value); }

    /**
     * Returns prefixes used in the referenced document's internal namespace declarations.
     *
     * @return Prefixes used in the referenced document's internal namespace declarations.
     */
    @Override
    public String getNamespaceMappings() throws Exception { return getFieldCodeInfo().getText("\\n", false); }

    /**
     * Sets prefixes used in the referenced document's internal namespace declarations.
     *
     * @param value Prefixes used in the referenced document's internal namespace declarations.
     */
    public void setNamespaceMappings(String value) throws Exception { getFieldCodeInfo().setText("\\n", value); }

    /**
     * Returns the path to the XSLT transformation file to be applied to the referenced XML document.
     *
     * @return The path to the XSLT transformation file to be applied to the referenced XML document.
     */
    public String getXslTransformation() throws Exception { return getFieldCodeInfo().getText("\\t", false); }

    /**
     * Sets The path to the XSLT transformation file to be applied to the referenced XML document.
     *
     * @param value The path to the XSLT transformation file to be applied to the referenced XML document.
     */
    public void setXslTransformation(String value) throws Exception { getFieldCodeInfo().setText("\\t", value); }

    /**
     * Returns a XPath expression.
     *
     * @return XPath expression.
     */
    @Override
    public String getXPath() throws Exception { return getFieldCodeInfo().getText("\\x", false); }

    /**
     * Sets a XPath expression.
     *
     * @param value XPath expression.
     */
    public void setXPath(String value) throws Exception { getFieldCodeInfo().setText("\\x", value); }

    /**
     * Returns the encoding to use when converting an external file that contains HTML or another data containing text to a Word document.
     *
     * @return The encoding to use when converting an external file that contains HTML or another data containing text to a Word document.
     */
    public String getEncoding() throws Exception { return getFieldCodeInfo().getText("\\e", false); }

    /**
     * Sets The encoding to use when converting an external file that contains HTML or another data containing text to a Word document.
     *
     * @param value The encoding to use when converting an external file that contains HTML or another data containing text to a Word document.
     */
    public void setEncoding(String value) throws Exception { getFieldCodeInfo().setText("\\e", value); }

    /**
     * Returns a MIME type specifier .
     *
     * @return MIME type specifier .
     */
    public String getMimeType() throws Exception { return getFieldCodeInfo().getText("\\m", false); }

    /**
     * Sets a MIME type specifier .
     *
     * @param value MIME type specifier .
     */
    public void setMimeType(String value) throws Exception { getFieldCodeInfo().setText("\\m", value); }

    /**
     * Returns a argument index of which contains a file reference which should be used as a source for field.
     * @return Number of argument which define {@link #getSourceFullName()}.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSourceFullNameArgumentIndex() { return 0; }

    /**
     * Returns a value indicating how the switch is written in the field code of this field.
     *
     * @param switchName The name of the switch to check.
     * @return A value indicating how the switch is written in the field code of this field.
     */
    @Override
    @Deprecated
    @ReservedForInternalUse
    public int getSwitchType(String switchName)
    {
        // The case numbers are indexes into SWITCHES. Index 0 is \!, the only switch here read as
        // a flag with isKnown. Indexes 1 to 6 are \c, \e, \m, \n, \t and \x, all read with
        // getText. Names not in the table give 0.
        return switch (SWITCHES.indexOf(switchName))
        {
            case 0 -> 1;

            case 1, 2, 3, 4, 5, 6 -> 2;

            default -> 0;
        };
    }

    /**
     * The order is significant because getSwitchType maps the indexes of this table; adding a
     * switch means extending its case ranges too.
     */
    private static final KeywordTable SWITCHES = new KeywordTable(
            "\\!",
            "\\c",
            "\\e",
            "\\m",
            "\\n",
            "\\t",
            "\\x");
}
