/*
 * Turns JSON text into a DOM document in two passes. First, parse walks the string with a single
 * cursor (text and pos) and builds a JsonNode tree by recursive descent. Then read checks that the
 * root is an object, and writeMembers, writeArray and writeValue emit elements for it. The strict
 * flag, simpleValues and the root name must be set before read. parse resets the cursor and depth
 * on every call, so one instance can be reused, but not by two threads reading at once. Errors
 * come out as JsonException, with a line and column recounted from the cursor.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads JSON text and turns it into an XML document that a DataSet can load:
 * <ul>
 * <li>the root object becomes the root element (named {@link #setRootName}), each member a child
 * element named after it (names that are not XML names are encoded as {@code _xHHHH_});</li>
 * <li>an array becomes one element per item, all named after the member; a one-item array marks
 * its element with the reserved array attribute set to "Array", an empty array writes one element
 * with that attribute set to "EmptyArray" (JsonDataReader drops those rows);</li>
 * <li>a simple value becomes the element text; null leaves the element empty.</li>
 * </ul>
 * With simple values on, every object element also gets the reserved type attribute listing the
 * type code of each of its simple members ({@link JsonField}), which
 * {@link NodeUtils#parseFields} reads back.
 * <p>
 * Member names may be unquoted (identifier characters). Strict reading otherwise takes standard
 * JSON only; without it comments, single quoted strings and trailing commas are allowed too.
 */
final class JsonReader
{
    /** The reserved attribute marking array elements. */
    static final String ARRAY_ATTRIBUTE = "_3CEA27C9-DD7D-4935-9FD9-79B0CE397135";
    /** The reserved attribute holding the type codes of an object's members. */
    static final String TYPES_ATTRIBUTE = "_700A2E7E-5DFE-4F6E-A019-73FEB95F11F0";

    private String rootName = "root";
    private boolean strict;
    private boolean simpleValues;

    /** The nesting depth of the value being read (0 at the top). */
    public int depth;

    /**
     * The text being parsed and the cursor into it. Every parsing helper reads and advances pos,
     * so the helpers only work inside a parse call.
     */
    private String text;
    private int pos;

    String getRootName()
    {
        return rootName;
    }

    void setRootName(String value)
    {
        rootName = value;
    }

    boolean isStrict()
    {
        return strict;
    }

    void setStrict(boolean value)
    {
        strict = value;
    }

    boolean getSimpleValues()
    {
        return simpleValues;
    }

    void setSimpleValues(boolean value)
    {
        simpleValues = value;
    }

    /** Parses the text and converts it into an XML document (the text must hold an object). */
    Document read(String jsonText) throws Exception
    {
        JsonNode root = parse(jsonText);
        if (!root.isObject())
            throw new JsonException("The root of the JSON text must be an object.");
        // Each call gets a fresh, empty document. The root name is encoded, so a name such as "my
        // root" still yields a legal element.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element element = document.createElement(encodeName(rootName));
        document.appendChild(element);
        // Root members go straight under the root element, and when simpleValues is on the root
        // object's own types attribute is set there too.
        writeMembers(document, element, root);
        return document;
    }

    /** Parses the text into a tree of values. */
    JsonNode parse(String jsonText)
    {
        if (jsonText == null)
            throw new JsonException("No JSON text.");
        text = jsonText;
        pos = 0;
        // Resetting depth here clears any count left unbalanced by an earlier parse that threw.
        depth = 0;
        skipWhitespace();
        // A byte order mark is skipped once, after leading whitespace, so text decoded together
        // with its BOM still parses.
        if (pos < text.length() && text.charAt(pos) == '\uFEFF')
        {
            pos++;
            skipWhitespace();
        }
        JsonNode value = readValue();
        skipWhitespace();
        // Anything after the value other than whitespace (or comments, when not strict) is
        // rejected; for example, {}{} fails at the second brace.
        if (pos < text.length())
            throw error("Additional text after the end of the JSON value.");
        return value;
    }

    // ---- parsing ----

    private JsonNode readValue()
    {
        skipWhitespace();
        if (pos >= text.length())
            throw error("Unexpected end of the JSON text.");
        char c = text.charAt(pos);
        // The first character picks the reader. A letter falls through to readWord, so only true,
        // false and null are accepted as bare words; undefined, for example, raises Unexpected
        // value 'undefined'.
        switch (c)
        {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                return JsonNode.newValue(JsonNode.STRING, readString());
            case '\'':
                if (strict)
                    throw error("Unexpected character '''.");
                return JsonNode.newValue(JsonNode.STRING, readString());
            default:
                if (c == '-' || (c >= '0' && c <= '9'))
                    return readNumber();
                String word = readWord();
                if ("true".equals(word) || "false".equals(word))
                    return JsonNode.newValue(JsonNode.BOOLEAN, word);
                if ("null".equals(word))
                    return JsonNode.newValue(JsonNode.NULL, null);
                // When the character does not start a word, such as '@', the message shows that
                // one character instead of an empty quote.
                throw error(MessageFormatter.format("Unexpected value '{0}'.", word.length() == 0 ? String.valueOf(c) : word));
        }
    }

    private JsonNode readObject()
    {
        JsonNode result = JsonNode.newObject();
        // Callers enter with pos on the opening brace; depth counts the object until its matching
        // brace.
        pos++; // '{'
        depth++;
        skipWhitespace();
        // An empty object returns at once, so {} yields an object node with no members.
        if (peek() == '}')
        {
            pos++;
            depth--;
            return result;
        }
        while (true)
        {
            skipWhitespace();
            String name = readName();
            skipWhitespace();
            expect(':');
            // Members are added in text order; a repeated name overwrites the earlier value in its
            // original place.
            result.put(name, readValue());
            skipWhitespace();
            char c = peek();
            // The separator is consumed before it is checked, so the next pass starts after it.
            pos++;
            if (c == '}')
                break;
            if (c != ',')
                throw error("Expected ',' or '}' after an object member.");
            skipWhitespace();
            // When not strict, a comma followed by a closing brace ends the object, so {"a":1,}
            // reads as {"a":1}. In strict mode the loop goes on, and readName fails on the brace.
            if (!strict && peek() == '}')
            {
                pos++;
                break;
            }
        }
        depth--;
        return result;
    }

    private JsonNode readArray()
    {
        JsonNode result = JsonNode.newArray();
        pos++; // '['
        depth++;
        skipWhitespace();
        if (peek() == ']')
        {
            pos++;
            depth--;
            return result;
        }
        while (true)
        {
            // readValue skips its own leading whitespace, so no skip is needed before an item.
            result.add(readValue());
            skipWhitespace();
            char c = peek();
            pos++;
            if (c == ']')
                break;
            if (c != ',')
                throw error("Expected ',' or ']' after an array item.");
            skipWhitespace();
            // Arrays follow the same trailing-comma rule as objects: [1,2,] is two items when not
            // strict.
            if (!strict && peek() == ']')
            {
                pos++;
                break;
            }
        }
        depth--;
        return result;
    }

    private String readName()
    {
        char c = peek();
        // Double quotes are always accepted, single quotes only when not strict. In strict mode a
        // leading ' falls to readWord, which reads nothing, so a missing name is reported.
        if (c == '"' || (c == '\'' && !strict))
            return readString();
        // An unquoted name is taken in either mode: the caller wraps array text as an object
        // whose member name is not quoted.
        String word = readWord();
        if (word.length() == 0)
            throw error("Expected a member name.");
        return word;
    }

    private String readString()
    {
        // The opening quote, double or single, is also the only character that ends the string, so
        // an apostrophe inside double quotes needs no escape.
        char quote = text.charAt(pos++);
        StringBuilder builder = new StringBuilder();
        while (true)
        {
            if (pos >= text.length())
                throw error("Unterminated string.");
            char c = text.charAt(pos++);
            if (c == quote)
                return builder.toString();
            if (c != '\\')
            {
                builder.append(c);
                continue;
            }
            if (pos >= text.length())
                throw error("Unterminated string.");
            char e = text.charAt(pos++);
            switch (e)
            {
                case '"':
                case '\\':
                case '/':
                // An escaped single quote is accepted in both modes.
                case '\'':
                    builder.append(e);
                    break;
                case 'b':
                    builder.append('\b');
                    break;
                case 'f':
                    builder.append('\f');
                    break;
                case 'n':
                    builder.append('\n');
                    break;
                case 'r':
                    builder.append('\r');
                    break;
                case 't':
                    builder.append('\t');
                    break;
                case 'u':
                    if (pos + 4 > text.length())
                        throw error("Bad unicode escape.");
                    try
                    {
                        // Exactly four characters are parsed as hex and become one char. Two
                        // consecutive escapes forming a surrogate pair therefore append both
                        // halves in order, giving one supplementary character.
                        builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    }
                    catch (NumberFormatException ex)
                    {
                        throw error("Bad unicode escape.");
                    }
                    pos += 4;
                    break;
                default:
                    // Any other escape letter, such as \x, is an error in either mode.
                    throw error(MessageFormatter.format("Bad escape sequence '\\{0}'.", String.valueOf(e)));
            }
        }
    }

    private JsonNode readNumber()
    {
        int start = pos;
        // A number counts as integral until a fraction, an exponent or a sign after the start is
        // seen. The scan is loose and Double.parseDouble has the final say, so 1-2 is scanned
        // whole and then rejected as a bad number.
        boolean integral = true;
        if (peek() == '-')
            pos++;
        while (pos < text.length())
        {
            char c = text.charAt(pos);
            if (c >= '0' && c <= '9')
                pos++;
            else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-')
            {
                integral = false;
                pos++;
            }
            else
                break;
        }
        String number = text.substring(start, pos);
        try
        {
            if (integral)
            {
                long value = Long.parseLong(number);
                // For example, 42 is INT and 2147483648 is LONG. The node keeps the original text,
                // not the parsed value.
                return JsonNode.newValue(value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? JsonNode.INT : JsonNode.LONG, number);
            }
        }
        catch (NumberFormatException ex)
        {
            // Too large for a long: read as a double below.
        }
        try
        {
            // The number is parsed here only to validate it: 1.5e3 stays as the text "1.5e3" with
            // type DOUBLE. A lone - fails both parses and is reported as a bad number.
            Double.parseDouble(number);
        }
        catch (NumberFormatException ex)
        {
            throw error(MessageFormatter.format("Bad number '{0}'.", number));
        }
        return JsonNode.newValue(JsonNode.DOUBLE, number);
    }

    /** A run of letters, digits, '_' and '$' (keywords and unquoted names). */
    private String readWord()
    {
        int start = pos;
        while (pos < text.length())
        {
            char c = text.charAt(pos);
            // Character.isLetterOrDigit accepts non-ASCII letters, so unquoted names made of
            // accented letters are read whole.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$')
                pos++;
            else
                break;
        }
        return text.substring(start, pos);
    }

    private void skipWhitespace()
    {
        while (pos < text.length())
        {
            char c = text.charAt(pos);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
            {
                pos++;
                continue;
            }
            // Comments count as whitespace only when not strict. In strict mode a / stops the skip
            // here, and readValue reports it as an unexpected value.
            if (c == '/' && !strict && pos + 1 < text.length())
            {
                char next = text.charAt(pos + 1);
                if (next == '/')
                {
                    // A line comment stops at the newline, which the next pass skips as
                    // whitespace; a line comment at the end of the text simply runs to the end.
                    while (pos < text.length() && text.charAt(pos) != '\n')
                        pos++;
                    continue;
                }
                if (next == '*')
                {
                    int end = text.indexOf("*/", pos + 2);
                    if (end < 0)
                        throw error("Unterminated comment.");
                    pos = end + 2;
                    continue;
                }
            }
            break;
        }
    }

    private char peek()
    {
        // Running out of text where a character is required always gives this one error, so every
        // caller handles the end of the text the same way.
        if (pos >= text.length())
            throw error("Unexpected end of the JSON text.");
        return text.charAt(pos);
    }

    private void expect(char c)
    {
        if (peek() != c)
            throw error(MessageFormatter.format("Expected '{0}'.", String.valueOf(c)));
        pos++;
    }

    private JsonException error(String message)
    {
        int line = 1, column = 1;
        for (int i = 0; i < Math.min(pos, text.length()); i++)
        {
            if (text.charAt(i) == '\n')
            {
                line++;
                column = 1;
            }
            else
                column++;
        }
        return new JsonException(message, line, column);
    }

    // ---- conversion to XML ----

    private void writeMembers(Document document, Element element, JsonNode object)
    {
        // Collects the simple members for the types attribute; arrays and nested objects are left
        // out of it.
        ArrayList<JsonField> fields = new ArrayList<JsonField>();
        for (int i = 0; i < object.getCount(); i++)
        {
            String name = encodeName(object.getName(i));
            JsonNode value = object.get(i);
            // Arrays add their elements straight under this element rather than in one wrapping
            // child, so the item elements are siblings of the other members.
            if (value.isArray())
            {
                writeArray(document, element, name, value);
                continue;
            }
            Element child = document.createElement(name);
            element.appendChild(child);
            writeValue(document, child, value);
            if (!value.isObject())
                fields.add(new JsonField(name, value.getKind()));
        }
        // The attribute is written only when simpleValues is on and there is at least one simple
        // member; for example, {"a":1,"b":"x"} gives "a=2 b=1".
        if (simpleValues && fields.size() > 0)
            element.setAttribute(TYPES_ATTRIBUTE, formatFields(fields));
    }

    private void writeArray(Document document, Element parent, String name, JsonNode array)
    {
        if (array.getCount() == 0)
        {
            // This one marked element keeps an empty array visible; without it the member would
            // vanish from the XML.
            Element empty = document.createElement(name);
            empty.setAttribute(ARRAY_ATTRIBUTE, "EmptyArray");
            parent.appendChild(empty);
            return;
        }
        for (int i = 0; i < array.getCount(); i++)
        {
            JsonNode item = array.get(i);
            Element child = document.createElement(name);
            parent.appendChild(child);
            // A nested array writes its items inside this item's element, reusing the member name:
            // for x: [[1,2]] the result is an outer x holding two inner x elements.
            if (item.isArray())
                writeArray(document, child, name, item);
            else
                writeValue(document, child, item);
            // A one-item array writes exactly what a plain member would, so this mark is what
            // tells the two apart. Longer arrays show up as repeated elements without it.
            if (array.getCount() == 1)
                child.setAttribute(ARRAY_ATTRIBUTE, "Array");
        }
    }

    private void writeValue(Document document, Element element, JsonNode value)
    {
        if (value.isObject())
            writeMembers(document, element, value);
        else if (!value.isNull())
            element.appendChild(document.createTextNode(value.getText()));
    }

    /** "name=code" entries separated by spaces (an encoded name holds neither). */
    static String formatFields(ArrayList<JsonField> fields)
    {
        StringBuilder builder = new StringBuilder();
        for (JsonField field : fields)
        {
            if (builder.length() > 0)
                builder.append(' ');
            // Names arrive already encoded, so neither a space nor '=' can occur in them, and
            // parseFields can split on both.
            builder.append(field.getName()).append('=').append(field.getType());
        }
        return builder.toString();
    }

    /** Reads back what formatFields wrote; entries it cannot read are left out. */
    static ArrayList<JsonField> parseFields(String value)
    {
        ArrayList<JsonField> result = new ArrayList<JsonField>();
        if (value == null)
            return result;
        for (String entry : value.split(" "))
        {
            // lastIndexOf finds the separator before the code. A missing '=' or an empty name
            // (separator at 0) drops the entry, and so does a non-numeric code: "a=2 b x=q" gives
            // only a with 2.
            int separator = entry.lastIndexOf('=');
            if (separator <= 0)
                continue;
            try
            {
                result.add(new JsonField(entry.substring(0, separator), Integer.parseInt(entry.substring(separator + 1))));
            }
            catch (NumberFormatException ex)
            {
                // Not an entry of formatFields.
            }
        }
        return result;
    }

    /**
     * The name as an XML local name: characters that cannot stand in one (and ':') are written
     * as _xHHHH_; an empty name becomes "_".
     */
    static String encodeName(String name)
    {
        if (name == null || name.length() == 0)
            return "_";
        StringBuilder builder = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // The first character must be a letter or '_'; later characters may also be digits,
            // '-' or '.'. So "1st" becomes _x0031_st, and "a:b" becomes a_x003A_b.
            boolean valid = i == 0
                    ? Character.isLetter(c) || c == '_'
                    : Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
            if (valid)
                builder.append(c);
            else
                builder.append("_x").append(String.format("%04X", (int) c)).append('_');
        }
        return builder.toString();
    }
}
