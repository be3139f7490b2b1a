/*
 * Holds static helpers that read XML Schema attribute strings into int codes, split
 * whitespace-separated lists, resolve qualified names through a StAX reader, and merge attribute
 * declarations and attribute-group references into a SchemaObjectTable. It also defines a tree of
 * SchemaDatatype subclasses, each reporting a type code from XdmType, a tokenized-type number and
 * the Java class that holds its values, with each subclass overriding only what differs from its
 * parent. The parsing helpers are independent of each other, while processAttributes walks schema
 * objects, calls validate on each and uses putNode to register them. Instances of the class are a
 * separate small holder of text, level and flags plus enabled, marked and index state, where
 * isActive combines three of them.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class SchemaUtil {

    /**
     * Returns true only for a name in one of two namespaces whose local name matches one of the
     * listed names exactly, letter case included. A null name or any other namespace gives false.
     * For example, string in the XML Schema namespace is built in, while String or anyType is not.
     */
    public static boolean isBuiltInType(QualifiedName typeName) {
            if (typeName == null)
                return false;
            String localName = typeName.getName();
            // Four XPath datatype names count here. The same four names in the XML Schema
            // namespace fall through to the longer list below, where they are not matched.
            if ("http://www.w3.org/2003/11/xpath-datatypes".equals(typeName.getNamespace())) {
                if ("anyAtomicType".equals(localName) || "untypedAtomic".equals(localName) || "dayTimeDuration".equals(localName) || "yearMonthDuration".equals(localName))
                    return true;
                else
                    return false;
            }
            else if ("http://www.w3.org/2001/XMLSchema".equals(typeName.getNamespace())) {
                if ("anySimpleType".equals(localName) || "duration".equals(localName) || "dateTime".equals(localName) || "time".equals(localName)
                        || "date".equals(localName) || "gYearMonth".equals(localName) || "gYear".equals(localName) || "gMonthDay".equals(localName)
                        || "gDay".equals(localName) || "gMonth".equals(localName) || "boolean".equals(localName) || "base64Binary".equals(localName)
                        || "hexBinary".equals(localName) || "float".equals(localName) || "double".equals(localName) || "anyURI".equals(localName)
                        || "QName".equals(localName) || "NOTATION".equals(localName) || "string".equals(localName) || "normalizedString".equals(localName)
                        || "token".equals(localName) || "language".equals(localName) || "Name".equals(localName) || "NCName".equals(localName) || "ID".equals(localName)
                        || "IDREF".equals(localName) || "IDREFS".equals(localName) || "ENTITY".equals(localName) || "ENTITIES".equals(localName)
                        || "NMTOKEN".equals(localName) || "NMTOKENS".equals(localName) || "decimal".equals(localName) || "integer".equals(localName)
                        || "nonPositiveInteger".equals(localName) || "negativeInteger".equals(localName) || "nonNegativeInteger".equals(localName)
                        || "unsignedLong".equals(localName) || "unsignedInt".equals(localName) || "unsignedShort".equals(localName)
                        || "unsignedByte".equals(localName) || "positiveInteger".equals(localName) || "long".equals(localName) || "int".equals(localName)
                        || "short".equals(localName) || "byte".equals(localName))
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
    /**
     * Integer codes for the whitespace facet. They start at 1, so 0 is none of them.
     */
    public static final class WhiteSpace {
        public static final int PRESERVE = 1;
        public static final int REPLACE = 2;
        public static final int COLLAPSE = 3;
        private static final int[] VALUES = {PRESERVE, REPLACE, COLLAPSE};

        /**
         * Returns a copy, so a caller that changes the array cannot alter the shared table that
         * later calls read.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Matching ignores surrounding spaces and letter case, so " required " gives 3. The codes do
     * not follow the order of the checks: OPTIONAL is 1, PROHIBITED 2 and REQUIRED 3. Both NONE
     * and any unrecognised word give 0. A null argument throws NullPointerException from trim.
     */
    public static int parseUse(String useString) {
        useString = useString.trim().toUpperCase();
        if ("NONE".equals(useString)) {
            return 0;
        }
        if ("OPTIONAL".equals(useString)) {
            return 1;
        }
        if ("REQUIRED".equals(useString)) {
            return 3;
        }
        if ("PROHIBITED".equals(useString)) {
            return 2;
        }
        return 0;
    }
    /**
     * A missing datatype maps to String.class. Otherwise the datatype's own getValueType decides:
     * IntType gives int.class, for example, and AnyUriType gives java.net.URI.
     */
    public static Class javaClassOf(SchemaDatatype primitiveType) {
        if (primitiveType == null)
            return String.class;
        return primitiveType.getValueType();
    }
    /**
     * Uses the same scheme as parseUse: the value is trimmed and upper-cased, so "Lax" gives 2.
     * SKIP gives 1, STRICT gives 3, and NONE or any other word gives 0. Null input throws
     * NullPointerException.
     */
    public static int parseProcessContents(String processContentsString)
    {
        processContentsString = processContentsString.trim().toUpperCase();
        if ("NONE".equals(processContentsString))
        {
            return 0;
        }
        if ("SKIP".equals(processContentsString))
        {
            return 1;
        }
        if ("LAX".equals(processContentsString))
        {
            return 2;
        }
        if ("STRICT".equals(processContentsString))
        {
            return 3;
        }
        return 0;
    }
    /**
     * Values beginning with two hash signs, such as ##any or ##other, are treated as keywords
     * rather than namespace URIs. Everything else counts as a URI, including an empty string. Null
     * throws NullPointerException.
     */
    public static boolean isNamespaceUri(String uri)
    {
        if (uri.startsWith("##"))
        {
            return false;
        }
        return true;
    }
    /**
     * Splits on runs of tab, newline, carriage return and space only, so leading, trailing and
     * repeated separators yield no empty tokens. Trace for " a  bc": the 'a' at index 1 starts a
     * token, and the space at index 2 closes it, adding "a". The 'b' at index 4 starts the last
     * token, which runs to the end and is added after the loop as "bc". Null or empty input gives
     * an empty array.
     */
    public static String[] splitList(String listString)
    {
        if (listString == null || "".equals(listString))
        {
            return new String[0];
        }
        List list = new ArrayList();
        // Start index of the token being read. It only means something while isSpaceChar is false.
        int beginOffset = 0;
        // Starts true, so the first non-whitespace character opens a token even at index 0.
        boolean isSpaceChar = true;
        for (int i = 0; i < listString.length(); i++)
        {
            switch (listString.charAt(i))
            {
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    // Only the first separator after a token ends it. Further separators in the
                    // same run find isSpaceChar already true and add nothing.
                    if (!isSpaceChar)
                    {
                        // The end index works out to i. The token is therefore the characters from
                        // beginOffset up to, but not including, this separator.
                        list.add(listString.substring(beginOffset, beginOffset + i - beginOffset));
                    }
                    isSpaceChar = true;
                    break;

                default:
                    // A non-separator after whitespace marks the start of a new token. Characters
                    // inside a token only advance i.
                    if (isSpaceChar)
                    {
                        isSpaceChar = false;
                        beginOffset = i;
                    }
                    break;
            }
        }

        // If a token is still open at the end and began at index 0, the string held no separator
        // at all. The input itself is then returned as the single element, so "abc" gives ["abc"].
        if (!isSpaceChar && beginOffset == 0)
        {
            return (new String[] {
                listString
            });
        }
        // A final token that runs to the end of the string has no separator after it, so it is
        // added here. Input ending in whitespace skips this step because isSpaceChar is then true.
        if (!isSpaceChar && beginOffset < listString.length())
        {
            list.add(beginOffset != 0 ? listString.substring(beginOffset) : listString);
        }
        return (String[])list.toArray(new String[list.size()]);
    }
    /**
     * Resolves a colon-separated QName value against the namespace bindings in scope at the
     * reader's current position. Every colon-separated segment must pass the NCName check first,
     * otherwise QualifiedName.EMPTY is returned. With exactly two segments, such as "xs:int", the
     * prefix xs is looked up, and an unbound prefix also yields EMPTY. Otherwise the first segment
     * is the local name, and the namespace is whatever the reader binds to the empty prefix, which
     * may be null.
     */
    public static QualifiedName parseQName(XMLStreamReader reader,String attributeValue)
    {

        if (!allNcNames(attributeValue))
        {
            return QualifiedName.EMPTY;
        }
        String uri = null;
        String localName = null;
        String as[] = attributeValue.split(":");
        if (as.length == 2)
        {
            uri = reader.getNamespaceURI(as[0]);
            if (uri == null)
            {
                return QualifiedName.EMPTY;
            } else
            {
                localName = as[1];
                return new QualifiedName(localName, uri);
            }
        } else
        {
            uri = reader.getNamespaceURI("");
            localName = as[0];
            return new QualifiedName(localName, uri);
        }
    }
    /**
     * True only when every segment left by splitting the value on colons passes
     * InternalUtil.isNcName. The first failing segment ends the check.
     */
    private static boolean allNcNames(String value)
    {
        String as[] = value.split(":");
        int i = as.length;
        for (int j = 0; j < i; j++)
        {
            String s = as[j];
            if (!InternalUtil.isNcName(s))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Merges attribute declarations from attrs into atts and returns the sum of the validate
     * results of every attribute and referenced group it checks. For attribute-group references,
     * the group is resolved and its attribute uses are copied in. Plain attributes are validated
     * and copied. When anyAttribute is non-null, any other entry is handed back through
     * anyAttributeRet[0], so that array needs at least one slot. With ignoreNamespace true, an
     * attribute is not stored under a key whose existing entry matches it according to
     * isSameAttribute. Missing groups, recursion and duplicates never stop the loop.
     */
    public static int processAttributes(final SchemaObjectTable atts, XmlSchema schema, SchemaObjectCollection attrs, AnyAttribute anyAttribute, AnyAttribute[] anyAttributeRet, AttributeGroup attributeGroup, boolean ignoreNamespace) throws Exception
    {
        int total = 0;
        // Qualified names of the plain attributes seen so far in this call, used only to spot
        // duplicates. Names reached through groups are not added.
        List ncNames = new ArrayList();
        for (Iterator iterator = attrs.iterator(); iterator.hasNext();)
        {
            SchemaObject obj = (SchemaObject)iterator.next();
            AttributeGroupRef attGroup = obj instanceof AttributeGroupRef ? (AttributeGroupRef)obj : null;
            // 属性组引用；
            if (attGroup != null)
            {
                AttributeGroup refattGroup;
                // When the reference names the group currently being processed, the caller's
                // object is used directly instead of a lookup. The names are compared with ==, so
                // only the same QualifiedName instance matches.
                if (attributeGroup != null && attGroup.getRefName() == attributeGroup.getQualifiedName())
                {
                    refattGroup = attributeGroup;
                }
                else
                {
                    refattGroup = schema.findAttributeGroup(attGroup.getRefName());
                }
                if (refattGroup == null)
                {
                    // When the schema reports isMissedSubComponents, a missing group is passed
                    // over without even building a message.
                    if (!schema.isMissedSubComponents())
                    {
                        // 仅生成消息，不上报；
                        (new String[1])[0] = new StringBuilder("Referenced attribute group ").append(attGroup.getRefName())
                                .append(" was not found : the corresponding schema.").toString();
                    }
                }
                else
                {
                    // recursionCheck stays set on a group while its own validate runs. A reference
                    // to that group met during that time is therefore reported here instead of
                    // being validated again.
                    if (refattGroup.recursionCheck)
                    {
                        // 仅生成消息，不上报；
                        (new String[1])[0] = new StringBuilder("Attribute group recursion was found: ").append(attGroup.getRefName())
                                .toString();
                    }
                    else
                    {
                        try
                        {
                            // The flag is set before validate and cleared in finally. An exception
                            // from validate therefore does not leave the group marked as being in
                            // recursion.
                            refattGroup.recursionCheck = true;
                            total += refattGroup.validate(schema);
                        }
                        finally
                        {
                            refattGroup.recursionCheck = false;
                        }
                        // A group's wildcard is handed back only when the caller passed no
                        // wildcard of its own. A later group with a wildcard overwrites an earlier
                        // one in the array.
                        if (refattGroup.getAnyAttribute() != null && anyAttribute == null)
                        {
                            anyAttributeRet[0] = refattGroup.getAnyAttribute();
                        }
                        // Each attribute use of the group is keyed by its reference name when that
                        // is non-null and not EMPTY, otherwise by its qualified name. When
                        // ignoreNamespace is true and a matching attribute already sits under the
                        // reference name, the qualified-name key is tried instead.
                        for (SchemaObject attr : refattGroup.getAttributeUses().values())
                        {
                            SchemaAttribute attribute = (SchemaAttribute)attr;
                            if (attribute.getRefName() != null && attribute.getRefName() != QualifiedName.EMPTY
                                    && (!ignoreNamespace || !isSameAttribute(attribute, (SchemaAttribute)atts.get(attribute.getRefName()))))
                            {
                                putNode(atts, attribute, attribute.getRefName());
                            }
                            else
                            if (!ignoreNamespace || !isSameAttribute(attribute, (SchemaAttribute)atts.get(attribute.getQualifiedName())))
                            {
                                putNode(atts, attribute, attribute.getQualifiedName());
                            }
                        }

                    }
                }
            }
            else  // 属性即为属性本身
            {
                // Entries that are neither group references nor attributes are only considered
                // when the caller supplied a wildcard.
                SchemaAttribute attribute = obj instanceof SchemaAttribute ? (SchemaAttribute)obj : null;
                if (attribute != null)
                {
                    total += attribute.validate(schema);
                    // contains compares with equals on QualifiedName. A duplicate is still
                    // validated and still passes through the keying below, where putNode keeps
                    // whichever entry was stored first.
                    if (ncNames.contains(attribute.getQualifiedName()))
                    {
                        // 仅生成消息，不上报；
                        (new String[1])[0] = MessageFormatter.format("Duplicate attributes was found for '{0}'", attribute.getQualifiedName());
                    }
                    ncNames.add(attribute.getQualifiedName());
                    // Same keying rule as for group members: a reference name that is non-null and
                    // not EMPTY is used, otherwise the qualified name.
                    if (attribute.getRefName() != null && attribute.getRefName() != QualifiedName.EMPTY
                            && (!ignoreNamespace || !isSameAttribute(attribute, (SchemaAttribute)atts.get(attribute.getRefName()))))
                    {
                        putNode(atts, attribute, attribute.getRefName());
                    }
                    else
                    if (!ignoreNamespace || !isSameAttribute(attribute, (SchemaAttribute)atts.get(attribute.getQualifiedName())))
                    {
                        putNode(atts, attribute, attribute.getQualifiedName());
                    }
                }
                else
                if (anyAttribute != null)
                {
                    // The entry is returned through the array, and a later wildcard entry
                    // overwrites an earlier one. An entry that is not an AnyAttribute fails this
                    // cast with ClassCastException.
                    anyAttributeRet[0] = (AnyAttribute)obj;
                    anyAttribute.validate(schema);
                }
            }
        }

        return total;
    }
    /**
     * Stores obj under the key only if the table has no entry for that key yet. The first object
     * registered for a name is kept, and later ones are dropped.
     */
    public static void putNode(SchemaObjectTable atts, SchemaObject obj, QualifiedName offset)
    {
        if (atts.contains(offset))
        {
            atts.get(offset);
        }
        else
        {
            atts.add(offset, obj);
        }
    }

    /**
     * A missing entry on either side never counts as the same. Attribute type, form and use are
     * compared with ==, default and fixed values with equals (two absent values are equal).
     */
    private static boolean isSameAttribute(SchemaAttribute a1, SchemaAttribute a2)
    {
        if (a1 == null || a2 == null)
        {
            return false;
        }
        return a1.getAttributeType() == a2.getAttributeType() && a1.getForm() == a2.getForm() && a1.getUse() == a2.getUse() && java.util.Objects.equals(a1.getDefaultValue(), a2.getDefaultValue()) && java.util.Objects.equals(a1.fixedValue, a2.fixedValue);
    }
    /**
     * Records node under id in idNodes when id is a valid NCName not seen before. A null id is
     * ignored. An invalid or repeated id leaves the map unchanged, so the first node registered
     * for an id keeps it.
     */
    public static <T extends SchemaObject> void registerId(String id, T node, Map<String, T> idNodes)
    {
        if (id == null)
        {
            return;
        }
        if (!InternalUtil.isNcName(id))
        {
            // 仅生成消息，不上报；
            (new String[1])[0] = id + " is not a valid id attribute";
        }
        else
        if (idNodes.containsKey(id))
        {
            // 仅生成消息，不上报；
            (new String[1])[0] = new StringBuilder("Duplicate id attribute ").append(id).toString();
        }
        else
        {
            idNodes.put(id, node);
        }
    }

    /**
     * Lower-cases and then trims the value, so "Qualified" gives 1 and "unqualified" gives 2.
     * "none" and any other value give 0. Null throws NullPointerException.
     */
    public static int parseForm(String val)
    {
        val = val.toLowerCase().trim();
        if ("none".equals(val))
        {
            return 0;
        }
        if ("qualified".equals(val))
        {
            return 1;
        }
        if ("unqualified".equals(val))
        {
            return 2;
        }
        // 错误的处理；
        return 0;
    }

    /**
     * Builds a QualifiedName from the value of the attribute at index schemaAttribute. The local
     * name is the text after the first colon, or the whole value if there is no colon; "xs:string"
     * gives offset 2 and local name string. The prefix is the attribute's own prefix, or the one
     * written in the value when the attribute's own prefix is empty. The namespace is the
     * attribute's own namespace, unless that is an empty string, in which case the prefix is
     * resolved through the reader.
     */
    public static QualifiedName readAttributeQName(XMLStreamReader reader, int schemaAttribute)
    {
        // 查看属性本身，
        String qname = reader.getAttributeValue(schemaAttribute);

        // 查看属性的命名空间；
        String uri = reader.getAttributeNamespace(schemaAttribute);

        String namespacePrefix = reader.getAttributePrefix(schemaAttribute);

        // Only the first colon is used. A value that starts with a colon has offset 0 and takes no
        // prefix from the value.
        int offset = qname.indexOf(":");

        String localName = offset < 0 ? qname : qname.substring(offset + 1);
        if ("".equals(namespacePrefix) && offset > 0)
        {
            namespacePrefix = qname.substring(0, offset);
        }
        if ("".equals(uri))
        {
            uri = reader.getNamespaceURI(namespacePrefix);
        }
        return new QualifiedName(localName, uri);
    }

    /**
     * Turns a whitespace-separated keyword list into a bit set: substitution 1, extension 2,
     * restriction 4, list 8, union 16 and #all 255. For example, "extension restriction" gives 2|4
     * = 6. Unknown words are skipped, so "foo" gives 0. A repeated word makes addFlag throw. Any
     * exception, including NullPointerException for null input, is caught and turned into 256, a
     * value just above the 255 that #all sets.
     */
    public static int parseBlockFlags(String blockFlagsString)
    {
        try
        {
            String errorNames = "";
            int blockFlags = 0;
            // #all anywhere alongside other text short-circuits to all flags, so "#all extension"
            // gives 255 without reaching addFlag. #all on its own, after trimming, goes through
            // the loop below and also yields 255.
            if (blockFlagsString.indexOf("#all") != -1 && !"#all".equals(blockFlagsString.trim()))
            {
                blockFlags = 255;
            } else
            {
                String as[] = splitList(blockFlagsString);
                String as1[] = as;
                int i = as1.length;
                for (int j = 0; j < i; j++)
                {
                    String attribute = as1[j];
                    if ("".equals(attribute))
                    {
                        blockFlags = addFlag(blockFlags, 0, 0);
                    } else
                    if ("#all".equals(attribute))
                    {
                        blockFlags = addFlag(blockFlags, 255, 255);
                    } else
                    if ("substitution".equals(attribute))
                    {
                        blockFlags = addFlag(blockFlags, 1, 255);
                    } else
                    if ("extension".equals(attribute))
                    {
                        blockFlags = addFlag(blockFlags, 2, 255);
                    } else
                    if ("restriction".equals(attribute))
                    {
                        blockFlags = addFlag(blockFlags, 4, 255);
                    } else
                    if ("list".equals(attribute))
                    {
                        blockFlags = addFlag(blockFlags, 8, 255);
                    } else
                    if ("union".equals(attribute))
                    {
                        blockFlags = addFlag(blockFlags, 16, 255);
                    } else
                    {
                        // Unrecognised words are collected here but do not change the result.
                        errorNames = errorNames + attribute + " ";
                    }
                }

            }
            return blockFlags;
        }
        catch (Exception e)
        {
        }
        // Reached only after an exception. 256 sets no bit used by any keyword, so it never equals
        // a combination the loop can build.
        return 256;
    }

    /**
     * Adds mask to flag after two checks. The mask must share a bit with flagsOfThis, else it is
     * not allowed, and it must not already be set in flag, else it is a repeat. A zero mask always
     * fails the first check. With flagsOfThis 255, flag 2 and mask 4 give 6, while flag 6 and mask
     * 4 throw.
     */
    private static int addFlag(int flag, int mask, int flagsOfThis)
    {
        if ((flagsOfThis & mask) == 0)
        {
            throw new IllegalArgumentException((new StringBuilder()).append(mask).append(" is not allowed in this attribute.").toString());
        }
        if ((flag & mask) != 0)
        {
            throw new IllegalArgumentException((new StringBuilder()).append(mask).append(" is already specified in this attribute.").toString());
        } else
        {
            return flag | mask;
        }
    }
    /**
     * Copies every attribute of the reader's current element into context under its local name
     * only, so the prefix and namespace are not passed on. The reader must be positioned where
     * XMLStreamReader allows attribute access, such as a start element.
     */
    public static void copyAttributes(XMLStreamReader parser, SchemaObject context)
    {
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            context.setOtherAttribute(parser.getAttributeLocalName(i), parser.getAttributeValue(i));
        }

    }
    /**
     * ZERO and TWO are public and static but not final, so any code may reassign them. TWO is set
     * to 2 in the static initialiser, and getDefaultKind reads it on each call.
     */
    public static final class Codes
    {
        public static int ZERO = 0;
        public static int TWO;

        static {

            TWO = 2;
        }
    }
    /**
     * Root of the datatype tree: type code AnyAtomicType, tokenized type 12 and Object as the
     * value type. Subclasses override only what differs, so any method they leave alone falls back
     * to these values; FloatType and BooleanType keep tokenized type 12, for example.
     */
    public static class AtomicBase extends SchemaDatatype {

        @Override
        public int getTypeCode()
        {
            return XdmType.AnyAtomicType;
        }

        @Override
        public int getTokenizedType()
        {
            return 12;
        }

        @Override
        public Class getValueType()
        {
            return java.lang.Object.class;
        }

        /**
         * Created when the class initialises. getInstance always returns this single AtomicBase,
         * never a subclass.
         */
        private static AtomicBase INSTANCE = new AtomicBase();

        public static AtomicBase getInstance()
        {
            return INSTANCE;
        }

        /**
         * Accepts an item when any of the low 12 bits of its type flags is set, whatever the
         * higher bits hold. Flags 0x1001 give 0x001 and pass, while 0x1000 give 0 and fail. The
         * method is final, so no datatype subclass can change this test.
         */
        public final boolean accepts(TypedItem item)
        {
            int tid = item.getTypeFlags()&0x00000fff;
            return tid != 0;
        }

        /**
         * Returns whatever Codes.TWO holds at call time, which is 2 unless other code has
         * reassigned it.
         */
        public static int getDefaultKind()
        {
            return Codes.TWO;
        }
    }

    /**
     * String datatypes report tokenized type 0 and String as the value type. NormalizedStringType,
     * TokenType and LanguageType extend this chain and keep both values.
     */
    public static class StringType extends AtomicBase
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.String;
        }

        @Override
        public int getTokenizedType()
        {
            return 0;
        }

        @Override
        public Class getValueType()
        {
            return java.lang.String.class;
        }
    }

    public static class NormalizedStringType extends StringType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.NormalizedString;
        }

        @Override
        public int getTokenizedType()
        {
            return 0;
        }

        @Override
        public Class getValueType()
        {
            return java.lang.String.class;
        }

    }
    public static class TokenType extends NormalizedStringType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Token;
        }

        @Override
        public int getTokenizedType()
        {
            return 0;
        }

        @Override
        public Class getValueType()
        {
            return java.lang.String.class;
        }
    }
    /**
     * Final, so language is a leaf of the token chain.
     */
    public static final class LanguageType extends TokenType
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Language;
        }

        @Override
        public final int getTokenizedType()
        {
            return 0;
        }

        @Override
        public final Class getValueType()
        {
            return java.lang.String.class;
        }
    }

    /**
     * List types sit under TokenType but report the generic Item type code. ListType gives
     * tokenized type 6 with String values, while StringListType gives 7 with String[] values.
     */
    public static class ListType extends TokenType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Item;
        }

        @Override
        public int getTokenizedType()
        {
            return 6;
        }

        @Override
        public Class getValueType()
        {
            return java.lang.String.class;
        }
    }

    public static final class StringListType extends ListType
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Item;
        }

        @Override
        public final int getTokenizedType()
        {
            return 7;
        }

        @Override
        public final Class getValueType()
        {
            return String[].class;
        }
    }

    /**
     * Name-based types share tokenized type 0 and String values here. The subclasses below supply
     * their own codes, and IdrefsType and EntitiesType report the generic Item code.
     */
    public static class NameType extends TokenType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Name;
        }

        @Override
        public int getTokenizedType()
        {
            return 0;
        }

        @Override
        public Class getValueType()
        {
            return java.lang.String.class;
        }
    }
    public static final class NCNameType extends NameType
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.NCName;
        }

        @Override
        public final int getTokenizedType()
        {
            return 11;
        }

        @Override
        public final Class getValueType()
        {
            return java.lang.String.class;
        }

    }

    public static final class IdType extends NameType
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.Id;
        }

        @Override
        public final int getTokenizedType()
        {
            return 1;
        }

        @Override
        public final Class getValueType()
        {
            return java.lang.String.class;
        }

    }
    public static final class IdrefType extends NameType
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.Idref;
        }

        @Override
        public final int getTokenizedType()
        {
            return 2;
        }

        @Override
        public final Class getValueType()
        {
            return java.lang.String.class;
        }

    }
    /**
     * IDREFS values are typed as String[], unlike EntitiesType, whose values stay String.
     */
    public static final class IdrefsType extends NameType
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.Item;
        }

        @Override
        public final int getTokenizedType()
        {
            return 3;
        }

        @Override
        public final Class getValueType()
        {
            return String[].class;
        }


    }
    public static final class EntityType extends NameType
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.Entity;
        }

        @Override
        public final int getTokenizedType()
        {
            return 4;
        }

        @Override
        public final Class getValueType()
        {
            return java.lang.String.class;
        }

    }
    public static final class EntitiesType extends NameType
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.Item;
        }

        @Override
        public final int getTokenizedType()
        {
            return 5;
        }

        @Override
        public final Class getValueType()
        {
            return java.lang.String.class;
        }


    }

    /**
     * Extends AtomicBase directly rather than the string chain, yet still holds its values as
     * String.
     */
    public static final class NotationType extends AtomicBase
    {


        @Override
        public final int getTypeCode()
        {
            return XdmType.Notation;
        }

        @Override
        public final int getTokenizedType()
        {
            return 8;
        }

        @Override
        public final Class getValueType()
        {
            return java.lang.String.class;
        }


    }

    /**
     * getTokenizedType is final here, so every numeric type below, including the integer and
     * unsigned ones, reports 12.
     */
    public static class DecimalType extends AtomicBase
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Decimal;
        }

        @Override
        public final int getTokenizedType()
        {
            return 12;
        }

        @Override
        public Class getValueType()
        {
            return java.math.BigDecimal.class;
        }
    }

    /**
     * Integer values are held as long rather than BigDecimal. The subclasses below narrow the
     * value class by range, for example to int, short or byte.
     */
    public static class IntegerType extends DecimalType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Integer;
        }

        @Override
        public Class getValueType()
        {
            return long.class;
        }
    }

    public static class LongType extends IntegerType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Long;
        }

        @Override
        public Class getValueType()
        {
            return long.class;
        }
    }

    public static class IntType extends LongType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Int;
        }

        @Override
        public Class getValueType()
        {
            return int.class;
        }
    }

    public static class ShortType extends IntType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Short;
        }

        @Override
        public Class getValueType()
        {
            return short.class;
        }
    }

    public static final class ByteType extends ShortType
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Byte;
        }

        @Override
        public final Class getValueType()
        {
            return byte.class;
        }
    }

    /**
     * Non-negative integers are held as int, while UnsignedLongType below widens back to long.
     */
    public static class NonNegativeIntegerType extends IntegerType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.NonNegativeInteger;
        }

        @Override
        public Class getValueType()
        {
            return int.class;
        }
    }

    public static final class PositiveIntegerType extends NonNegativeIntegerType
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.PositiveInteger;
        }

        @Override
        public final Class getValueType()
        {
            return int.class;
        }
    }

    public static class UnsignedLongType extends NonNegativeIntegerType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.UnsignedLong;
        }

        @Override
        public Class getValueType()
        {
            return long.class;
        }
    }

    public static class UnsignedIntType extends UnsignedLongType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.UnsignedInt;
        }

        @Override
        public Class getValueType()
        {
            return int.class;
        }
    }

    public static class UnsignedShortType extends UnsignedIntType
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.UnsignedShort;
        }

        @Override
        public Class getValueType()
        {
            return short.class;
        }
    }

    public static final class UnsignedByteType extends UnsignedShortType
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.UnsignedByte;
        }

        @Override
        public final Class getValueType()
        {
            return byte.class;
        }
    }

    /**
     * NonPositiveIntegerBase and NegativeIntegerType override nothing, so both report
     * IntegerType's Integer code and long value type.
     */
    public static class NonPositiveIntegerBase extends IntegerType
    {
    }

    public static final class NegativeIntegerType extends NonPositiveIntegerBase
    {
    }

    public static final class FloatType extends AtomicBase
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Float;
        }

        @Override
        public final Class getValueType()
        {
            return float.class;
        }
    }

    public static final class DoubleType extends AtomicBase
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Double;
        }

        @Override
        public final Class getValueType()
        {
            return double.class;
        }
    }

    /**
     * Inherits from StringType, so base64 text keeps tokenized type 0 and String as its value
     * type. Only the type code changes.
     */
    public static final class Base64BinaryType extends StringType
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Base64Binary;
        }
    }

    public static final class BooleanType extends AtomicBase
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Boolean;
        }

        @Override
        public final Class getValueType()
        {
            return boolean.class;
        }
    }

    /**
     * Values are typed as java.net.URI, although the type sits in the string chain.
     */
    public static final class AnyUriType extends StringType
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.AnyUri;
        }

        @Override
        public final int getTokenizedType()
        {
            return 0;
        }

        @Override
        public final Class getValueType()
        {
            return java.net.URI.class;
        }
    }

    /**
     * getTokenizedType is final and returns 0, so both duration subtypes below also report 0. All
     * three use javax.xml.datatype.Duration for their values.
     */
    public static class DurationType extends AtomicBase
    {
        @Override
        public int getTypeCode()
        {
            return XdmType.Duration;
        }

        @Override
        public final int getTokenizedType()
        {
            return 0;
        }

        @Override
        public Class getValueType()
        {
            return javax.xml.datatype.Duration.class;
        }
    }

    /**
     * Date, time and dateTime all use java.util.Date as the value type and report tokenized type
     * 0.
     */
    public static final class DateTimeType extends AtomicBase
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.DateTime;
        }

        @Override
        public final int getTokenizedType()
        {
            return 0;
        }

        @Override
        public final Class getValueType()
        {
            return java.util.Date.class;
        }
    }

    public static final class DateType extends AtomicBase
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Date;
        }

        @Override
        public final int getTokenizedType()
        {
            return 0;
        }

        @Override
        public final Class getValueType()
        {
            return java.util.Date.class;
        }
    }

    public static final class TimeType extends AtomicBase
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.Time;
        }

        @Override
        public final int getTokenizedType()
        {
            return 0;
        }

        @Override
        public final Class getValueType()
        {
            return java.util.Date.class;
        }
    }

    /**
     * Hex binary values are held as byte[], unlike Base64BinaryType, which stays String.
     */
    public static final class HexBinaryType extends AtomicBase
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.HexBinary;
        }

        @Override
        public final int getTokenizedType()
        {
            return 12;
        }

        @Override
        public final Class getValueType()
        {
            return byte[].class;
        }
    }

    /**
     * Sits under NameType but holds its values as QualifiedName and reports tokenized type 10.
     */
    public static final class QNameType extends NameType
    {
        @Override
        public final int getTypeCode()
        {
            return XdmType.QName;
        }

        @Override
        public final int getTokenizedType()
        {
            return 10;
        }

        @Override
        public final Class getValueType()
        {
            return QualifiedName.class;
        }

    }


    /**
     * The g-types keep AtomicBase's tokenized type 12 and use java.util.Date for their values.
     */
    public static final class GYearMonthType extends AtomicBase
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.GYearMonth;
        }

        @Override
        public final Class getValueType()
        {
            return java.util.Date.class;
        }
    }

    public static final class GMonthDayType extends AtomicBase
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.GMonthDay;
        }

        @Override
        public final Class getValueType()
        {
            return java.util.Date.class;
        }
    }

    public static final class GYearType extends AtomicBase
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.GYear;
        }

        @Override
        public final Class getValueType()
        {
            return java.util.Date.class;
        }
    }

    public static final class GMonthType extends AtomicBase
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.GMonth;
        }

        @Override
        public final Class getValueType()
        {
            return java.util.Date.class;
        }
    }

    public static final class GDayType extends AtomicBase
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.GDay;
        }

        @Override
        public final Class getValueType()
        {
            return java.util.Date.class;
        }
    }

    /**
     * Overrides only getTypeCode, returning the same AnyAtomicType code as AtomicBase, so it
     * reports the same three values as its parent.
     */
    public static class AnyAtomic extends AtomicBase {

        @Override
        public int getTypeCode()
        {
            return XdmType.AnyAtomicType;
        }


    }

    /**
     * Only the type code changes here; the value type stays Object and the tokenized type stays
     * 12.
     */
    public static final class UntypedAtomic extends AnyAtomic {

        @Override
        public final int getTypeCode()
        {
            return XdmType.UntypedAtomic;
        }



    }

    public static final class DayTimeDurationType extends DurationType
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.DayTimeDuration;
        }

        @Override
        public final Class getValueType()
        {
            return javax.xml.datatype.Duration.class;
        }


    }

    public static final class YearMonthDurationType extends DurationType
    {

        @Override
        public final int getTypeCode()
        {
            return XdmType.YearMonthDuration;
        }

        @Override
        public final Class getValueType()
        {
            return javax.xml.datatype.Duration.class;
        }

    }


    /**
     * Instance state, separate from the static helpers above. text and level come from a
     * constructor, and flags comes from the three-argument one. enabled, marked and index start as
     * false, false and 0 until their setters are called.
     */
    private String text;
    private int level;
    private int flags;
    private boolean enabled;
    private boolean marked;
    private int index;

    /**
     * Delegates with flags set to 0.
     */
    public SchemaUtil(String value, int level)
    {
        this(value, level, 0);
    }

    public SchemaUtil(String value, int level, int attr)
    {
        this.level = level;
        text = value;
        flags = attr;
    }

    public String getText()
    {
        return text;
    }

    /**
     * The remainder test also works for negative levels: -3 % 2 is -1, which is non-zero, so -3
     * counts as odd.
     */
    public boolean isOddLevel()
    {
        return level % 2 != 0;
    }

    public int getLevel()
    {
        return level;
    }

    public int getFlags()
    {
        return flags;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isMarked()
    {
        return marked;
    }

    public void setMarked(boolean marked)
    {
        this.marked = marked;
    }

    /**
     * True only when all three hold: odd level, enabled and marked. A new instance is never active
     * until both setEnabled and setMarked have been called with true.
     */
    public boolean isActive()
    {
        if (isOddLevel() && enabled && marked)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

}
