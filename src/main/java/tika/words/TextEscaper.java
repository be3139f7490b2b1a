/*
 * Turns text-map strings into a readable escaped form. Control characters and backslash get
 * C-style escapes, each marker character gets a braced name, and other control characters and
 * non-ASCII characters that are not letters or digits get hex escapes. The class also holds a
 * static depth counter and a helper that throws for an unexpected node type.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class TextEscaper
{
    static void validate(String text) throws Exception
    {
    }

	static String escapeText(String text)
    {
    	StringBuilder sb = new StringBuilder();

	    // Named escapes are tested before the generic ch < 0x20 rule, so tab becomes "\t" and not
	    // a hex escape. Marker characters are tested before the generic rule for 0x80 and above.
	    for (int i = 0; i < text.length(); i++)
    	{
    	char ch = text.charAt(i);

    	if (ch == 0) { CollectionUtil.append(sb, "\\0"); }
    	else if (ch == 7) { CollectionUtil.append(sb, "\\a"); }
    	else if (ch == '\b') { CollectionUtil.append(sb, "\\b"); }
    	else if (ch == '\t') { CollectionUtil.append(sb, "\\t"); }
    	else if (ch == '\n') { CollectionUtil.append(sb, "\\n"); }
    	else if (ch == 11) { CollectionUtil.append(sb, "\\v"); }
    	else if (ch == '\f') { CollectionUtil.append(sb, "\\f"); }
    	else if (ch == '\r') { CollectionUtil.append(sb, "\\r"); }
    	else if (ch == '\\') { CollectionUtil.append(sb, "\\\\"); }
    	else if (ch == '\ue00f') { CollectionUtil.append(sb, "{sect}"); }
    	else if (ch == '\ue10d') { CollectionUtil.append(sb, "{para}"); }
    	else if (ch == '\ue010') { CollectionUtil.append(sb, "{omath}"); }
    	else if (ch == '\ue006') { CollectionUtil.append(sb, "{tbl}"); }
    	else if (ch == '\ue008') { CollectionUtil.append(sb, "{smarttag}"); }
    	else if (ch == '\ue018') { CollectionUtil.append(sb, "{sdtinline}"); }
    	else if (NodeTextVisitor.isSdtBlockChar(ch)) { CollectionUtil.append(CollectionUtil.append(sb, "{sdtblock").append(ch - 57856), "}"); }
    	else if (ch == '\ue003') { CollectionUtil.append(sb, "{row}"); }
    	else if (ch == '\ue004') { CollectionUtil.append(sb, "{cell}"); }
    	else if (ch == '\ue013') { CollectionUtil.append(sb, "{fld}"); }
    	else if (ch == '\ue001') { CollectionUtil.append(sb, "{shape}"); }
    	else if (ch == '\ue014') { CollectionUtil.append(sb, "{ftn}"); }
    	else if (ch == '\ue015') { CollectionUtil.append(sb, "{annot}"); }
    	else if (ch == '\ue016') { CollectionUtil.append(sb, "{eof}"); }
    	else if (ch == '\ue017') { CollectionUtil.append(sb, "{aptab}"); }
    	else if (ch < 0x20) { CollectionUtil.appendFormat(sb, "\\x{0:x2}", new Object[]{(int)ch}); } //ASCII control characters are invisible.
    	else if (ch >= 0x80 && Character.isLetterOrDigit(ch) == false) { CollectionUtil.appendFormat(sb, "\\x{0:x4}", new Object[]{(int)ch}); } //Non-ASCII characters other than letters and digits are escaped.
    	else sb.append(ch);
    	}

    	return sb.toString();
    }

	/**
	 * Always throws an IllegalStateException naming the node's type number.
	 */
	static void throwUnexpectedNodeType(Node node)
    {
        throw new IllegalStateException(MessageFormatter.format("Unexpected node type '{0}'.", node.getNodeType()));
    }

	static void incrementDepth()
    {
        // depth is one static counter shared by every caller of this class.
        depth++;
    }

	static void decrementDepth()
    {
        depth--;
    }
	
	static boolean enabled = false;
	private static int depth;
}
