/*
 * Models the built-in XML Schema simple types as a class hierarchy and offers static helpers that
 * turn schema attribute strings, read through a StAX XMLStreamReader, into integer codes, names
 * and maps. Each nested type class answers three questions: its variety code from XdmItemType, a
 * primitive index, and the Java class its values map to. A subclass overrides only what differs
 * and inherits the rest, and a final override in a parent fixes that answer for the whole branch
 * below it. The keyword parsers (derivation set, form, use, processContents) share splitWhitespace
 * and map words to small integers. processAttributes walks an attribute list, expands attribute
 * group references through the SchemaContext and fills a ReferenceMap through putReference, using
 * each group's inProgress flag to stop recursion. An instance only carries a text, a level, an
 * extra value and fixed, nillable and position state that callers set.
 */
package gti.cn.tika.words.internal;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * The constructors set text, level and extra once; fixed, nillable and position start as false,
 * false and 0 and change only through their setters.
 */
public class SchemaUtil {

	// Fields
	private String text;

	/**
	 * The shown methods inspect only its parity, through hasOddLevel; getLevel returns the raw
	 * value.
	 */
	private int level;

	private int extra;

	/**
	 * One of the three conditions isFixedNillable needs, with nillable and an odd level; it stays
	 * false until setFixed(true) is called.
	 */
	private boolean fixed;

	private boolean nillable;

	/**
	 * No constructor sets it, so it reads 0 until setPosition is called.
	 */
	private int position;
	
    /**
     * Holds the flag values handed out by BaseAtomicType.getDefaultFlags, which reads
     * DEFAULT_FLAGS each time it is called.
     */
    public static final class FacetDefaults {

        public static int DEFAULT_FLAGS = 2;

        public static int NO_FLAGS = 0;
    }

    /**
     * Provides enum-like constants for XML white space normalization values.
     */
    public static final class WhiteSpaceMode {

        /** White space is kept unchanged. */
        public static final int PRESERVE = 1;
        /** Tabs, line feeds and carriage returns are replaced by spaces. */
        public static final int REPLACE = 2;
        /** White space is replaced and then collapsed. */
        public static final int COLLAPSE = 3;
        /** All the three modes of white space normalization. */
        private static final int[] VALUES = {PRESERVE, REPLACE, COLLAPSE};

        /**
         * Returns a fresh copy on every call, so a caller writing into the array cannot change
         * what later callers see; the order is PRESERVE, REPLACE, COLLAPSE, that is {1, 2, 3}.
         */
        public static int[] getValues() {
            return VALUES.clone();
        }
    }

    /**
     * Root of the type hierarchy below: its answers (the AnyAtomicType code, index 12,
     * Object.class) reach any subclass whose chain overrides none of the three methods, so
     * FloatType keeps index 12 and AnyAtomicType keeps Object.class.
     */
    public static class BaseAtomicType extends SchemaType {

        public BaseAtomicType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.AnyAtomicType;
        }

        @Override
        public int getPrimitiveIndex() {
            return 12;
        }

        @Override
        public Class getValueClass() {
            return Object.class;
        }
        /**
         * Created once when the class is initialized; getInstance returns this same object on
         * every call and never builds a new one.
         */
        private static BaseAtomicType INSTANCE = new BaseAtomicType();

        public static BaseAtomicType getInstance() {
            return INSTANCE;
        }

        // true when any of the twelve lowest facet bits is set
        public final boolean hasAnyFacet(FacetHolder facets) {
            // The mask 0xfff keeps the twelve lowest bits, so flags 0x1000 give false while 0x1001
            // or 0x0004 give true; higher bits never count.
            return (0xfff & facets.getFacetFlags()) != 0;
        }

        /**
         * Reads FacetDefaults.DEFAULT_FLAGS when called, so it returns 2 unless that static field
         * has been reassigned.
         */
        public static int getDefaultFlags() {
            return FacetDefaults.DEFAULT_FLAGS;
        }
    }

    /**
     * Head of the string branch; Base64BinaryType overrides only the variety code and so keeps the
     * index 0 and String.class defined here.
     */
    public static class StringType extends BaseAtomicType {

        public StringType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.String;
        }

        @Override
        public int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public Class getValueClass() {
            return String.class;
        }
    }

    public static class NormalizedStringType extends StringType {

        public NormalizedStringType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.NormalizedString;
        }

        @Override
        public int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public Class getValueClass() {
            return String.class;
        }
    }

    public static class TokenType extends NormalizedStringType {

        public TokenType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Token;
        }

        @Override
        public int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public Class getValueClass() {
            return String.class;
        }
    }

    public static final class LanguageType extends TokenType {

        public LanguageType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Language;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public final Class getValueClass() {
            return String.class;
        }
    }

    /**
     * Reports index 6 where its TokenType parent reports 0, and shares the Item variety code with
     * StringListItemType, IdRefsType and EntitiesType.
     */
    public static class ListItemType extends TokenType {

        public ListItemType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Item;
        }

        @Override
        public int getPrimitiveIndex() {
            return 6;
        }

        @Override
        public Class getValueClass() {
            return String.class;
        }
    }

    /**
     * Same variety code as its parent but index 7 and a String[] value class, so getJavaClassOf
     * gives an array class for it.
     */
    public static final class StringListItemType extends ListItemType {

        public StringListItemType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Item;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 7;
        }

        @Override
        public final Class getValueClass() {
            return String[].class;
        }
    }

    /**
     * Parent of the NCName, ID, IDREF, IDREFS, ENTITY, ENTITIES and QName types; each of those is
     * final and overrides all three methods, so none of NameType's own answers reach them.
     */
    public static class NameType extends TokenType {

        public NameType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Name;
        }

        @Override
        public int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public Class getValueClass() {
            return String.class;
        }
    }

    public static final class NCNameType extends NameType {

        public NCNameType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.NCName;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 11;
        }

        @Override
        public final Class getValueClass() {
            return String.class;
        }
    }

    public static final class IdType extends NameType {

        public IdType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Id;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 1;
        }

        @Override
        public final Class getValueClass() {
            return String.class;
        }
    }

    public static final class IdRefType extends NameType {

        public IdRefType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Idref;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 2;
        }

        @Override
        public final Class getValueClass() {
            return String.class;
        }
    }

    /**
     * Like StringListItemType, it reports the Item variety code and String[] as its value class,
     * here with index 3.
     */
    public static final class IdRefsType extends NameType {

        public IdRefsType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Item;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 3;
        }

        @Override
        public final Class getValueClass() {
            return String[].class;
        }
    }

    public static final class EntityType extends NameType {

        public EntityType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Entity;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 4;
        }

        @Override
        public final Class getValueClass() {
            return String.class;
        }
    }

    public static final class EntitiesType extends NameType {

        public EntitiesType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Item;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 5;
        }

        @Override
        public final Class getValueClass() {
            return String.class;
        }
    }

    /**
     * Derives directly from BaseAtomicType rather than from StringType, so it overrides all three
     * methods itself.
     */
    public static final class NotationType extends BaseAtomicType {

        public NotationType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Notation;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 8;
        }

        @Override
        public final Class getValueClass() {
            return String.class;
        }
    }

    /**
     * getPrimitiveIndex is final here, so IntegerType and every type below it report 12 and cannot
     * override it.
     */
    public static class DecimalType extends BaseAtomicType {

        public DecimalType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Decimal;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 12;
        }

        @Override
        public Class getValueClass() {
            return BigDecimal.class;
        }
    }

    /**
     * Maps to long; subclasses narrow the value class step by step, for example LongType long,
     * IntType int, ShortType short and ByteType byte.
     */
    public static class IntegerType extends DecimalType {

        public IntegerType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Integer;
        }

        @Override
        public Class getValueClass() {
            return long.class;
        }
    }

    public static class LongType extends IntegerType {

        public LongType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Long;
        }

        @Override
        public Class getValueClass() {
            return long.class;
        }
    }

    public static class IntType extends LongType {

        public IntType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Int;
        }

        @Override
        public Class getValueClass() {
            return int.class;
        }
    }

    public static class ShortType extends IntType {

        public ShortType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Short;
        }

        @Override
        public Class getValueClass() {
            return short.class;
        }
    }

    public static final class ByteType extends ShortType {

        public ByteType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Byte;
        }

        @Override
        public final Class getValueClass() {
            return byte.class;
        }
    }

    /**
     * Narrows to int, while UnsignedLongType below it widens back to long before UnsignedInt,
     * UnsignedShort and UnsignedByte narrow again to int, short and byte.
     */
    public static class NonNegativeIntegerType extends IntegerType {

        public NonNegativeIntegerType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.NonNegativeInteger;
        }

        @Override
        public Class getValueClass() {
            return int.class;
        }
    }

    public static final class PositiveIntegerType extends NonNegativeIntegerType {

        public PositiveIntegerType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.PositiveInteger;
        }

        @Override
        public final Class getValueClass() {
            return int.class;
        }
    }

    public static class UnsignedLongType extends NonNegativeIntegerType {

        public UnsignedLongType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.UnsignedLong;
        }

        @Override
        public Class getValueClass() {
            return long.class;
        }
    }

    public static class UnsignedIntType extends UnsignedLongType {

        public UnsignedIntType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.UnsignedInt;
        }

        @Override
        public Class getValueClass() {
            return int.class;
        }
    }

    public static class UnsignedShortType extends UnsignedIntType {

        public UnsignedShortType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.UnsignedShort;
        }

        @Override
        public Class getValueClass() {
            return short.class;
        }
    }

    public static final class UnsignedByteType extends UnsignedShortType {

        public UnsignedByteType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.UnsignedByte;
        }

        @Override
        public final Class getValueClass() {
            return byte.class;
        }
    }

    /**
     * Overrides nothing, so it answers exactly as IntegerType: the Integer variety code, index 12
     * and long.class.
     */
    public static class NonPositiveIntegerType extends IntegerType {

        public NonPositiveIntegerType() {
        }
    }

    /**
     * Also inherits everything, through NonPositiveIntegerType, from IntegerType.
     */
    public static final class NegativeIntegerType extends NonPositiveIntegerType {

        public NegativeIntegerType() {
        }
    }

    /**
     * Index 12 comes from BaseAtomicType because only the code and value class are overridden.
     */
    public static final class FloatType extends BaseAtomicType {

        public FloatType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Float;
        }

        @Override
        public final Class getValueClass() {
            return float.class;
        }
    }

    public static final class DoubleType extends BaseAtomicType {

        public DoubleType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Double;
        }

        @Override
        public final Class getValueClass() {
            return double.class;
        }
    }

    /**
     * Only the variety code differs from StringType; index 0 and String.class are inherited.
     */
    public static final class Base64BinaryType extends StringType {

        public Base64BinaryType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Base64Binary;
        }
    }

    public static final class BooleanType extends BaseAtomicType {

        public BooleanType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Boolean;
        }

        @Override
        public final Class getValueClass() {
            return boolean.class;
        }
    }

    /**
     * The only string-branch type whose value class is java.net.URI rather than String.
     */
    public static final class AnyUriType extends StringType {

        public AnyUriType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.AnyUri;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public final Class getValueClass() {
            return URI.class;
        }
    }

    /**
     * getPrimitiveIndex is final here, so DayTimeDurationType and YearMonthDurationType both
     * report 0.
     */
    public static class DurationType extends BaseAtomicType {

        public DurationType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.Duration;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public Class getValueClass() {
            return Duration.class;
        }
    }

    public static final class DateTimeType extends BaseAtomicType {

        public DateTimeType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.DateTime;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public final Class getValueClass() {
            return Date.class;
        }
    }

    public static final class DateType extends BaseAtomicType {

        public DateType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Date;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public final Class getValueClass() {
            return Date.class;
        }
    }

    public static final class TimeType extends BaseAtomicType {

        public TimeType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.Time;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 0;
        }

        @Override
        public final Class getValueClass() {
            return Date.class;
        }
    }

    public static final class HexBinaryType extends BaseAtomicType {

        public HexBinaryType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.HexBinary;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 12;
        }

        @Override
        public final Class getValueClass() {
            return byte[].class;
        }
    }

    public static final class QNameType extends NameType {

        public QNameType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.QName;
        }

        @Override
        public final int getPrimitiveIndex() {
            return 10;
        }

        @Override
        public final Class getValueClass() {
            return QName.class;
        }
    }

    /**
     * Unlike DateTimeType, DateType and TimeType, which report 0, the four g-types below and this
     * one inherit index 12 from BaseAtomicType.
     */
    public static final class GYearMonthType extends BaseAtomicType {

        public GYearMonthType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.GYearMonth;
        }

        @Override
        public final Class getValueClass() {
            return Date.class;
        }
    }

    public static final class GMonthDayType extends BaseAtomicType {

        public GMonthDayType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.GMonthDay;
        }

        @Override
        public final Class getValueClass() {
            return Date.class;
        }
    }

    public static final class GYearType extends BaseAtomicType {

        public GYearType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.GYear;
        }

        @Override
        public final Class getValueClass() {
            return Date.class;
        }
    }

    public static final class GMonthType extends BaseAtomicType {

        public GMonthType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.GMonth;
        }

        @Override
        public final Class getValueClass() {
            return Date.class;
        }
    }

    public static final class GDayType extends BaseAtomicType {

        public GDayType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.GDay;
        }

        @Override
        public final Class getValueClass() {
            return Date.class;
        }
    }

    /**
     * Reports the same variety code as BaseAtomicType and inherits its index 12 and Object.class.
     */
    public static class AnyAtomicType extends BaseAtomicType {

        public AnyAtomicType() {
        }

        @Override
        public int getVarietyCode() {
            return XdmItemType.AnyAtomicType;
        }
    }

    /**
     * Only its variety code differs from AnyAtomicType.
     */
    public static final class UntypedAtomicType extends AnyAtomicType {

        public UntypedAtomicType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.UntypedAtomic;
        }
    }

    public static final class DayTimeDurationType extends DurationType {

        public DayTimeDurationType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.DayTimeDuration;
        }

        @Override
        public final Class getValueClass() {
            return Duration.class;
        }
    }

    public static final class YearMonthDurationType extends DurationType {

        public YearMonthDurationType() {
        }

        @Override
        public final int getVarietyCode() {
            return XdmItemType.YearMonthDuration;
        }

        @Override
        public final Class getValueClass() {
            return Duration.class;
        }
    }

    /**
     * Delegates with extra set to 0, so getExtra returns 0 for objects built this way.
     */
    public SchemaUtil(String text, int level) {
		this(text, level, 0);
	}

    public SchemaUtil(String text, int level, int extra) {
        this.level = level;
        this.text = text;
        this.extra = extra;
    }

	public String getText() {
		return text;
	}

	/**
	 * Uses % 2 != 0 rather than == 1 so negative odd levels count: -3 % 2 is -1 in Java, which is
	 * non-zero and gives true, while level 4 gives false.
	 */
	public boolean hasOddLevel() {
		return (level % 2 != 0);
	}

	public int getLevel() {
		return level;
	}
	
	public int getExtra() {
		return extra;
	}

	/**
	 * @return Returns the fixed.
	 */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * @param fixed The fixed to set.
	 */
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * @return Returns the nillable.
	 */
	public boolean isNillable() {
		return nillable;
	}

	/**
	 * @param nillable The nillable to set.
	 */
	public void setNillable(boolean nillable) {
		this.nillable = nillable;
	}

	/**
	 * True only when all three hold; for example level 3 after setFixed(true) and
	 * setNillable(true) gives true, while level 2 gives false whatever the flags.
	 */
	public boolean isFixedNillable() {
		return hasOddLevel() && fixed && nillable;
	}

	/**
     * Returns the position.
     * 
     * @return position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets the position.
     * 
     * @param position the position to set
     */
    public void setPosition(int position) {
        this.position = position;
    }
    
    /**
     * Adds the attributes of the current element to the sink.
     * 
     * @param reader
     * @param sink
     */
    static void addAttributes(XMLStreamReader reader, AttributeSink sink) {
    	// Walks indices 0 to getAttributeCount() - 1 in order, giving the sink each local name and
    	// value. Prefixes and namespaces are not passed, so attributes with the same local name in
    	// different namespaces reach the sink under one name. StAX allows getAttributeCount only
    	// on START_ELEMENT or ATTRIBUTE events, so the reader must be on an element start.
    	int iterator = 0;
    	while (iterator < reader.getAttributeCount()) {
    		sink.add(reader.getAttributeLocalName(iterator) , reader
					.getAttributeValue(iterator));
			iterator++;
		}
    }
    
    /**
     * Parses a white-space separated derivation set into its flag bits.
     * 
     * @param value is the input string.
     * @return the combined flags, 255 when "#all" is mixed with other
     *         values, or 256 when a value is rejected.
     */
    public static int parseDerivationSet(String value) {

        // The whole parse sits inside try, so an IllegalArgumentException from addDerivationFlag
        // or a NullPointerException for a null value becomes the 256 result; "extension extension"
        // sets 2, then meets 2 again, throws and returns 256.
        try {
            String references = "";
            int memberValue = 0;
            // Runs before splitting: a value that is "#all" alone after trimming goes on to the
            // loop and yields 255 there, while "#all extension" returns 255 here without looking
            // at the other words.
            if (value.indexOf("#all") != -1 && !"#all".equals(value.trim())) {
                return 255;
            }
            // An empty or whitespace-only value gives an empty array, the loop does nothing and 0
            // is returned.
            String[] properties = splitWhitespace(value);
            for (int x = 0; x < properties.length; x++) {
                if ("".equals(properties[x])) {
                    memberValue = addDerivationFlag(memberValue, 0, 0);
                } else if ("#all".equals(properties[x])) {
                    memberValue = addDerivationFlag(memberValue, 255, 255);
                } else if ("substitution".equals(properties[x])) {
                    // Each keyword owns one bit: substitution 1, extension 2, restriction 4, list
                    // 8, union 16, so "restriction list" yields 4 | 8 = 12; the allowed mask 255
                    // admits all of them.
                    memberValue = addDerivationFlag(memberValue, 1, 255);
                } else if ("extension".equals(properties[x])) {
                    memberValue = addDerivationFlag(memberValue, 2, 255);
                } else if ("restriction".equals(properties[x])) {
                    memberValue = addDerivationFlag(memberValue, 4, 255);
                } else if ("list".equals(properties[x])) {
                    memberValue = addDerivationFlag(memberValue, 8, 255);
                } else if ("union".equals(properties[x])) {
                    memberValue = addDerivationFlag(memberValue, 16, 255);
                } else {
                    // Unknown value.
                    references += properties[x] + " ";
                }
            }

            return memberValue;
        } catch (Exception e) {
            return 256;
        }
    }

    /**
     * Adds a derivation flag.
     * 
     * @param destination
     * @param flag
     * @param allowedFlags
     * @return
     */
    private static int addDerivationFlag(int destination, int flag,
            int allowedFlags) {
        // A flag sharing no bit with allowedFlags is rejected; since 0 & anything is 0, a zero
        // flag always throws here.
        if ((allowedFlags & flag) == 0) {
            throw new IllegalArgumentException(flag
                    + " is not allowed in this attribute.");
        }
        // A flag overlapping bits already collected is rejected, so a second "union" finds 16 set
        // and throws, which parseDerivationSet turns into 256.
        if ((destination & flag) != 0) {
            throw new IllegalArgumentException(flag
                    + " is already specified in this attribute.");
        }
        // Otherwise the flag is ORed in: destination 2 with flag 4 gives 6.
        return (destination | flag);
    }

    /**
     * Transforms the string into the form value.
     * 
     * @param toString
     * @return
     */
    public static int parseForm(String toString) {
        int values = 0;
        // Trimmed and lower-cased first, so " Qualified " matches and gives 1; any other word,
        // including an empty one, leaves 0, the same code as "none". A null argument throws
        // NullPointerException here.
        toString = toString.toLowerCase().trim();
        if ("none".equals(toString)) {
            values = 0;
        } else if ("qualified".equals(toString)) {
            values = 1;
        } else if ("unqualified".equals(toString)) {
            values = 2;
        }
        return values;
    }

    /**
     * Reads the QName held in the specified attribute.
     * 
     * @param reader
     * @param indexName
     * @return the QName inside the string.
     */
    public static QName readAttributeQName(XMLStreamReader reader, int indexName) {

        // Reads the value, namespace and prefix of the attribute at indexName; a null value would
        // throw at the indexOf call below.
        String attributeValue = reader.getAttributeValue(indexName);
        String namespace = reader.getAttributeNamespace(indexName);
        String prefix = reader.getAttributePrefix(indexName);

        // For "xs:string" the colon is at 2 and the name becomes "string"; without a colon indexOf
        // is -1 and the whole value is the name.
        int indexQName = attributeValue.indexOf(":");
        String name = indexQName >= 0 ? attributeValue.substring(indexQName + 1)
                : attributeValue;

        // Attempt to construct the prefix.
        if ("".equals(prefix) && indexQName > 0) {
            // The prefix is taken from the value only when the attribute's own prefix is empty and
            // the colon is past position 0; ":a" gives the name "a" and leaves the prefix
            // unchanged.
            prefix = attributeValue.substring(0, indexQName);
        }

        // Namespace
        if ("".equals(namespace)) {
            namespace = reader.getNamespaceURI(prefix);
        }
        // The namespace comes from the attribute when it is non-empty; an empty one is replaced by
        // the reader's in-scope binding for the prefix found above.
        return new QName(name, namespace);
    }

    /**
     * Places the item into the specified map. If it's already found then it's
     * not placed into the map.
     * 
     * @param map to be placed into.
     * @param content to place.
     * @param name to place.
     */
    public static void putReference(ReferenceMap map, AttributeSink content, QName name) {

        // The first entry under a name wins: when the name is already present the map is left as
        // it is and content is not stored.
        if (map.containsKey(name)) {
        	map.get(name);
        } else {
            map.put(name, content);
        }
    }

    /**
     * NCName duplicates are not allowed.
     * 
     * @param id
     * @param content
     * @param idMap
     */
    public static void registerId(String id, AttributeSink content, Map<String, AttributeSink> idMap) {

        // Short Circuit for when 'null' being registered.
        if (id == null) {
            // A null id is ignored without registering anything.
            return;
        }

        // Verify the ID
        if (!XmlNames.isNCName(id)) {
            (new String[1])[0] = id + " is not a valid id attribute";
            // Error : not an ncname
            return;
        }

        // The id is already registered.
        if (idMap.containsKey(id)) {
            (new String[1])[0] = "Duplicate id attribute " + id;
            // An id that is not an NCName, or one already present, returns without touching idMap,
            // so the first content registered for an id is the one kept.
            return;
        }

        // Register the id.
        idMap.put(id, content);
    }

    /**
     * Checks to see if the <tt>QName</tt> object is a BuiltInType.
     * @param name that is the name of the type.
     * @return <tt>true</tt> if it's a built in type.
     */
    public static boolean isBuiltInType(QName name) {

        // Check the object.
        if (name == null) {
            // Null is simply not built in, so callers need no null check of their own.
            return false;
        }

        // Get the name of the type.
        String typeName = name.getName();

        // Names are compared case-sensitively and only in two namespaces: the XPath datatypes
        // namespace admits exactly these four names, and any namespace other than it and the XML
        // Schema one gives false.
        if ("http://www.w3.org/2003/11/xpath-datatypes".equals(name.getNamespace())) {
            if ("anyAtomicType".equals(typeName)
                    || "untypedAtomic".equals(typeName)
                    || "dayTimeDuration".equals(typeName)
                    || "yearMonthDuration".equals(typeName)) {
                return true;
            }
            return false;
        } else if (!"http://www.w3.org/2001/XMLSchema".equals(name.getNamespace())) {
            return false;
        }
        // In the XML Schema namespace "int" gives true, while "Int" gives false, and so does
        // "anyAtomicType", which is admitted only in the XPath datatypes namespace.
        if ("anySimpleType".equals(typeName)
                || "duration".equals(typeName)
                || "dateTime".equals(typeName)
                || "time".equals(typeName)
                || "date".equals(typeName)
                || "gYearMonth".equals(typeName)
                || "gYear".equals(typeName)
                || "gMonthDay".equals(typeName)
                || "gDay".equals(typeName)
                || "gMonth".equals(typeName)
                || "boolean".equals(typeName)
                || "base64Binary".equals(typeName)
                || "hexBinary".equals(typeName)
                || "float".equals(typeName)
                || "double".equals(typeName)
                || "anyURI".equals(typeName) || "QName".equals(typeName)
                || "NOTATION".equals(typeName)
                || "string".equals(typeName)
                || "normalizedString".equals(typeName)
                || "token".equals(typeName)
                || "language".equals(typeName)
                || "Name".equals(typeName)
                || "NCName".equals(typeName) || "ID".equals(typeName)
                || "IDREF".equals(typeName)
                || "IDREFS".equals(typeName)
                || "ENTITY".equals(typeName)
                || "ENTITIES".equals(typeName)
                || "NMTOKEN".equals(typeName)
                || "NMTOKENS".equals(typeName)
                || "decimal".equals(typeName)
                || "integer".equals(typeName)
                || "nonPositiveInteger".equals(typeName)
                || "negativeInteger".equals(typeName)
                || "nonNegativeInteger".equals(typeName)
                || "unsignedLong".equals(typeName)
                || "unsignedInt".equals(typeName)
                || "unsignedShort".equals(typeName)
                || "unsignedByte".equals(typeName)
                || "positiveInteger".equals(typeName)
                || "long".equals(typeName)
                || "int".equals(typeName)
                || "short".equals(typeName)
                || "byte".equals(typeName)) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the attribute declarations, attribute group references and
     * wildcards of the list and places the attributes into the reference map.
     *
     * @param refs the map the attributes are placed into.
     * @param context
     * @param attributeList the input of attributes.
     * @param wildcard
     * @param wildcardDecls receives the wildcard found, at index 0.
     * @param attributeGroupDecl the attribute group being processed, if any.
     * @param checkEquality skips attributes equal to the ones already mapped.
     * @return the summed sizes of the resolved items.
     * @throws java.lang.Exception
     */
    public static int processAttributes(ReferenceMap refs, SchemaContext context, AttributeList attributeList, AttributeSink wildcard, WildcardDecl[] wildcardDecls, AttributeGroupDecl attributeGroupDecl, boolean checkEquality) throws Exception {
        // size sums what each resolve call returns; check collects the names of directly listed
        // attribute declarations so that repeats can be detected.
        int size = 0;
        List check = new ArrayList();
        for (AttributeSink item : attributeList) {
            // The instanceof test yields null for other kinds of item, which sends them to the
            // else branch.
            AttributeGroupRef groupRef = (item instanceof AttributeGroupRef) ? (AttributeGroupRef) item : null;
            if (groupRef != null) {

                // A reference to the group being processed uses it directly.
                AttributeGroupDecl toRef;
                // A reference whose name is the same object as the current group's name uses that
                // group directly, with no lookup through the context.
                if (attributeGroupDecl != null && groupRef.getRef() ==  attributeGroupDecl.getName()) {
                    toRef = attributeGroupDecl;
                } else {
                    // To Ref the attribute.
                    toRef = context.findAttributeGroup(groupRef.getRef());
                }

                // Attribute is not found.
                if (toRef == null) {
                    // An unresolved group is skipped in lenient and strict mode alike; isLenient
                    // decides only whether an error text is built.
                    if (!context.isLenient()) {
                        (new String[1])[0] =
                            "Referenced attribute group " + groupRef.getRef()
                            + " was not found : the corresponding schema.";
                    }
                    continue;
                }
                // Recursion Check
                if (toRef.inProgress) {
                    (new String[1])[0] = "Attribute group recursion was found: " + groupRef.getRef();
                    continue;
                }

                // inProgress is raised before resolve and cleared in finally, so a group reached
                // again while it is still resolving is skipped by the check above instead of
                // recursing, and an exception from resolve does not leave the flag set.
                try {
                    toRef.inProgress = true;
                    size += toRef.resolve(context);
                }
                finally {
                    toRef.inProgress = false;
                }
               
                // The group's anyAttribute is recorded only when no wildcard argument was passed;
                // with a non-null wildcard, wildcardDecls[0] is set only by direct wildcard items
                // further down.
                if (toRef.getAnyAttribute() != null) {
                    if (wildcard == null) {
                    	wildcardDecls[0] = toRef.getAnyAttribute();
                    }
                }

                // Add the attributes in
                for (AttributeSink content : toRef.getAttributeList().getItems()) {
                    // The cast expects every item of a referenced group's list to be an
                    // AttributeDecl; any other kind would throw ClassCastException.
                    final AttributeDecl decl = (AttributeDecl) content;
                    // Put the reference into the map if it has one
                    if (decl.getRef() != null && decl.getRef() != QName.NO_NAME
                            && (!checkEquality || !sameAttribute(decl, (AttributeDecl) refs.get(decl.getRef())))) {
                        // Declarations carrying a ref are keyed by that ref. With checkEquality
                        // false every such declaration ends here; with it true, one equal to the
                        // entry already under its ref falls through and is tested against the
                        // entry under its own name.
                        putReference(refs, decl, decl.getRef());
                        continue;
                    }

                    // Compare to the global attributes.
                    if (checkEquality && sameAttribute(decl, (AttributeDecl) refs.get(decl.getName()))) {
                        // With checkEquality true, a declaration equal to the entry already stored
                        // under its name is dropped; otherwise putReference adds it, keeping any
                        // entry that is already there.
                        continue;
                    } else {
                        putReference(refs, decl, decl.getName());
                    }
                }
            } else {

                // If it's an attribute then add it
                AttributeDecl attribute = (item instanceof AttributeDecl) ? (AttributeDecl) item : null;
                if (attribute != null) {
                    // Resolve and add the value in memory

                    size += attribute.resolve(context);

                    // check is searched linearly; a second attribute with the same name is
                    // detected here but is still resolved, recorded and mapped below like the
                    // first.
                    if (check.contains(attribute.getName())) {
                        (new String[1])[0] =
                            MessageFormatter.format(
                            "Duplicate attributes was found for '{0}'",
                            attribute.getName());
                    }
                    // Add it
                    check.add(attribute.getName());

                    // Put the reference into the map if it has one
                    if (attribute.getRef() != null && attribute.getRef() != QName.NO_NAME
                            && (!checkEquality || !sameAttribute(attribute, (AttributeDecl) refs.get(attribute.getRef())))) {
                        // Keyed by ref under the same rules as members of a referenced group
                        // above.
                        putReference(refs, attribute, attribute.getRef());
                        continue;
                    }

                    // Compare to the global attributes.
                    if (checkEquality && sameAttribute(attribute, (AttributeDecl) refs.get(attribute.getName()))) {
                        continue;
                    } else {
                        putReference(refs, attribute, attribute.getName());
                    }
                } else {
                    // Otherwise the item is the wildcard
                    if (wildcard != null) {
                        // An item that is neither a group reference nor a declaration is taken as
                        // the wildcard, but only when a wildcard argument was passed; each such
                        // item overwrites index 0, so the last one wins.
                        wildcardDecls[0] = (WildcardDecl) item;
                        wildcard.resolve(context);
                    }
                }
            }
        }
        return size;
    }

    /**
     * Compares the two attributes.
     * 
     * @param attribute
     * @param attribute0
     * @return
     */
    private static boolean sameAttribute(AttributeDecl attribute, AttributeDecl attribute0) {
        // A null on either side counts as different, so a name not yet in refs makes the callers
        // above store the new declaration.
        if (attribute == null || attribute0 == null) {
            return false;
        }

        // Use, form and flags are compared by value; value type and id are compared with equals
        // called on the first argument's values, so those must be non-null.
        return (attribute.getUse() == attribute0.getUse() 
         && attribute.getForm() == attribute0.getForm()
         && attribute.getFlags() == attribute0.getFlags()
         && attribute.getValueType().equals(attribute0.getValueType())
         && attribute.id.equals(attribute0.id));
    }

    /**
     * Resolves the attribute's use. Takes a <tt>String</tt> and returns the
     * correspoding value.
     * 
     * @param toString is the input as a String.
     * @return the correct bit value that represents the attribute.
     */
    public static int parseUse(String toString) {
        int values = 0;

        // Trimmed and upper-cased, so " required" gives 3; the codes are NONE 0, OPTIONAL 1,
        // PROHIBITED 2, REQUIRED 3, and any other word falls back to 0.
        toString = toString.trim().toUpperCase();
        if ("NONE".equals(toString)) {
            values = 0;
        } else if ("OPTIONAL".equals(toString)) {
            values = 1;
        } else if ("REQUIRED".equals(toString)) {
            values = 3;
        } else if ("PROHIBITED".equals(toString)) {
            values = 2;
        }
        return values;

    }

    /**
     * Resolves the Java class.
     * 
     * @param decl
     * @return
     */
    public static Class getJavaClassOf(SchemaType decl) {
        // A missing type maps to String; otherwise the type's own value class is used, for example
        // short.class for ShortType or long.class for NonPositiveIntegerType through inheritance.
        if (decl == null) {
            return String.class;
        }
        return decl.getValueClass();

    }

    /**
     * Resolves the attribute's processContents. Takes a <tt>String</tt> and
     * returns the correspoding value.
     * 
     * @param toString is the input as a String.
     * @return the correct bit value that represents the attribute.
     */
    public static int parseProcessContents(String toString) {
        int values = 0;

        // Same trim and upper-case scheme as parseUse: SKIP 1, LAX 2, STRICT 3, and NONE or any
        // unknown word 0.
        toString = toString.trim().toUpperCase();
        if ("NONE".equals(toString)) {
            values = 0;
        } else if ("SKIP".equals(toString)) {
            values = 1;
        } else if ("LAX".equals(toString)) {
            values = 2;
        } else if ("STRICT".equals(toString)) {
            values = 3;
        }
        return values;
    }

    /**
     * Checks to see that the specified <tt>String</tt> is not a keyword.
     * 
     * @param toTest is the String to test against.
     * @return <tt>true</tt> if the string is not a keyword.
     */
    public static boolean isNotKeyword(String toTest) {
        // Only a leading "##" marks a keyword: "##any" gives false, while "#all" or "any##" give
        // true; a null argument throws NullPointerException.
        if (toTest.startsWith("##")) {
            return false;
        }
        return true;
    }

    /**
     * This method splits a string into a list of "words" separated by any of
     * the xml white-space characters (#x20 - ' ', #x9 - tab, #xA - \n and
     * #xD - \r).
     *
     * <p>An empty array is returned if the input string is null or empty.</p>
     */
    public static String[] splitWhitespace(String attribValue) {
        // Null and empty input
        if (attribValue == null || "".equals(attribValue)) {
            // Returns a new empty array rather than null, so callers can loop over the result
            // directly.
            return new String[0];
        }

        java.util.ArrayList splitableList = null;

        // Starting in the whitespace state lets the first non-white character open a word;
        // currentOffset holds the start of the word being read.
        boolean foundWhitespace = true;
        int currentOffset = 0;
        // Collect each word that ends at a white-space character
        for (int i = 0; i < attribValue.length(); i++) {
            char c = attribValue.charAt(i);

            // c is whitespace
            switch (c) {
                case '\n':
                case '\r':
                case '\t':
                case ' ':
                    if (!foundWhitespace) {
                        // Add the value
                        if (splitableList == null) {
                            splitableList = new java.util.ArrayList();
                        }
                        // The end index simplifies to i, so the word runs from its start up to the
                        // white-space character; a run of several white-space characters adds
                        // nothing, because foundWhitespace is already true after the first.
                        splitableList.add(attribValue.substring(currentOffset, currentOffset + i - currentOffset));
                    }
                    foundWhitespace = true;
                    break;
                default:
                    // A non-white character after white space starts a new word at i; inside a
                    // word nothing is recorded.
                    if (foundWhitespace) {
                        // No longer in whitespace
                        foundWhitespace = false;
                        // Set the offset
                        currentOffset = i;
                    }
            }
        }

        // If no whitespace, return the value
        if (foundWhitespace == false && currentOffset == 0) {
            // A value whose only word starts at 0 and runs to the end, such as "abc", has no white
            // space at all, so it is returned whole; " x" instead has offset 1 and reaches the
            // next step.
            return new String[]{attribValue};
        }

        // A last word that runs to the end of the string has no white space after it to close it,
        // so it is added here; "a b" closes "a" in the loop and adds "b" here.
        if (foundWhitespace == false) {
            if (currentOffset < attribValue.length()) {
                // Add the last value
                if (splitableList == null) {
                    splitableList = new java.util.ArrayList();
                }
                splitableList.add(currentOffset == 0 ? attribValue : attribValue.substring(currentOffset));
            }
        }

        // Only white space was found
        if (splitableList == null) {
            // The list is created only when a word is found, so still null here means the input
            // held only white space.
            return new String[0];
        }

        // Convert this list to an array
        String[] strValues = (String[]) splitableList.toArray(new String[splitableList.size()]);
        // For "  a b " the trace closes "a" at index 3 and "b" at index 5, giving {"a", "b"}.
        return strValues;

    }

    /**
     * Reads the QName held in the string, resolving its prefix.
     * @param reader
     * @param attributeValue
     * @return
     */
    public static QName readQName(XMLStreamReader reader, String attributeValue) {

        // First attempt to determine anything wrong with the QName.
        if (!isValidQNameParts(attributeValue)) {
            // Invalid text yields the QName.NO_NAME value rather than null, so callers compare
            // against that value.
            return QName.NO_NAME;
        }

        // "xs:int" splits into {"xs", "int"}, and the prefix "xs" is looked up in the reader's
        // in-scope bindings.
        String[] values = attributeValue.split(":");
        String namespace;
        String name;

        // Case 1: It has a prefix.
        if (values.length == 2) {
            namespace = reader.getNamespaceURI(values[0]);
            if (namespace == null) {
                // A prefix with no binding on the reader also yields NO_NAME instead of a QName
                // without a namespace.
                return QName.NO_NAME;
            }
            name = values[1];

            // Case 2: No prefix associated with it.
        } else {
            namespace = reader.getNamespaceURI("");
            // An unprefixed name takes whatever the reader reports as the default namespace
            // binding.
            name = values[0];
        }

        QName qname = new QName(name, namespace);
        return qname;
    }

    /**
     * Determines if it's valid for a QName.
     *
     * @param attributeValue
     * @return
     */
    private static boolean isValidQNameParts(String attributeValue) {

        // Every part must be an NCName
        String[] values = attributeValue.split(":");
        // Every colon-separated part must pass the NCName test, so one bad part makes the whole
        // value invalid.
        for (String value : values) {
            if (!XmlNames.isNCName(value)) {
                return false;
            }
        }
        return true;
    }

}
