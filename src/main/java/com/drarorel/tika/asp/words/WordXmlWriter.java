/*
 * Extends XmlWriter with helpers that turn typed values into WordML elements and attributes. Most
 * helpers write nothing for null, empty or default input, so callers can pass optional properties
 * unchecked. Element helpers put the value in a val attribute that carries the element's own
 * prefix. Attribute helpers route through writeAttributeValue, which picks a formatter by runtime
 * type. The onOffBooleans flag, fixed at construction, decides how booleans are spelled. The
 * revision and list-level methods throw here and the border and shading bodies are empty, so
 * subclasses supply those parts.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.XmlWriter;

/**
 * XmlWriter with helpers for writing typed element values and attributes.
 */
class WordXmlWriter
    extends XmlWriter
{
    /**
     * Depth counter changed only by incrementNesting and decrementNesting; it starts at 0.
     */
    private int nestingLevel;
    /**
     * Fixed at construction, and it chooses on/off over true/false in writeBooleanAttribute and
     * writeTrueAttribute.
     */
    private boolean onOffBooleans;

    /**
     * onOffBooleans picks "on"/"off" over "true"/"false" for boolean attributes.
     */
    public WordXmlWriter( 
        InputSource source,
        Encodings encoding, 
        boolean autoPrefix, 
        boolean onOffBooleans)
        throws Exception
    {
        super(source, encoding, autoPrefix);

        this.onOffBooleans = onOffBooleans;
    }
    
    /**
     * A null value writes nothing. Any type other than Boolean, String, Integer or Color2 throws
     * IllegalStateException.
     */
    final void writeValue(String name, Object value)
    {
        if (value == null)
            return;
        
        // Boolean goes through writeBooleanValue, so true gives an empty element and false gives
        // val="off", whatever onOffBooleans says.
        if (value instanceof Boolean)
        {
            writeBooleanValue(name, ((Boolean)value).booleanValue());
        }
        else if (value instanceof String)
        {
            // Strings go through writeStringValue, so an empty string writes nothing here, unlike
            // writeOptionalValue.
            writeStringValue(name, (String)value);
        }
        else if (value instanceof Integer)
        {
            writeIntValue(name, ((Integer)value).intValue());
        }
        else if (value instanceof Color2)
        {
            writeColorValue(name, (Color2)value);
        }
        else
        {
            // Long, Double and DateValue are accepted by writeAttributeValue but throw here.
            throw new IllegalStateException("Unknown object type in the WriteVal method.");
        }
    }

    /**
     * Writes name with one val attribute using the element's own prefix, e.g. "w:sz" gives
     * "w:val". A null or empty value writes nothing.
     */
    final void writeStringValue(String name, String value)
    {
        // For example, writeStringValue("w:sz", "24") writes a w:sz element with w:val="24", and a
        // name without a prefix gets a bare val.
        if (StringUtil2.isNotEmpty(value))
        {
            writeStartElement(name);
            writeAttribute(getPrefix(name) + "val", value);
            // endElement closes the element just opened, leaving the writer at the same depth as
            // before the call.
            endElement();
        }
    }

    /**
     * Unlike writeStringValue, an empty string still produces the element; only null is skipped.
     */
    final void writeOptionalValue(String name, String value)
    {
        // An empty string passes this check, so writeOptionalValue("w:t", "") writes an element
        // whose val is empty.
        if (value != null)
        {
            writeStartElement(name);
            writeAttribute(getPrefix(name) + "val", value);
            endElement();
        }
    }

    /**
     * 将非空，不为空字符串的value输出到name的标签中
     * @param name
     * @param value
     */
    final void writeRequiredValue(String name, String value)
    {
        // A null or empty value throws here instead of being silently dropped.
        if (StringUtil2.isNotEmpty(value))
            writeStringValue(name, value);
        else
        {
            throw new IllegalStateException("Attempted to write a null or empty value, but it is required according to the schema.");
        }
    }

    final void writeColorValue(String attribute, Color2 value)
    {
        // The colour is turned into text by SdtLockMode.colorToString, and an empty result writes
        // nothing.
        writeStringValue(attribute, SdtLockMode.colorToString(value));
    }

    final void writeIntValue(String attribute, int value)
    {
        // The integer is formatted by IntParser.formatInt and then written like a string.
        writeStringValue(attribute, IntParser.formatInt(value));
    }

    final void writeBinaryValue(String name, byte[] value) 
    {
        if (value != null)
        {
            // A zero-length array writes nothing, the same as null.
            if (value.length <= 0)
                return;
            
            // The bytes are converted to text by SdtLockMode.bytesToLines and written as the val
            // attribute.
            writeStringValue(name, SdtLockMode.bytesToLines(value));
        }
    }

    /**
     * Zero and negative values write nothing.
     */
    final void writeIntValueIfPositive(String name, int value)
    {
        if (value > 0)
            writeStringValue(name, IntParser.formatInt(value));
    }

    /**
     * Unlike writeBooleanValue, true here writes val="on" rather than a bare element, and both
     * values always produce an element.
     */
    void writeOnOffElement(String name, boolean value)
    {
        String str;
        if (value)
            str = "on";
        else
            str = "off";

        writeStringValue(name, str);
    }

    /**
     *   true 时输出空标签key，false 时在key下输出值off
     * @param key 标签名
     * @param boolEquals 判断值
     */
    void writeBooleanValue(String key, boolean boolEquals)
    {
        // True writes a bare element with no val; false writes val="off".
        if (boolEquals)
        {
            writeEmptyElement(key);
            return;
        }
        writeStringValue(key, "off");
    }

    /**
     * False writes nothing at all, unlike writeBooleanValue, which writes val="off".
     */
    final void writeEmptyIfTrue(String key, boolean value)
    {
        if (value)
        {
            writeEmptyElement(key);
        }
    }

    /**
     * Nothing is written when value equals the default.
     */
    final void writeIntIfDifferent(String key, int value, int defaultValue)
    {
        // For example, writeIntIfDifferent("w:sz", 24, 24) writes nothing, while 20 against a
        // default of 24 writes val 20.
        if (value != defaultValue)
            writeIntValue(key, value);
    }

    /**
     * 输出没值的标签名为name,属性为values的 标签
     * @param name 需要输出的标签名
     * @param values keyValues[属性名，值， 属性名，值……]
     */
    final void writeElementWithAttrs(String name, Object ... values)
    {
        // The element is opened only when a value was found, so endElement must stay under this
        // check to keep start and end balanced.
        if(writeAttributesIfAny( name, values))
            endElement();
    }

    /**
     * 检测keyValues对中是否有非空的value
     * 如果有则根据keyValues的属性值，在标签name上输出属性
     * @param name
     * @param values
     * @return
     */
    final boolean writeAttributesIfAny(String name, Object ... values)
    {
        // values holds name, value pairs. Integer division ignores an odd trailing entry, e.g. 5
        // entries give 2 pairs.
        boolean allHasValue, valueIsZStr;
        int keyAndValueLen = values.length / 2;
        int i = 0;
        
        allHasValue = false;
        while(i < keyAndValueLen)
        {
            // Pair i keeps its name at 2i and its value at 2i+1.
            Object value = values[((i << 1) + 1)];
            if (value != null)
            {
                if (value instanceof String)
                {
                    // Only an empty String is treated as missing. For example, ("w:val", null,
                    // "w:color", "") returns false and opens nothing.
                    valueIsZStr = "".equals((String) value);
                }
                else
                {
                    valueIsZStr = false;
                }
                // Any non-null, non-empty value counts, including Integer 0 or Boolean false.
                if (!valueIsZStr)
                {
                    allHasValue = true;
                    break;
                }
            }
            i++;
        }
        // On false nothing has been written, so the caller must not call endElement.
        if (!allHasValue)
            return false;

        // The element is left open for the caller to close. Every pair is passed on; null and
        // empty values are dropped by writeAttributeValue.
        writeStartElement(name);
        i = 0;
        while(i < keyAndValueLen)
        {
            // Names at even positions are cast to String, so a non-String name throws
            // ClassCastException.
            writeAttributeValue((String) values[i << 1], values[((i << 1) + 1)]);
            i++;
        }

        return true;
    }

    /**
     * 将value值输出到标签属性上，name是属性名
     * @param name
     * @param value
     */
    final void writeAttributeValue(String name, Object value)
    {

    	// Long and Double get their own IntParser formatters. A colour whose text form is empty is
    	// dropped like an empty string, and dates go through writeDateAttribute.
    	if(value == null) return;
    	
        // Empty strings are dropped by writeAttributeIfNotEmpty. Boolean and BooleanValue both follow
        // onOffBooleans. Any other type throws.
        if(value instanceof String)
        	writeAttributeIfNotEmpty(name,(String)value);
        else if(value instanceof Integer)
        	writeIntAttribute(name,((Integer)value).intValue());
        else if(value instanceof Long)
        	writeLongAttribute(name,((Long)value).longValue());
        else if(value instanceof Double)
        	writeDoubleAttribute(name,((Double)value).doubleValue());
        else if(value instanceof Boolean)
        	writeBooleanAttribute(name,((Boolean)value).booleanValue());
        else if(value instanceof BooleanValue)
        	writeBooleanAttribute(name,((BooleanValue)value).asBoolean());
        else if(value instanceof Color2)
        	writeAttributeIfNotEmpty(name,SdtLockMode.colorToString((Color2) value));
        else if(value instanceof DateValue)
        	writeDateAttribute(name, ((DateValue)value));
        else 
        	throw new IllegalStateException("Unknown object type in WriteAttribute method.");
     }

    final void writeOptionalInt(String name, Object value)
    {
        if (value == null)
            return;

        // A non-null value must be an Integer or the cast throws ClassCastException. It uses the
        // raw int format rather than formatInt.
        writeRawIntAttribute(name, ((Integer)value).intValue());
    }

    final void writeAttributeWithDefault(String name, Object value, Object defaultValue)
    {
        // The default replaces only null, not an empty string.
        if (value == null)
            value = defaultValue;
        
        // If defaultValue is also null, writeAttributeValue writes nothing.
        writeAttributeValue(name, value);
    }

    /**
     * Writes the attribute only when the value is set and differs from the default the schema
     * gives it.
     */
    final void writeIfNotDefault(String name, Object value, Object defaultValue)
    {
        // equals follows the value's own class, so a Long 0 against an Integer 0 default is not
        // equal and is written.
        if (value == null || value.equals(defaultValue))
            return;

        writeAttributeValue(name, value);
    }

    final void writeAttributeIfNotEmpty(String attributeName, String value)
    {
        if (StringUtil2.isNotEmpty(value))
            writeAttribute(attributeName, value);
    }

    final void writeAttributeUnlessEqual(String name, String value, String other)
    {
        // When MessageFormatter.areEqual reports a match nothing is written; otherwise an empty
        // value is still dropped.
        if (MessageFormatter.areEqual(value, other))
            return;
        else
            writeAttributeIfNotEmpty(name, value);
    }

    final void writeIntAttribute(String name, int value)
    {
        // Attributes here use formatInt, while writeOptionalInt uses formatRawInt.
        writeAttribute(name, IntParser.formatInt(value));
    }

    final void writeRawIntAttribute(String attribute, int value)
    {
        writeAttribute(attribute, IntParser.formatRawInt(value));
    }

    private void writeLongAttribute(String name, long value)
    {
        writeAttribute(name, IntParser.formatLong(value));
    }

    final void writeBinaryAttribute(String name, byte[] bytes)
    {
        writeAttribute(name, SdtLockMode.bytesToLines(bytes));
    }

    final void writeDoubleAttribute(String key, double value)
    {
        writeAttribute(key, IntParser.formatDouble(value));
    }

    final void writeClassIdAttribute(String name, ClassId value)
    {
        writeAttribute(name, value.format("B"));
    }

    final void writeDateAttribute(String attriName, DateValue value)
    {
        // Values of kind 2 are converted with toUniversal before formatting.
        if(value.getKind() == 2L)
            value = value.toUniversalTime();
        
        // The date is dropped if IntParser.formatDate returns an empty string.
        writeAttributeIfNotEmpty(attriName, IntParser.formatDate(value));
    }

    final void writeDateOrZero(String name, DateValue value, long ticks)
    {
        // The value passes through DateValue.valueOrDefault with 0L before it is written.
        writeDateAttribute(name, DateValue.valueOrDefault(value, 0L));
    }

    /**
     * 判断value值是否是有效值，如果是则将key,value值写入
     * @param key 标签属性名
     * @param value
     */
    final void writeDoubleAttributeIfValid(String key, double value)
    {
        // Values that DoubleUtil.isUndefined reports as undefined are skipped, and every other
        // double is written, including 0.
        if (!DoubleUtil.isUndefined(value))
            writeDoubleAttribute(key, value);
    }

    final void writeIntAttributeIfNonZero(String name, int value)
    {
        // Zero is treated as absent, and negative values are still written.
        if (value != 0)
            writeIntAttribute(name, value);
    }

    void writeBooleanAttribute(String name, boolean value)
    {
        // onOffBooleans selects "on"/"off" over "true"/"false".
        if (onOffBooleans)
        {
            // For example, writeBooleanAttribute("w:x", false) writes w:x="off" when onOffBooleans
            // is set and "false" otherwise.
            writeAttribute(name, ((value) ? "on" : "off"));
            return;
        }
        writeAttribute(name, ((value) ? "true" : "false"));
    }

    void writeTrueAttribute(String name, boolean value)
    {
        // False writes nothing; true writes "on" or "true" depending on onOffBooleans.
        if (!value)
            return;

        writeAttribute(name, (onOffBooleans) ? "on" : "true");
    }

    /**
     * Returns a boxed true or null, so a false flag is treated as absent by writeAttributesIfAny
     * and writeAttributeValue.
     */
    protected static Object nullIfFalse(boolean value)
    {
        Object object;
        if (value)
            object = value;
        else
            object = null;
        return object;
    }

    private static String getPrefix(String name)
    {
        // The prefix keeps the colon: "w:sz" gives "w:". No colon, or a colon at index 0, gives
        // "".
        int index = name.indexOf(':');
        String prefix;
        if (index > 0)
        {
            // Only the first colon counts, so "a:b:c" gives "a:".
            prefix = name.substring(0, index + 1 + 0);
        }
        else
        {
            prefix = "";
        }

        return prefix;
    }

    /**
     * array holds name, Border pairs. The element is written only if at least one border is
     * non-null and not inherited.
     */
    final void writeBorders(String name, Object ... array)
        throws Exception
    {
        // Integer division ignores an odd trailing name, as in writeAttributesIfAny.
        int defaultBoundingValue = array.length / 2;
        boolean allHaveBorders = false;

        int i = 0;
        while (i < defaultBoundingValue)
        {
            // Values at odd positions must be Border or null, otherwise the cast throws
            // ClassCastException.
            Border border = ((Border) array[((i << 1) + 1)]);
            if ((border != null) && (!border.isInherited()))
            {
                allHaveBorders = true;
                break;
            }
            i++;
        }

        if (!allHaveBorders)
            return;
        
        writeStartElement(name);
        i = 0;
        while (i < defaultBoundingValue)
        {
            // writeBorder skips null and inherited borders again, so for ("w:top", null, "w:left",
            // b) only the left border is written inside the element.
            writeBorder(((String) array[(i << 1)]), (Border) array[((i << 1) + 1)]);
            i++;
        }

        // The container is closed here, unlike in writeAttributesIfAny, which leaves closing to
        // the caller.
        endElement();
    }

    final void writeBorder(String name, Border border)
        throws Exception
    {
        if ((border == null) || (border.isInherited()))
            return;
        
        // Explicitly set borders are written as val="nil". Others go to writeBorderBody, which
        // does nothing in this class.
        if (border.isExplicitlySet())
            writeElementWithAttrs(name, "w:val", "nil");
        else
            writeBorderBody( name, border);
    }

    protected void writeBorderBody(String name, Border value)
        throws Exception
    {
    }

    /**
     * Empty in this class, so calling it here writes nothing.
     */
    void writeShading(Shading value)
        throws Exception
    {
    }

    final void writeMeasure(String name, int value, boolean autoFit)
    {
        // Type 3 is fixed here, so writeMeasure never takes the percentage branch: with autoFit it
        // writes a pt measure, and without it a plain integer.
        writeMeasureValue(name, value, 3, autoFit);
    }

    private void writeMeasureValue(String name, int value, int type, boolean autoFit)
    {
        String text;
        if (autoFit)
        {
            // With autoFit, type 2 is written as a percentage and other types as a "pt" measure.
            // Without autoFit the value is a plain integer.
            if (type == 2)
            {
                // Fiftieths of a percent, e.g. 2500 / 50.0 = 50.0, written with a "%" suffix.
                double num = value / 50.0;
                text = formatPercent(num);
            }
            else
            {
                // SdtLockMode.convertUnits converts the raw value, and the pt suffix is appended.
                text = formatUniversalMeasure(value, 7, 2);
            }
        }
        else
        {
            text = IntParser.formatInt(value);
        }
        // w:w and w:type are passed as a pair list, and the element is opened and closed inside
        // writeElementWithAttrs only if one of them is non-empty.
        writeElementWithAttrs(name, "w:w", text, "w:type", ValueParser.widthTypeToString(type));
    }

    final void writePreferredWidth(String attrName, PreferredWidth width, boolean autoFit)
    {
        if (width == null)
            return;

        // The width's raw value and type drive the format, so a type-2 width with autoFit comes
        // out as a percentage.
        writeMeasureValue(attrName, width.getRawValue(), width.getType(), autoFit);
    }

    final void writePreferredWidths(String name, 
    		PreferredWidth top, PreferredWidth left, PreferredWidth bottom, PreferredWidth right, boolean autoFit)
    {
        // When all four sides are null no element is written at all.
        if ((top == null) && (left == null) && ((bottom == null) && (right == null)))
        {
            return;
        }

        // Once any side is set the container is written, and writePreferredWidth skips each null
        // side inside it.
        writeStartElement(name);
        writePreferredWidth("w:top", top, autoFit);
        // With autoFit, left and right are written as w:start and w:end.
        writePreferredWidth(autoFit ? "w:start" : "w:left", left, autoFit);
        // Top and bottom keep their names in both modes.
        writePreferredWidth("w:bottom", bottom, autoFit);
        writePreferredWidth(autoFit ? "w:end" : "w:right", right, autoFit);
        endElement();
    }

    final void writePairAttribute(String name, String first, String second)
    {
        // Trailing commas are trimmed, so ("a", "") gives "a". If both parts are empty the result
        // is empty and writeAttributeIfNotEmpty skips it.
        writeAttributeIfNotEmpty(name, MessageFormatter.trimEnd(MessageFormatter.format("{0},{1}", first, second), ','));
    }

    final void writeTripleAttribute(String name, String first, String second, String third)
    {
        // Only trailing commas are trimmed, so ("", "b", "") gives ",b" while ("a", "", "") gives
        // "a".
        writeAttributeIfNotEmpty(name, MessageFormatter.trimEnd(MessageFormatter.format("{0},{1},{2}", new Object[]
        {first, second, third}) , ','));
    }

    static String formatPercent(double value)
    {
        // The value is rounded by IntParser.formatRounded with 3 as its precision argument before
        // the percent sign is added.
        return IntParser.formatRounded(value, 3) + "%";
    }

    void writeRevisionStart(RevisionInfo revision, String name, int index)
        throws Exception
    {
        // The revision, run and list-level writers throw UnsupportedOperationException here; a
        // subclass must override each one it calls.
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeInsertDeleteStart(InsertDeleteRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeMoveStart(MoveRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeRevisionEnd()
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeNumberingChange(ListLevelProperties level, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeInsertDeleteRevision(InsertDeleteRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeMoveRevision(MoveRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeCellInsertDeleteRevision(InsertDeleteRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeCustomXmlInsertDeleteRangeStart(InsertDeleteRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeCustomXmlMoveRangeStart(MoveRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeCustomXmlInsertDeleteRangeEnd(InsertDeleteRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    void writeCustomXmlMoveRangeEnd(MoveRevision revision, int index)
        throws Exception
    {
        throw new UnsupportedOperationException("Concrete classes should implement.");
    }

    boolean isStrictMode()
    {
        // Returns false in this class; a subclass may override it.
        return false;
    }

    final void incrementNesting()
    {
        // isNested is true while increments outnumber decrements, so every increment needs a
        // matching decrement.
        this.nestingLevel++;
    }

    final void decrementNesting()
    {
        this.nestingLevel--;
    }

    final boolean isNested()
    {
        // Any positive depth counts as nested, and zero or below does not.
        return this.nestingLevel > 0;
    }

    private static String formatUniversalMeasure(double value, int unitFrom, int unitTo)
    {
        // The suffix is always the one for unit 2, which is pt.
        String suffix = universalMeasureSuffix(2);
	double modifiedValue = SdtLockMode.convertUnits(value, 7, 2);
	return IntParser.formatNumber(modifiedValue) + suffix;
    }

    private static String universalMeasureSuffix(int unit)
    {
        // Only units 1 to 5 have a suffix; any other unit throws IllegalStateException.
        switch (unit)
        {
            case 1:
                return "pc";
            case 2:
                return "pt";
            case 3:
                return "in";
            case 4:
                return "mm";
            case 5:
                return "cm";
            default:
                throw new IllegalStateException("Unknown universal measure.");
        }
    }
    
}
