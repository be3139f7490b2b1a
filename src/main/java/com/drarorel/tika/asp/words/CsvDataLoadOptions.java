package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EcPointOps;

/**
 * Allows to override the default parsing options for data sources in CSV format.
 */
public class CsvDataLoadOptions
{
    /**
     * Initializes a new instance of this class.
     */
    public CsvDataLoadOptions()
    {
    }

    /**
     * Initializes a new instance of this class.
     * 
     * @param hasHeaders Whether the data has headers.
     */
    public CsvDataLoadOptions(boolean hasHeaders)
    {
        // Goes through the setter so the field is assigned in one place.
        hasHeaders(hasHeaders);
    }


    /**
     * The options are primitives passed by value, so later setter calls do not change an
     * EcPointOps already built.
     */
    final EcPointOps toCoreOptions()
    {
        return new EcPointOps(headersEnabled, delimiter, quoteChar, commentChar);
    }


    /**
     * Whether the first row of the input is a header row.
     * 
     * <p>Default value is {@code false}.</p>
     */
    public boolean hasHeaders()
    {
        return headersEnabled;
    }


    /**
     * Whether the first row of the input is a header row.
     * 
     * <p>Default value is {@code false}.</p>
     */
    public void hasHeaders(boolean value)
    {
        headersEnabled = value;
    }


    /**
     * The delimiter to use between fields of the input.
     * 
     * <p>Default value is {@code ','}.</p>
     */
    public char getDelimiter()
    {
        return delimiter;
    }


    /**
     * The delimiter to use between fields of the input.
     * 
     * <p>Default value is {@code ','}.</p>
     */
    public void setDelimiter(char value)
    {
        delimiter = value;
    }


    /**
     * The quoting character of the input.
     * 
     * <p>Default value is {@code '"'}.</p>
     */
    public char getQuoteChar()
    {
        return quoteChar;
    }


    /**
     * The quoting character of the input.
     * 
     * <p>Default value is {@code '"'}.</p>
     */
    public void setQuoteChar(char value)
    {
        quoteChar = value;
    }


    /**
     * A character that indicates that the current line is a comment.
     * 
     * <p>Default value is {@code '#'}.</p>
     */
    public char getCommentChar()
    {
        return commentChar;
    }


    /**
     * A character that indicates that the current line is a comment.
     * 
     * <p>Default value is {@code '#'}.</p>
     */
    public void setCommentChar(char value)
    {
        commentChar = value;
    }

    
    /**
     * Defaults to false.
     */
    private boolean headersEnabled;

    
    private char delimiter = ',';

    
    private char quoteChar = '"';

    
    private char commentChar = '#';

    /**
     * Built once at class load from a fresh instance: no headers, ',' delimiter, '"' quote, '#'
     * comment. Every source made without options shares it.
     */
    static EcPointOps defaultOptions = new CsvDataLoadOptions().toCoreOptions();
}
