/*
 * Writes HTML or XHTML elements with optional indentation. startRootElement picks the doctype and
 * namespace attributes by output kind. endDocument either defers to the base class or closes every
 * element still open. Three stacks follow the element nesting: tagStack holds open names,
 * prettyStack the indentation flag reapplied on close, and inlineStack whether each element was
 * opened through startTagNoIndent. Inline children of such an element are written without
 * indentation, while the block tags ol, ul, div, p and li turn it back on. prettyStack and
 * inlineStack are only used when pretty formatting is enabled.
 */
package tika.words;

import tika.words.internal.EncodingUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.OutputSink;

final class PrettyHtmlWriter extends OoxmlElementWriter
{
    PrettyHtmlWriter(OutputSink __out, HtmlSaveOptions __o) throws Exception
    {
        super(__out, EncodingUtil.getEncoding(__o.getEncodingHolder()), __o.getPrettyFormat(), true);
        options = __o;

        tagStack = new ObjectStack<String>();
        prettyStack = new ObjectStack<Boolean>();
        inlineStack = new ObjectStack<Boolean>();
    }

    @Override
    public final void startRootElement(String __name)
    {
        switch (options.getHtmlOutputKind())
        {
            // Kind 0 writes the root with no doctype; the Office namespace is added only when
            // document properties are exported.
            case 0:
                startElement(__name);
                if (options.getExportDocumentProperties())
                    writeAttribute3("xmlns:o", "urn:schemas-microsoft-com:office:office");
                break;

            case 1:
            case 3:
                // Kinds 1 and 3 write an XHTML doctype, XHTML 1.1 with a linked stylesheet and
                // XHTML 1.0 Transitional otherwise, then put the XHTML namespace on the root.
                setStandalone(false);
                writeDocType(__name, options.isCssStylesheetLinked() ?
                        "-//W3C//DTD XHTML 1.1//EN" :
                        "-//W3C//DTD XHTML 1.0 Transitional//EN",
                        options.isCssStylesheetLinked() ?
                        "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd" :
                        "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd",
                        null);

                startElement(__name);
                writeAttribute3("xmlns", "http://www.w3.org/1999/xhtml");
                if (options.getExportDocumentProperties())
                    writeAttribute3("xmlns:o", "urn:schemas-microsoft-com:office:office");
                break;

            case 2:
                // Kind 2 writes a doctype with just the root name and no public or system
                // identifier.
                writeDocType(__name, null, null, null);
                startElement(__name);
                break;

            // Any other kind writes no root element at all.
            default:
                break;
        }
    }

    @Override
    public final void endDocument()
    {
        switch (options.getHtmlOutputKind())
        {
            case 1:
            case 3:
                super.endDocument();
                break;

            default:
                while (tagStack.size() != 0) endElement();
                flush();
                break;
        }
    }

    final void startTagNoIndent(String __name, boolean __preserveInlineSpacingForTag)
    {
        // The flag is consumed by the next afterStartElement, which pushes it onto inlineStack and
        // resets it to false.
        skipIndent = __preserveInlineSpacingForTag;
        startElement(__name);
    }

    final void writeConditionalComment(String __text)
    {
        // Writes only the opening marker, for example "<!--[if IE]>" for the text "IE"; the
        // matching end marker has to be written separately.
        writeRawValue(MessageFormatter.format("<!--[if {0}]>", __text), true);
    }

    @Override
    protected final void beforeStartElement(String __name)
    {
        super.beforeStartElement(__name);

        if (options.getPrettyFormat())
            if (isBlockTag(__name)) setPrettyFormat(options.getPrettyFormat());
    }

    @Override
    protected final void afterStartElement(String __name)
    {
        super.afterStartElement(__name);

        if (options.getPrettyFormat())
        {
            // Children of an element opened without indentation are not indented either, except block tags.
            if (!isBlockTag(__name) && inlineStack.size() != 0)
            {
                boolean skipIndent2 = inlineStack.peek();
                // Only the innermost enclosing element's flag counts, because peek reads the top
                // of inlineStack.
                if (skipIndent2) setPrettyFormat(false);
            }

            // beforeEndElement pops this value and reapplies it when this element closes.
            boolean f = getPrettyFormat();
            prettyStack.push(f);

            inlineStack.push(skipIndent);
            skipIndent = false;
        }

        tagStack.push(__name);
    }

    @Override
    protected final void beforeEndElement()
    {
        super.beforeEndElement();

        if (options.getPrettyFormat())
        {
            // Pops in step with the pushes in afterStartElement, keeping prettyStack and
            // inlineStack paired with tagStack.
            boolean f = prettyStack.pop();
            setPrettyFormat(f);
            inlineStack.pop();
        }

        tagStack.pop();
    }

    private static boolean isBlockTag(String __name)
    {
        if ("ol".equals(__name)
                || "ul".equals(__name)
                || "div".equals(__name)
                || "p".equals(__name)
                || "li".equals(__name))
            return true;

        return false;
    }

    private HtmlSaveOptions options;
    private ObjectStack<String> tagStack;
    private ObjectStack<Boolean> prettyStack;
    private ObjectStack<Boolean> inlineStack;
    private boolean skipIndent;
}
