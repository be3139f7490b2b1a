/*
 * Exposes a WordXmlWriter through the MarkupWriter interface by passing each element, text,
 * attribute, comment and document-end call straight to it. Style input is ignored, and the adapter
 * reports itself as not writable.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DefaultCharsetWrapper;
import com.drarorel.tika.asp.words.internal.InputSource;

/**
 * Adapts an {@link WordXmlWriter} to the {@code MarkupWriter} interface by
 * forwarding each call to it.
 *
 */
final class DelegatingXmlWriter implements MarkupWriter
{
    /**
     * Assigned only in the constructor and never replaced, so every forwarded call reaches the
     * same writer in call order.
     */
    private WordXmlWriter writer;


    /**
     * Creates the underlying WordXmlWriter over the given sink; the flag is not used.
     */
    DelegatingXmlWriter(InputSource sink, boolean flag)
            throws Exception
    {
        // The charset wrapper and both booleans are fixed literals, so every instance configures
        // its writer the same way, whatever the caller passes.
        this.writer = new WordXmlWriter(
                sink, 
                new DefaultCharsetWrapper(false), 
                true, 
                false); 
    }

    @Override
    public final void startInlineElement(String name)
    {
        this.writer.startInlineElement(name);
    }

    @Override
    public final void endDocument()
    {
        this.writer.endDocument();
    }

    @Override
    public final void writeStartElement(String name)
    {
        this.writer.writeStartElement(name);
    }

    @Override
    public final void endElement()
    {
        this.writer.endElement();
    }

    @Override
    public final void closeElementNamed(String name)
    {
        this.writer.closeElementNamed(name);
    }

    @Override
    public final void writeEmptyElement(String elementName)
    {
        this.writer.writeEmptyElement(elementName);
    }

    @Override
    public final void writeText(String text)
    {
        this.writer.writeText(text);
    }

    @Override
    public final void writeRawString(String text)
    {
        this.writer.writeRawString(text);
    }

    @Override
    public final void writeAttribute(String name, String value)
    {
        this.writer.writeAttribute(name, value);
    }

    @Override
    public final void writeComment(String text)
    {
        this.writer.writeComment(text);
    }

    // 方法没使用任何参数
    @Override
    public final void addStyle(PropertySet property)
    {
        // Doesn't apply
    }
    
    @Override
    public final boolean isWritable()
    {
        // Returns false unconditionally, independent of the wrapped writer.
        return false;
    }
}
