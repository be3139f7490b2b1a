/*
 * Turns a reference name into a spec: forName returns a VersionNumber when NodeUtils parses the
 * text as one, else a LabelItem over the raw name.
 */
package com.drarorel.tika.asp.words;

abstract class ReferenceSpec {
    static ReferenceSpec forName(String name) {
        VersionNumber result = NodeUtils.tryParseVersion(name);
        if (result != null) return result;
        return new LabelItem(name);
    }

    abstract boolean matches(ReferenceSpec other, int flags);
}
