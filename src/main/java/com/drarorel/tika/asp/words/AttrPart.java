/*
 * Builds a path part from an attr() function that has exactly one argument of value type 0. The
 * name is lowercased, and applying the part passes that name to writeAttr.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class AttrPart extends PathPart {
    private String attrName;
    private AttrPart(String attrName) {
        StringUtil2.isNotEmpty(attrName);
        this.attrName = attrName;
    }
    /**
     * Returns null instead of throwing when the function name or argument shape does not match,
     * and callers treat null as a failed parse.
     */
    static AttrPart parseAttr(FunctionNode function) {
        if (!"attr".equals(function.getName()) || function.getArguments().getCount() != 1) {
            return null;
        }
        if (function.getArguments().get(0).getValueType() != 0) {
            return null;
        }
        String name = ((StringValue)function.getArguments().get(0)).getValue();
        StringUtil2.isNotEmpty(name);
        name = name.toLowerCase();
        return new AttrPart(name);
    }
    @Override
    final void apply(ResourceRelationWriter writer) {
        writer.writeAttr(this.attrName);
    }
}
