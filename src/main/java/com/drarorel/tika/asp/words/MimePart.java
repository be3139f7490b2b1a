package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Encodings;

import java.util.ArrayList;

/**
 * Defines methods and properties for working with MIME part.
 */
final class MimePart
{
    /**
     * Initializes a new instance of the {@link MimePart} class.
     *
     * @param docText Document text.
     * @param parent The parent part.
     * @param header The header of the part.
     * @param offset Offset of the part from the beginning of the document.
     * @param length Length of the part.
     */
    MimePart(String docText, MimePart parent, MimeHeading header, int offset, int length)
    {
        // The body of the part starts right after its header.
        this.m_text = docText;
        this.m_parent = parent;
        this.m_header = header;
        this.m_name = "";
        // The body range excludes the header: offset 100, header length 40 and length 500 give a
        // body starting at 140 with length 460. A header longer than the given length leaves
        // m_length negative.
        this.m_start = offset + this.m_header.getLength();
        this.m_length = length - this.m_header.getLength();
    }

    /**
     * Gets the document encoded in the MIME part, or null if it cannot be decoded.
     */
    final ByteBuffer2 getStream() throws Exception
    {
        // Any failure while decoding is swallowed and turned into null, so callers must check for
        // null instead of catching.
        try
        {
            ByteBuffer2 buffer = new ByteBuffer2();
            TransferEncodingWriter.writeEncoded(buffer, m_text, m_start, m_length, this.m_header.getNameOfPart());
            // Rewinds to the start so the reader of the returned buffer sees the decoded bytes
            // from the beginning rather than from where decoding stopped.
            buffer.seek(0);
            return buffer;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Parses and returns character encoding of the part. (The parsing order:
     * firstly from the part header, then from &lt;meta charset="..."&gt; in HTML)
     *
     * @return Character encoding of the part in MIME message.
     */
    final Encodings detectCharset()
    {
        this.m_header.isHtml();
        // Get the part character encoding that is defined in mime part header
        String encodingName = this.m_header.getCharset();

        // However, if the part has the charset info in the html meta tag, we use it with higher priority.
        RegexMatcher m =
            new RegexPattern("<meta\\s[^\\<\\>]*charset\\s*=(3D)*\"?([\\w\\s=-]+)",
                74).match(m_text).findRegion(m_text, m_start, m_length);

        // The meta tag is searched only inside this part's body. The optional "3D" group lets it
        // match a quoted-printable "=3D" after charset=, and group 2 holds the raw value.
        if (m.isFound())
        {
            String value = m.getGroups().getGroup(2).getValue();
            // Quoted-printable soft line breaks can leave "=", CR or LF inside the captured value,
            // so they are removed before it is used as a charset name.
            value = stripDelimiters(value, new String[]{"=", "\r", "\n"});
            // Ignore "unicode" as a charset value found in the html file
            if (!MessageFormatter.equalsIgnoreCase(value, "unicode"))
                encodingName = value;
        }

        return TransferEncodingWriter.tryGetEncoding(encodingName);
    }

    /**
     * Gets the array of all descendants of current part.
     */
    final MimePart[] getDescendants()
    {
        ArrayList<MimePart> descendants = new ArrayList<MimePart>();
        collectDescendants(descendants);
        return descendants.toArray(new MimePart[0]);
    }

    /**
     * Gets a header of the part.
     */
    final MimeHeading getHeader()
    {
        return this.m_header;
    }

    /**
     * Gets direct children of this part of MIME message.
     */
    final ArrayList<MimePart> getChildren()
    {
        return this.m_children;
    }

    /**
     * Gets name of the part. In the case when that name is not explicitly set, the name is returned
     * from the parent.
     */
    final String getEffectiveName()
    {
        MimePart part = this;
        // Walks up the ancestors until one has a non-empty name. If none has one, the topmost
        // part's own null or empty name is returned.
        while (MessageFormatter.isBlank(part.m_name))
        {
            if (part.m_parent != null)
                part = part.m_parent;
            else
                break;
        }
        return part.m_name;
    }

    /**
     * Sets name of the part.
     */
    final void setName(String name)
    {
        this.m_name = name;
    }

    /**
     * Gets offset of body of the mime message part.
     */
    final int getStart()
    {
        return this.m_start;
    }

    /**
     * Gets {@link MimePart} of the parent. If there is no one, gets null.
     */
    final MimePart getParent()
    {
        return this.m_parent;
    }

    /**
     * This method is used by {@link MimePart#getDescendants()} to recursively walk
     * through parts of MIME message constructing tree in depth.
     */
    private void collectDescendants(ArrayList<MimePart> descendants)
    {
        // Pre-order, depth first: each child is added before its own descendants, so the result
        // lists parts in document order.
        for (MimePart part : this.m_children)
        {
            NodeUtils.add(descendants, part);
            part.collectDescendants(descendants);
        }
    }

    /**
     * Removes the first three delimiters (equal sign, CR, LF)
     * from specified string.
     *
     * @param value The value to strip possible delimiters.
     */
    private static String stripDelimiters(String value, String[] delimiters)
    {
        StringBuilder sb = new StringBuilder(value);
        // Only the first three entries are used, so the array must hold at least three; more are
        // ignored.
        for (int i = 0; i < 3; i++)
            NodeUtils.replace(sb, delimiters[i], ""); // EqualMark, Cr, Lf

        return sb.toString();
    }

    /**
     * Gets direct children of this part of MIME message.
     */
    private ArrayList<MimePart> m_children = new ArrayList<MimePart>();
    /**
     * Offset of body of the mime message part.
     */
    private int m_start;
    /**
     * Length of body of the part.
     */
    private int m_length;
    /**
     * Gets {@link MimePart} of the parent. If there is no one, gets null.
     */
    private MimePart m_parent;
    /**
     * The text of specified MIME file.
     */
    private String m_text;
    /**
     * Name of the part. In the case when that name is not explicitly set, the name to be returned from parent.
     */
    private String m_name;
    /**
     * Header of the part.
     */
    private MimeHeading m_header;
}
