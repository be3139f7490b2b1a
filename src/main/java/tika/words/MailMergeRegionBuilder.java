/*
 * Finds mail merge regions in a node tree by pairing start and end merge fields. build collects
 * the fields, passes each one to processField, then calls finish, which rejects unclosed starts
 * and overlapping regions. Open region names sit on a stack, and nested pairs are matched by name.
 * Only the outermost pair becomes a region, spanning its first start field and its closing end
 * field.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.StringUtil;

final class MailMergeRegionBuilder {
    MailMergeRegionBuilder() {
        mailMergeRegions = new MailMergeRegionList();
    }

    /**
     * Returns true when the field was a region marker and was consumed; marker fields are cast to
     * FieldMergeField.
     */
    final boolean processField(Field f) {
        // 0: not a region field, 1: start of a region, 2: end of a region.
        switch (NodeUtils.getRegionMarkerType(f)) {
            case 0:
                return false;
            case 1:
                pushStart(((FieldMergeField) f).getFieldNameNoPrefix(), f);
                return true;
            case 2:
                pushEnd(((FieldMergeField) f).getFieldNameNoPrefix(), f);
                return true;
            default:
                // Any marker type other than 0, 1 or 2 throws.
                throw new IllegalStateException();
        }
    }

    private void pushStart(String name, Field f) {
        // openField is set only for the outermost start, when the stack is empty.
        if (!hasOpenRegion())
            openField = f;

        openNames.push(name);
    }

    private void pushEnd(String name, Field f) {
        if (!hasOpenRegion())
            throw new IllegalStateException(MessageFormatter.format("Found end of mail merge region '{0}' without matching start.", name));

        String start = openNames.pop();
        // An end must name the most recently opened region; start A followed by end B throws.
        if (!StringUtil.equal(name, start))
            throw new IllegalStateException(MessageFormatter.format("Found end of mail merge region '{0}' that does not match start of mail merge region '{1}'.", name, start));

        // A region is added only when the stack empties. Start A, start B, end B, end A gives one
        // region A, running from start A to end A, and none for B.
        if (!hasOpenRegion()) {
            mailMergeRegions.add(new MailMergeRegion(name, openField, f));
        }
    }

    final void finish() {
        // Unclosed starts are reported before any overlap is checked.
        checkNoOpenRegions();
        checkOverlaps();
    }

    private void checkNoOpenRegions() {
        if (!hasOpenRegion()) {
            return;
        }

        // Only the most recently opened name appears in the error.
        String name = openNames.pop();
        throw new IllegalStateException(MessageFormatter.format("Found start of mail merge region '{0}' without matching end.", name));
    }

    private void checkOverlaps() {
        // Compares each pair of regions once, n(n-1)/2 checks in all; the first pair for which
        // canMergeRegions is true throws.
        for (int sourceIndex = 0; sourceIndex < mailMergeRegions.getCount(); sourceIndex++) {
            MailMergeRegion r1 = mailMergeRegions.get(sourceIndex);

            for (int otherIndex = sourceIndex + 1; otherIndex < mailMergeRegions.getCount(); otherIndex++) {
                MailMergeRegion r2 = mailMergeRegions.get(otherIndex);

                if (MailMergeRegion.canMergeRegions(r1, r2)) {
                    throw new IllegalStateException(MessageFormatter.format("Mail merge regions '{0}' and '{1}' overlap. Two regions cannot start/end in the same paragraph or occupy the same table row.", r1.getName(), r2.getName()));
                }
            }
        }
    }

    static MailMergeRegionList build(Node node) {
        MailMergeRegionBuilder builder = new MailMergeRegionBuilder();

        for (Object f : FieldVisitorBase.collectFields(node))
            builder.processField((Field) f);

        builder.finish();

        return builder.mailMergeRegions;
    }

    final boolean hasOpenRegion() {
        return openNames.size() > 0;
    }

    final MailMergeRegionList getRegions() {
        return mailMergeRegions;
    }

    private ObjectStack<String> openNames = new ObjectStack<String>();
    private Field openField;
    private MailMergeRegionList mailMergeRegions;
}
