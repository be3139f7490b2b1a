/*
 * Counts link usages on each line and adds them to a running total. A match ending in ')' counts
 * once. Other matches are keyed by a normalized, case-folded label: uses seen before their '>'
 * definition are held per label and added in one step when the definition appears.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.UniqueSet;

final class ReferenceLinkCheck extends CountedMatcher {

    @Override
    protected final boolean matches(LineReader2 line) {
        int hyperlinkCount = 0;
        for (RegexMatcher linkPart : linkPattern.findAll(line.getLine())) {
            // Matches are classed only by their last character: ')' for an inline link, '>' for a
            // definition, anything else for a reference use.
            if (linkPart.getValue().endsWith(")")) {
                hyperlinkCount += 1;
            } else {
                final String refName = extractLabel(linkPart.getValue());
                final int refCount = referenceCounts.get(refName);
                if (linkPart.getValue().endsWith(">")) {
                    seenLabels.add(refName);
                    if (PresetTypeMap.isEmptyValue(refCount)) {
                        continue;
                    }
                    // The pending count for this label is zeroed after being added, so the uses
                    // are counted once.
                    referenceCounts.set(refName, 0);
                    hyperlinkCount += refCount;
                } else {
                    // Once a label has been defined, each later use counts immediately. For
                    // example, two uses of [x] before [x]:<u> add 2 on the definition line, and a
                    // third use afterwards adds 1.
                    if (seenLabels.contains(refName)) {
                        hyperlinkCount += 1;
                        continue;
                    }
                    referenceCounts.set(refName, PresetTypeMap.isEmptyValue(refCount)
                            ? 1
                            : refCount + 1);
                }
            }
        }
        // The line matches only when it adds at least one link. Uses still waiting for a
        // definition do not count yet.
        setCount(getCount() + hyperlinkCount);
        return hyperlinkCount > 0 ? true : false;
    }

    /**
     * Takes the text between the last '[' and the last ']', collapses its whitespace and folds its
     * case. For example, "[t][Foo  Bar]" gives the folded form of "Foo Bar".
     */
    private static String extractLabel(String literal) {
        final int labelOpen = literal.lastIndexOf('[');
        final String labelFormatted = MessageFormatter.normalizeSpace(literal.substring(labelOpen + 1,
                        labelOpen + 1 + (literal.lastIndexOf(']') - labelOpen - 1)));
        return MessageFormatter.foldCase(labelFormatted);
    }

    private RegexPattern linkPattern = new RegexPattern(
            "\\[[^\\[\\]]+\\]\\([^\\(\\)]+\\) |" +
            "  \r\n              (\\[[^\\[\\]]+\\]){1,2}(?!:) |\r\n              (\\[[^\\[\\]]+\\]):\\<.*\\>",
            4);

    private PresetTypeMap referenceCounts = new PresetTypeMap();
    private UniqueSet<String> seenLabels = new UniqueSet<>();

    @Override protected final int getWeightFactor() { return 3; }
    @Override protected final int getType() { return 4; }
}
