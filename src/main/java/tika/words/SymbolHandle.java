/*
 * Wraps a FamilyRule and turns its segment lookups into CssDeclarations, returning null when find
 * or getLastSegment yields nothing, while getFirst wraps its result without that check. readOnly
 * is fixed at construction from the footnote argument.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;

final class SymbolHandle {
    private FamilyRule target;
    private boolean readOnly;

    SymbolHandle(FamilyRule family, boolean footnote) {
        target = family;
        readOnly = footnote;
    }

    final CssDeclarations lookup(RenderContext3 context, int charRun, boolean categories, RefInt sequenceNr) {
        Segment2D si;
        // All lookup arguments, including the sequence counter, are passed straight through to the
        // rule.
        if ((si = target.find(context, charRun, categories, sequenceNr)) != null) {
            return new CssDeclarations(si);
        }
        return null;
    }

    final CssDeclarations getFirst(boolean footnote) {
        return new CssDeclarations(target.getFirstSegment(footnote));
    }

    final CssDeclarations getLast(boolean footnote) {
        Segment2D si;
        if ((si = target.getLastSegment(footnote)) != null) {
            return new CssDeclarations(si);
        }
        return null;
    }

    final boolean isReadOnly() {
        return readOnly;
    }

    final String getName3() {
        return target.getName();
    }
}
