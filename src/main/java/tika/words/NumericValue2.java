package tika.words;

import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

/** 2D数值
*/
final class NumericValue2 implements Cloneable
{
	//#region 构造函数
	
	/** 构造函数
	 @param value 数值
	*/
	NumericValue2(double value)
	{
		this.value = NumberParser.format(value);
	}
	
	/** 构造函数
	 @param value 数值文本，为空时取"0"
	*/
	NumericValue2(String value)
	{
		// Blank text is stored as "0" so evaluate always has text to parse.
		if (!StringUtil.hasText(value))
		{
			this.value = "0";
		}
		else
		{
			this.value = value;
		}
	}
	
	//#endregion
	
	
	//#region 方法\函数
	
	/** 创建当前对象的副本。
	 @return 此复制的实例
	*/
	final NumericValue2 copy()
	{
		// The only field is a String, so a shallow clone copies everything.
		return (NumericValue2)this.memberwiseClone();
	}
	
	/** 按给定的解析器的函数返回数值
	*/
	final double evaluate(SizeParser parser)
	{
		// Tries a plain number, then a length with units, then an expression through the parser.
		// Each later step runs only when the previous one gives NaN.
		double d = NumberParser.parse(value);
		if (!Double.isNaN(d))
		{
			return d;
		}
		d = XmlReader.parseLength(value, null);
		if (!Double.isNaN(d))
		{
			return d;
		}
		return NodeUtils.evaluate(value, parser);
	}
	
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	//#endregion
	
	
	//#region 属性
	
	/** 原始的字符串值。
	*/
	final String getValue()
	{
		return value;
	}
	private String value;
	
	//#endregion
}
