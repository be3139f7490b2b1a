/*
 * Base for path parts identified by a name, with static helpers that check the arguments of parsed
 * functions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

abstract class NamedPart extends PathPart {
    private String name;
    protected NamedPart(String name) {
        StringUtil2.isNotEmpty(name);
        this.name = name;
    }
    final String getName() {
        return this.name;
    }
    /**
     * A separated list has an odd count, with value type 7 at every odd index. For example, a
     * count of 5 needs type 7 at indexes 1 and 3. An even count, including zero, fails.
     */
    protected static boolean isSeparatedList(ValueList list) {
        if (list.getCount() % 2 != 1) {
            return false;
        }
        int i = 1;
        while (i < list.getCount()) {
            if (list.get(i).getValueType() != 7) {
                return false;
            }
            i += 2;
        }
        return true;
    }
    /**
     * Returns the string of a term of value type 0, or null for any other type.
     */
    protected static String getStringValue(CssValue term) {
        if (term.getValueType() == 0) {
            return ((StringValue)term).getValue();
        }
        return null;
    }
    protected static boolean isStringNode(CssValue term) {
        if (term.getValueType() == 0) {
            return true;
        }
        return false;
    }
}
