/*
 * Wraps an AttributeDefinition so that each CssDeclaration it parses or builds as a default comes
 * back as a PropertySet; the enabled flag and source name are only passed through.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

final class ShapeFinder {
    private AttributeDefinition source;
    private boolean enabled;

    ShapeFinder(AttributeDefinition source, boolean enabled) {
        this.source = source;
        this.enabled = enabled;
    }

    /**
     * Returns null when the source yields no declaration for this position and direction.
     */
    final PropertySet find(ValueList context, int position, boolean forward, RefInt index) {
        CssDeclaration segment;
        if ((segment = this.source.parse(context, position, forward, index)) != null) {
            return new PropertySet(segment);
        } else {
            return null;
        }
    }

    /**
     * Unlike findLast, wraps the default value without checking it for null.
     */
    final PropertySet findFirst(boolean forward) {
        return new PropertySet(this.source.createDefaultValue(forward));
    }

    final PropertySet findLast(boolean forward) {
        CssDeclaration segment;
        if ((segment = this.source.createDefaultValue(forward)) != null) {
            return new PropertySet(segment);
        } else {
            return null;
        }
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    final String getSourceName() {
        return this.source.getName();
    }
}
