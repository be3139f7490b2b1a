/*
 * Builds number format pattern strings from numeric settings. buildDecimalPattern produces the
 * integer and fraction digit placeholders, and buildScientificPattern appends an exponent section
 * to that result. buildConditionalFormat looks up formats by style name in an OdfStyleRegistry and
 * joins them into semicolon-separated sections for positive, negative and zero values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

final class NumberFormatBuilder {
    // 建立一个十进制的数字格式
    // 根据精度、小数位数和分组标记
    static String buildDecimalPattern(int precision, int decimalPlaces, boolean grouping) {
        StringBuilder pattern = new StringBuilder();
        // 构建整数部分格式
        if (grouping) {
            // Examples with grouping: precision 0 gives ##,###, precision 2 gives ##,#00,
            // precision 3 gives ##,000, precision 5 gives 00,000 and precision 6 gives 000,000.
            // The leading # run and its comma appear only when precision is 3 or less.
            int nondigits = precision % 3;
            if (precision <= 3)
            {
                pattern.append("#");
                NodeUtils.append(pattern, "#");

                if (precision < 3) {
                    // 开始新的分组
                    NodeUtils.append(pattern, ",");

                    // 用额外的#字符填充
                    NodeUtils.append(pattern, MessageFormatter.repeat('#', 3 - precision));
                }
            }
            // 写入不构成完整分组的前导数字
            NodeUtils.append(pattern, MessageFormatter.repeat('0', nondigits));

            // 主循环处理整数中的剩余字符
            for (int i = precision - nondigits; i > 0; i -= 3) {
                // 开始新的分组
                if (pattern.length() > 0)
                    NodeUtils.append(pattern, ",");

                // 写一组要在结果中显示的数据
                NodeUtils.append(pattern, MessageFormatter.repeat('0', 3));
            }
        } else {
            // 分组不可用
            if (precision > 0) {
                // 精度大于0
                NodeUtils.append(pattern, MessageFormatter.repeat('0', precision));
            } else {
                // 精度等于0或小于0
                // 至少写入一个#
                NodeUtils.append(pattern, "#");
            }
        }
        // Fraction digits are all required zeros; for example, 2 places appends .00.
        if (decimalPlaces > 0) {
            NodeUtils.append(pattern, ".");
            NodeUtils.append(pattern, MessageFormatter.repeat('0', decimalPlaces));
        }
        return pattern.toString();
    }

    /**
     * 根据指定的精度、小数位以及逗号分组标记，创建一个指数形式的格式字符串
     */
    static String buildScientificPattern(int precision, int exponentPlaces, int decimalPlaces, boolean grouping) {
        // For example, precision 1 with two exponent places and two decimals, without grouping,
        // gives 0.00E+00; zero exponent places gives an exponent of E+#.
        return buildDecimalPattern(precision, decimalPlaces, grouping) + "E+" + (exponentPlaces > 0 ? MessageFormatter.repeat('0', exponentPlaces) : "#");
    }

    /**
     * 根据条件集合创建多段的格式字符串。
     */
    static String buildConditionalFormat(String defaultFormat, ArrayList<StringPair> conditions, OdfStyleRegistry rep) {
        if (conditions == null)
            return defaultFormat;

        StringBuilder conditionalFormat = new StringBuilder();

        // Attempt to generate a conditional format extracting the
        // sub format for the conditions where the argument is greater than
        // or equal to 0 and the case where the argument is less than 0.
        String positiveCondition = findConditionValue(conditions, "VALUE()>0", "VALUE()>=0");
        // With VALUE()>=0 mapped to style A and VALUE()<0 mapped to style B, the result is A's
        // format, B's format and the default, joined by semicolons. If only one side is found, the
        // missing side uses the default and no zero section is added.
        NodeUtils.append(conditionalFormat, positiveCondition != null ? evaluateFormat(positiveCondition, rep) : defaultFormat);
        NodeUtils.append(conditionalFormat, ";");

        String negativeCondition = findConditionValue(conditions, "VALUE()<0");
        NodeUtils.append(conditionalFormat, negativeCondition != null ? evaluateFormat(negativeCondition, rep) : defaultFormat);

        // Append a third value for the case where the value is 0 if possible.
        if (positiveCondition != null && negativeCondition != null) {
            NodeUtils.append(conditionalFormat, ";");
            NodeUtils.append(conditionalFormat, defaultFormat);
        }
        return conditionalFormat.toString();
    }

    private static String evaluateFormat(String styleName, OdfStyleRegistry rep) {
        OdfFieldFormatter baseStyle;
        // A style that is missing or is not an OdfFieldFormatter gives an empty section.
        if ((baseStyle = NodeUtils.safeCast(rep.lookup(styleName, null), OdfFieldFormatter.class)) != null)
            return baseStyle.getFormat();
        return "";
    }

    /**
     * 给定一个包含了数字条件的集合，查找特定的子条件值。
     * 返回对应条件的数字格式名称。如果未找到返回null。
     */
    private static String findConditionValue(ArrayList<StringPair> conditions, String... keys) {
        if (conditions == null)
            return null;
        for (StringPair pair : conditions) {
            for (String key : keys) {
                // Matching is by prefix on the condition text. The first pair in list order that
                // matches any key wins, and that pair's first value is returned as the style name.
                if (StringUtil2.startsWith(pair.getSecond(), key))
                    return pair.getFirst();
            }
        }
        return null;
    }

    static String[] CONDITION_KEYS = new String[]
            {
                    "VALUE()>0",
                    "VALUE()>=0",
                    "VALUE()<0"
            };
}
