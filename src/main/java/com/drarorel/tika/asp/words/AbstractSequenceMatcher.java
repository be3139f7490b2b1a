/*
 * Parses a shorthand whose parts may come in any order. Each remaining sub-property finder is
 * tried at the current term, and a match consumes its terms and removes that finder. Leftover
 * finders add their findLast values, unless one of them is enabled, which fails the parse.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;

abstract class AbstractSequenceMatcher extends AbstractShorthandProperty {
    protected AbstractSequenceMatcher(String name, boolean canIgnoreNames) {
        super(name, canIgnoreNames);
    }
    @Override
    protected PropertySet parseTerms(ValueList terms, boolean unsafe) {
        if (terms.getCount() == 0)
            return null;

        PropertyMapBuilder result = new PropertyMapBuilder();
        ArrayList<ShapeFinder> todo = com.drarorel.tika.asp.words.internal.NodeUtils.toList(this.getSubProperties());
        // i advances only by the movement a match reports. Example: terms "a b" with finders [X,
        // Y]: X fails at 0, Y matches one term and is dropped, then X matches at 1.
        for (int i = 0; i < terms.getCount();) {
            boolean match = false;
            for (int j = 0; j < todo.size() && !match; j++) {
                ShapeFinder finder = todo.get(j);

                RefInt movement = new RefInt(0);
                PropertySet rs = finder.find(terms, i, unsafe, movement);
                int movementCount = movement.get();

                if (rs != null) {
                    match = true;
                    result.addAll(rs);
                    todo.remove(j);
                    i += movementCount;
                }
            }

            if (!match)
                return null;
        }

        if (result.getCount() == 0)
            return null;

        for (ShapeFinder finder : todo) {
            if (finder.isEnabled())
                return null;

            PropertySet rs = finder.findLast(unsafe);
            if (rs != null)
                result.addAll(rs);
        }

        return result.build();
    }

}
