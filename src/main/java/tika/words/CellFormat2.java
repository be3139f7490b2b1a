/*
 * Holds a number format code in two forms, the text as given and a normalized form, plus a linked
 * flag that starts as true. setFormatCode stores the raw text and passes it through
 * normalizeFormat for the working code. normalizeFormat and isGeneralFormat are static so other
 * chart classes can reuse them. equals and hashCode cover all three fields.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

final class CellFormat2 implements Cloneable
{
	private String formatCode;
	/**
	 * Input that StringUtil.isNonEmpty rejects is returned unchanged. The four names for the
	 * general format become "general", ignoring case. Traced example: "[Red][$€-407]#,##0_)" loses
	 * "[Red]", then the locale tag keeps only its symbol, giving "€#,##0_)", then the "_)" spacing
	 * pair goes, giving "€#,##0".
	 */
	static String normalizeFormat(String formatCode)
	{
		if (!StringUtil.isNonEmpty(formatCode))
		{
			return formatCode;
		}
		if (StringUtil.equalsIgnoreCase(formatCode, "general") || StringUtil.equalsIgnoreCase(formatCode, "standard") || StringUtil.equalsIgnoreCase(formatCode, "estandar") || StringUtil.equalsIgnoreCase(formatCode, "standaard"))
		{
			return "general";
		}
		// drop colour, locale, fill and spacing codes
		String s = RegexPattern.replaceAll(formatCode, "\\[([Bb]lack|[Ww]hite|[Rr]ed|[Gg]reen|[Bb]lue|[Yy]ellow|[Mm]agenta|[Cc]yan)\\]", "");
		s = RegexPattern.replaceAll(s, "\\[([Cc]olor\\s*\\d+)\\]", "");
		s = RegexPattern.replaceAll(s, "\\[(\\#\\d+)\\]", "");
		s = RegexPattern.replaceAll(s, "\\[\\$(\\S{1})-\\d+\\]", "$1");
		// Each "?" becomes "#", and "*" drops together with the fill character that follows it.
		s = s.replace("?", "#");
		s = RegexPattern.replaceAll(s, "\\*.", "");
		// This check runs before the "_" pairs are removed, so "@" becomes empty but "@_)" ends as
		// "@".
		if ("@".equals(s))
		{
			s = "";
		}
		s = RegexPattern.replaceAll(s, "_.", "");
		return s;
	}
	static boolean isGeneralFormat(String fmt)
	{
		// normalizeFormat writes "general" in lower case, but the comparison here also accepts
		// other casings.
		return !StringUtil.isNonEmpty(fmt) || StringUtil.equalsIgnoreCase(fmt, "general");
	}
	/**
	 Get a deep copy of this node.
	
	 @return Copied copy of this node.
	*/
	final CellFormat2 copy()
	{
		// Object.clone makes a shallow copy, which suffices because the fields are strings and a
		// boolean.
		CellFormat2 result = (CellFormat2)memberwiseClone();
		return result;
	}
	/**
	 Gets the number format code.
	*/
	final String getFormatCode()
	{
		return formatCode;
	}
	/**
	 Sets the number format code.
	
	 @param value New value of property.
	*/
	final void setFormatCode(String value)
	{
		// The raw text is kept so getRawFormatCode can return the code exactly as it was given.
		rawFormatCode = value;
		formatCode = normalizeFormat(value);
	}
	final boolean isLinked()
	{
		return linked;
	}
	final void setLinked(boolean value)
	{
		linked = value;
	}
	private boolean linked = true;
	final String getRawFormatCode()
	{
		return rawFormatCode;
	}
	private String rawFormatCode;
	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!CollectionUtil.sameClass(this, obj))
		{
			return false;
		}
		CellFormat2 other = (CellFormat2)obj;
		CellFormat2 self = this;
		// Two cells are equal when formatCode, rawFormatCode and linked all match, checked in that
		// order.
		if (!CollectionUtil.equalsNullable(formatCode, other.formatCode))
		{
			CellFormat2 tempVar = this;
			if (formatCode == null)
			{
				return false;
			}
			CellFormat2 tempVar2 = this;
			CellFormat2 tempVar3 = other;
			if (!formatCode.equals(other.formatCode))
			{
				return false;
			}
		}
		if (!CollectionUtil.equalsNullable(rawFormatCode, other.rawFormatCode))
		{
			CellFormat2 tempVar4 = this;
			if (rawFormatCode == null)
			{
				return false;
			}
			CellFormat2 tempVar5 = this;
			CellFormat2 tempVar6 = other;
			if (!rawFormatCode.equals(other.rawFormatCode))
			{
				return false;
			}
		}
		CellFormat2 tempVar7 = this;
		CellFormat2 tempVar8 = other;
		if (linked != other.linked)
		{
			return false;
		}
		return true;
	}
	@Override
	public final int hashCode()
	{
		CellFormat2 self = this;
		// The hash XORs the hashes of each non-null code with the hash of the flag, so a null code
		// adds nothing.
		int hashCode = 0;
		CellFormat2 tempVar = this;
		if (formatCode != null)
		{
			CellFormat2 tempVar2 = this;
			hashCode = hashCode ^ formatCode.hashCode();
		}
		CellFormat2 tempVar3 = this;
		if (rawFormatCode != null)
		{
			CellFormat2 tempVar4 = this;
			hashCode ^= rawFormatCode.hashCode();
		}
		CellFormat2 tempVar5 = this;
		hashCode = hashCode ^ BoolHash.hashBoolean(linked);
		return hashCode;
	}
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so this is not expected, and it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
