/*
 * Reads an RTF latent-style table into the document's latent-style settings. Table-wide keywords
 * go straight to the DocumentProperties object, while per-entry keywords set private flags. Each
 * type-117 group is one entry. Both the start of that group and the end of its name text reload
 * the flags from the table-wide defaults, and the name text adds a StyleProperties entry when it
 * names a known style.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class LatentStyleHandler extends DestinationHandler {
    LatentStyleHandler(RtfReaderContext context) {
        super(context);
    }

    @Override
    final void beginGroup(RtfToken token) throws Exception {
        switch (getToken().getType()) {
            case 117: {
                // Every entry starts from the table defaults, so table-wide keywords must come
                // before the first entry to have any effect on it.
                loadLatentFlags();
                return;
            }

            default: {
                super.beginGroup(token);
                return;
            }

        }
    }

    @Override
    final void processControlWord(RtfToken token) throws Exception {
        switch (KEYWORDS.indexOf(token.getName())) {
            case 0: {
                // The table-wide defaults are kept in properties named after table flags:
                // \lsdlockeddef in first row, \lsdsemihiddendef in first column, \lsdunhideuseddef
                // in last column, \lsdqformatdef in last row and \lsdprioritydef in base style
                // index. loadLatentFlags reads them back in the same pairing.
                getLatentStyles().setStyleLimit(token.getIntValue());
                return;
            }

            case 1: {
                getLatentStyles().setFirstRow(token.isToggleOn());
                return;
            }

            case 2: {
                getLatentStyles().setFirstColumn(token.isToggleOn());
                return;
            }

            case 3: {
                getLatentStyles().setLastColumn(token.isToggleOn());
                return;
            }

            case 4: {
                getLatentStyles().setLastRow(token.isToggleOn());
                return;
            }

            case 5: {
                getLatentStyles().setBaseStyleIndex(token.getIntValue());
                return;
            }

            case 6: {
                // Cases 6 to 10 apply only to the entry being read, and only if they come before
                // its name text, because processText reloads the defaults right after it adds the
                // entry.
                semiHidden = token.isToggleOn();
                return;
            }

            case 7: {
                unhideUsed = token.isToggleOn();
                return;
            }

            case 8: {
                qFormat = token.isToggleOn();
                return;
            }

            case 9: {
                priority = token.getIntValue();
                return;
            }

            case 10: {
                locked = token.isToggleOn();
                return;
            }

            default: {
                super.processControlWord(token);
                return;
            }

        }
    }

    @Override
    final void processText(RtfToken token) throws Exception {
        switch (getToken().getType()) {
            case 117: {
                String name = MessageFormatter.normalize(token.getTextTrimmed());
                int index;
                // A name that parseStyleIdentifier maps to 4094 adds no entry, but the flags are
                // still reset below.
                if ((index = ValueParser.parseStyleIdentifier(name)) != 4094) {
                    getLatentStyles().getStyles().add(new StyleProperties(index, locked, qFormat,
                        semiHidden, priority, unhideUsed));
                }

                loadLatentFlags();
                return;
            }

            default: {
                super.processText(token);
                return;
            }

        }
    }

    /**
     * Example: after \lsdprioritydef99 the base style index is 99, so each new entry starts with
     * priority 99 until its own \lsdpriority replaces it.
     */
    private void loadLatentFlags() {
        locked = getLatentStyles().isFirstRow();
        qFormat = getLatentStyles().isLastRow();
        semiHidden = getLatentStyles().isFirstColumn();
        priority = getLatentStyles().getBaseStyleIndex();
        unhideUsed = getLatentStyles().isLastColumn();
    }

    @Override
    final RtfElementHandler selectChildHandler(TextRangeDecorationType type) throws Exception {
        switch (type.getType()) {
            case 117: {
                // Entry groups reuse this handler, so the flags last across the group's keywords
                // and its text.
                return this;
            }

            default: {
                return super.selectChildHandler(type);
            }

        }
    }

    private DocumentProperties getLatentStyles() {
        return context.getDocument().getStyles().getLatentStyles();
    }

    private boolean locked;
    private boolean qFormat;
    private boolean semiHidden;
    private int priority;
    private boolean unhideUsed;

    private static final KeywordTable KEYWORDS = new KeywordTable(
        "\\lsdstimax",
        "\\lsdlockeddef",
        "\\lsdsemihiddendef",
        "\\lsdunhideuseddef",
        "\\lsdqformatdef",
        "\\lsdprioritydef",
        "\\lsdsemihidden",
        "\\lsdunhideused",
        "\\lsdqformat",
        "\\lsdpriority",
        "\\lsdlocked");
}
