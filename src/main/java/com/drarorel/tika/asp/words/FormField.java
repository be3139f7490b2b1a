package com.drarorel.tika.asp.words;

public class FormField extends SpecialChar implements IFormattingSource
{
    FormField(DocumentBase doc, FormFieldProperties formFieldPr, RunAttrCollection runPr)
        
    {

        super(doc, '\u0001', runPr);

        m_properties = formFieldPr;
    }
 
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunAttr(int key, Object value) throws Exception
    {
        getRunProperties().set(key, value);

        CursorRange range1 = null;

        if (getField() != null)
            range1 = getField().getAreaRange(1);

        if (range1 != null)
        {
            for (Node pNode1 : range1)
            {
                IFormattingSource contentNode2 = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(pNode1, IFormattingSource.class);
                if (contentNode2 != null)
                    contentNode2.setRunAttr(key, value);
            }
        }
    }

    @Override
    final Node deepCloneWith(boolean isClone, NodePairListener options)
    {
        FormField field  = (FormField)super.deepCloneWith(isClone, options);

        field.m_properties  = (FormFieldProperties)m_properties.deepClone();

        // The cached field is looked up again on demand.
        field.m_field = null;

        return field;
    }

    @Override
     public boolean accept(DocumentVisitor visitor) throws Exception
    {
        return visitorActionToBool(visitor.visitFormField(this));
    }
 
    public void removeField() throws Exception
    {
        // A bookmark right after the field start is moved in front of the field,
        // so it is kept when the field is removed.

        if (getField() == null)
            return;

        BookmarkStart bookmarkStart = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(getField().getStart().getNextSibling(), BookmarkStart.class);
        if (bookmarkStart != null)
        {
            bookmarkStart.remove();
            getField().getStart().getParentNode().insertBefore(bookmarkStart, getField().getStart());
        }

        getField().remove();
    }

    public void setTextInputValue(Object newValue) throws Exception
    {
        if (newValue == null)
        {
            throw new NullPointerException("newValue");
        }
        if (getType() != 70)
        {
            throw new IllegalStateException("The form field is not a text form field."); 

        }

        switch (getTextInputType())
        {
            case 0:
                {
                    int caseFormatNum = toTextFormatCode(getTextInputFormat());
                    setResult(com.drarorel.tika.asp.words.internal.StringUtil2.applyCase((String)newValue, caseFormatNum));
                    break;
                }
            case 1:
                {
                    FieldOptions options = getMainDocument().getFieldOptions();
                    setResult(NumberValue.format(com.drarorel.tika.asp.words.internal.NodeUtils.toNumeric(newValue),
                        ImmutableText.ofPlain(getTextInputFormat()), options.getLegacyNumberFormat(),
                        options.getUseInvariantCultureNumberFormat(), null).getValue().toText());

                    break;
                }
            case 2:
                setResult(((com.drarorel.tika.asp.words.internal.DateValue) newValue).format(getTextInputFormat())); 

                break;
            case 3:
            case 4:
            case 5:
                {
                    throw new IllegalStateException("Cannot set the form field value because it is calculated.");
                }
            default:
                {
                    throw new IllegalStateException("Unknown form field type.");
                }
        }

    }

    private static int toTextFormatCode(String value) 
    {
        String loCaseString = com.drarorel.tika.asp.words.internal.MessageFormatter.toLower(value);
        switch (caseOptions.indexOf(loCaseString))
        {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 3;
            default:
                return 0;
        }
 
    }

    private FieldStart findFieldStart() 
    {
        // Go backwards until the start of this field is found, skipping nested fields.
        int fieldStartBalance = 0;
        NodeCursor cursor1 = NodeCursor.startAt(this);
        do
        {
            Node node = cursor1.getNode();
            switch (node.getNodeType())
            {
                case NodeType.FIELD_START:
                    {
                        if (fieldStartBalance == 0)
                            return (FieldStart)node;

                        fieldStartBalance--;
                        break;
                    }
                case NodeType.FIELD_END:
                    {
                        fieldStartBalance++;
                        break;
                    }
            }
        }
        while (cursor1.moveWithOptions(null, false, true, true, false, false));

        return null;
    }

    private void applyInlineProperties(Inline inline) throws Exception
    {
        if (inline != null)

        {
            setRunProperties((RunAttrCollection)inline.getRunProperties().deepClone());
            CursorRange range = null;

            if (getField() != null)
                range = getField().getAreaRange(1);

            // Apply the run properties to the result's inline nodes.
            if (range != null)
            {
                for (Node dstNode : range)
                {
                    Inline inline2 = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(dstNode, Inline.class);
                    if (inline2 != null)
                        inline2.setRunProperties((RunAttrCollection)inline.getRunProperties().deepClone());
                }
            }
        }
     }

    @Override
    public int getNodeType() 
    {

        return NodeType.FORM_FIELD;
    }

    /// <summary>
    /// Gets the name of the form field.
    /// </summary>
    public String getName()
    {
        return m_properties.getName();
    }

    /// <summary>
    /// Sets the name of the form field and renames its bookmark, if any.
    /// </summary>
    public void setName(String value) throws Exception
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object)value, "value");

        m_properties.setName(value);

        BookmarkStart bookmarkStart = getBookmarkStart();
        if (bookmarkStart != null)
            bookmarkStart.getBookmark().setName(m_properties.getName());

    }

    /// <summary>
    /// Returns the type of the form field, or 0 if no field is found.
    /// </summary>
    public int getType() throws Exception
    {
        if (getField() != null)
            return getField().getType();
        else
            return 0;
    }

    final int getOverrideType() throws Exception
    {
        switch (getType())
        {
            case 71:
                return 1;
            case 83:
                return 2;
            case 70:
                return 0;
            default:
                throw new IllegalStateException("Unknown form field type.") ;
        }
    }

    final Field getField() throws Exception
    {
        if (m_field == null)
        {

            FieldStart start = findFieldStart();
            if (start != null)
                m_field = start.getField();
        }

        return m_field;
    }

    /// <summary>
    /// Retrieves the current form field result.
    /// </summary>
    public String getResult() throws Exception
    {
        switch (getType())
        {
            case 71:
                return (getChecked()) ? "1" : "0";
            case 83:
                return getDropDownSelectedText();
            case 70:
                {
                    if (getField() == null)
                        return "";

                    String result = getField().resultText(true);
                    // A result that is only the placeholder counts as empty.
                    if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(result, DEFAULT_RESULT))
                        return "";
                    else
                        return result;
                }
            default:
                {
                    throw new IllegalStateException("Unknown form field type.");
                }
        }
    }

    public void setResult(String value) throws Exception
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object)value, "value");

        switch (getType())
        {
            case 71:
                setChecked(com.drarorel.tika.asp.words.internal.IntParser.parseInt(value) != 0);
                break;
            case 83:
                selectDropDownItem(value);
                break;
            case 70:
                {
                    Inline inline = findResultInline();
                    getField().setResult(value);
                    if (inline != null)
                        applyInlineProperties(inline);
                    break;    
                }

            default:
                {
                    throw new IllegalStateException("Unknown form field type.");
                }
        }

    }

    /// <summary>
    /// Gets the form field's status bar text.
    /// </summary>
    public String getStatusText()
    {
        return m_properties.getStatusText();
    }

    /// <summary>
    /// Sets the form field's status bar text.
    /// </summary>
    public void setStatusText(String value) 
    {
        m_properties.setStatusText(value);
    }

    public boolean getOwnStatus()
    {
        return m_properties.getCalculated(); 
    }

    public void setOwnStatus(boolean value) 
    {
        m_properties.setCalculated(value);
    }

    public String getHelpText()
    {

        return m_properties.getHelpText();
    }

    public void setHelpText(String value) 
    {

        m_properties.setHelpText(value);
    }

    public boolean getOwnHelp()
    {
        return m_properties.getLocked(); 
    }

    public void setOwnHelp(boolean value)
    {
        m_properties.setLocked(value); 
    }

    public boolean getCalculateOnExit()
    {
        return m_properties.getVisible(); 
    }

    public void setCalculateOnExit(boolean value)
    {
        m_properties.setVisible(value);
    }

    public String getEntryMacro()
    {

        return m_properties.getEntryMacro();


    }

    public void setEntryMacro(String value) 
    {
        m_properties.setEntryMacro(value);

    }

    public String getExitMacro()
    {
        return m_properties.getExitMacro();
    }

    public void setExitMacro(String value) 
    {
        m_properties.setExitMacro(value); 

    }

    public boolean getEnabled()
    {
        return m_properties.getEnabled();

    }

    public void setEnabled(boolean value) 
    {
        m_properties.setEnabled(value);



    }

    public String getTextInputFormat()
    {
        return m_properties.getTextInputFormat();
    }

    public void setTextInputFormat(String value) 
    {
        m_properties.setTextInputFormat(value);
    }

    public int getTextInputType()
    {
        return m_properties.getTextInputType();

    }

    public void setTextInputType(int value) 
    {
        m_properties.setTextInputType(value);
    }

    public String getTextInputDefault()
    {
        return m_properties.getTextInputDefault();

    }

    public void setTextInputDefault(String value) throws Exception
    {
        m_properties.setTextInputDefault(value);
        // A calculated text field gets the value inserted as a nested field.
        if (getTextInputType() == 5)
        {
            // Remove the nodes from the field start's next node of type 21 up to this form field.
            Node separator = getField().getStart().getNextSiblingOfType(NodeType.RUN);
            NodeRemover.removeRange(separator, false, this, false);

            DocumentBuilder builder = new DocumentBuilder(getMainDocument());
            builder.moveTo(this);
            builder.insertField(value, "");

            // Recalculate the field result.
            getField().update();
        }
    }

    public int getMaxLength()
    {

        return m_properties.getMaxLength();


    }

    public void setMaxLength(int value) 
    {

        m_properties.setMaxLength(value);


    }

    public DropDownItemCollection getDropDownItems()
    {

        return m_properties.getDropDownItems();


    }

    public int getDropDownSelectedIndex()
    {
        return m_properties.hasLocal(21070)
            ? m_properties.getNumber()
            : m_properties.getResultIndex();
    }

    /// <summary>
    /// Sets the index of the selected drop down list item.
    /// </summary>
    public void setDropDownSelectedIndex(int value)
    {
        m_properties.setNumber(value);
    }

    final String getDropDownSelectedText()
    {
        int selection = getDropDownSelectedIndex();
        if (selection >= 0 && selection < getDropDownItems().getCount())
            return getDropDownItems().get(selection);
        else
            return "";
    }

    final void selectDropDownItem(String value)
    {
        for (int i = 0; i < getDropDownItems().getCount(); i++)
        {

            if (com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase((getDropDownItems().get(i)), (value)))
            {
                setDropDownSelectedIndex(i);
                return;
            }
        }
    }

    /**
    * Determines whether a check box form field is checked.
    * Falls back to the default state when no checked state is stored.
    */
    public boolean getChecked()
    {
        return m_properties.hasLocal(21010)
           ? m_properties.getPrinted()
           : m_properties.getFilled();
    }

    /**
    * Sets whether a check box form field is checked.
    */
    public void setChecked(boolean value)
    {
        m_properties.setPrinted(value);
    }

    public boolean getDefault()
    {

        return m_properties.getFilled();
    }

    public void setDefault(boolean value)
    {

        m_properties.setFilled(value);
    }

    public boolean isCheckBoxExactSize()
    {
        return !m_properties.getBordered();
    }

    public void isCheckBoxExactSize(boolean value)
    {
        m_properties.setBordered(!value);
    } 

    public double getCheckBoxSize()
    {

        return m_properties.getWidth() / 2.0;
    }

    public void setCheckBoxSize(double value)
    {
        m_properties.setWidth(com.drarorel.tika.asp.words.internal.NodeUtils.toInt(value * 2.0));
    }

    final BookmarkStart getBookmarkStart() throws Exception 
    {
        if (getField() == null)
            return null;



        Node bookmarkStart = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(getField().getStart().getNextSibling(), BookmarkStart.class);
        if (bookmarkStart != null)
            return (BookmarkStart)bookmarkStart;

        // The bookmark may also precede the field.

        bookmarkStart = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(getField().getStart().getPreviousSibling(), BookmarkStart.class);
        if (bookmarkStart != null)
            return (BookmarkStart)bookmarkStart;

        bookmarkStart = findBookmarkForField(getField().getStart());
        return (BookmarkStart)bookmarkStart;
    }

    private Inline findResultInline() throws Exception
    {
        CursorRange range = null;
        if (getField() != null)
            range = getField().getAreaRange(1);

        if (range != null)
        {
            for (Node dstNode : range)
            {
                Inline inline2 = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(dstNode, Inline.class);
                if (inline2 != null)
                    return inline2;
            }
        }

        return null;
    }

    private static BookmarkStart findBookmarkForField(FieldStart fieldStart)
    {
        if (fieldStart.getParentNode() == null)
            return null;
        if (!fieldStart.isFirstChild())
            return null;

        return com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(fieldStart.getParentNode().getPreviousSibling(), BookmarkStart.class);
    }



    final FormFieldProperties getProperties()
    {
        return m_properties;
    }

    private FormFieldProperties m_properties;
    private Field m_field;

    static String DEFAULT_RESULT = com.drarorel.tika.asp.words.internal.MessageFormatter.repeat('\u2002', 5);

    // Text case options of text input formats.
    private static final com.drarorel.tika.asp.words.internal.KeywordTable caseOptions = new com.drarorel.tika.asp.words.internal.KeywordTable(

        "uppercase",
        "lowercase",
        "first capital",
        "title case"
    );
}
