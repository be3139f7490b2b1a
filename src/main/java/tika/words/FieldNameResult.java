/*
 * Holds a result value whose only state is a name string, and each numeric or date operation
 * parses that name again on every call. A name that does not parse gives null or false rather than
 * an exception.
 */
package tika.words;

import gti.cn.tika.words.ref.RefDouble;

/**
 * 以名称保存的域结果值, 可按数字或日期格式解析.
 */
class FieldNameResult extends ResultValue
{
    /**
     * 初始化域名对象
     */
    FieldNameResult(String name)
    {
        this.name = name;
    }

    /**
     * 将名称解析为数字后对结果进行格式化, 无法解析时返回 null.
     */
    @Override
    final SourceOptions formatResult(Text2 value, boolean preserveFormatting, boolean keepInlineContent, IFieldResultFormatter formatter)
    {
        FormattedNumber fmt;
        if ((fmt = FormattedNumber.parse(name)) != null)
            return fmt.format(value, preserveFormatting, keepInlineContent, formatter);
        else
            return null;
    }

    @Override
    final String formatText(String text, int width, IFieldResultFormatter formatter)
    {
        // Parses the name with DateFieldFormat and formats through it, or returns null when
        // parsing fails.
        DateFieldFormat fmt;
        if ((fmt = DateFieldFormat.parse(name)) != null)
            return fmt.format(text, width, formatter);
        else
            return null;
    }

    /**
     * 尝试将名称解析为数字.
     */
    @Override
    final boolean tryGetNumber(RefDouble value)
    {
        FormattedNumber number;
        if ((number = FormattedNumber.parse(name)) != null)
        {
            value.set(number.asDouble());
            return true;
        }
        else
        {
            // On failure the out-value is still overwritten with 0.0, so a value the caller put
            // there beforehand does not survive.
            value.set(0.0);
            return false;
        }
    }

    @Override
    final String asString()
    {
        return name;
    }

    @Override
    final int getType()
    {
        return 6;
    }

    /**
     * Set once by the constructor, and also the text that asString returns.
     */
    private String name;
}
