/*
 * Buffers text runs for the DocumentBuilder's current paragraph and writes them in resolved
 * bidirectional order on flush. flush passes the buffered segments to ContextEntry.resolveRuns.
 * For each resolved run it applies that run's formatting and sets the font's bidi flag from the
 * run level. For bidi text it splits the run where Latin-class characters begin or end, and it
 * picks a bidi locale for each piece before writing it. Runs buffered for a paragraph that is no
 * longer current are dropped, and direction marks help the resolution but are never written.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CharClassifier;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContextEntry;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.SchemaTypeUtil;
import tika.words.internal.StringUtil;
import tika.words.internal.TextSegment;

final class BidiTextWriter {
    BidiTextWriter(DocumentBuilder target, boolean bidiEnabled) {
        this.writer = target;
        this.bidiEnabled = bidiEnabled;
    }

    final void addRun(String text, PropertyCollection2 attrs, PackedFloatPair levels, boolean trailingSpace) {
        StringUtil.isNotEmpty(text);
        // A paragraph change since the last addRun means the buffered runs belong to another
        // paragraph, so they are discarded.
        if (this.currentParagraph != null && this.currentParagraph != this.writer.getCurrentParagraph())
            pendingRuns.clear();

        // Only the flag from the latest call is kept. endsWithSpace reads it.
        this.trailingSpace = trailingSpace;
        CollectionUtil.addTo(this.pendingRuns, new PendingRun(new TextSegment(text, levels), attrs));
        this.currentParagraph = this.writer.getCurrentParagraph();
    }

    /**
     * Appends LRM when the last level is 0 and RLM otherwise. Empty levels add nothing.
     */
    final void addDirectionMark(PackedFloatPair levels) {
        levels.getLength();
        if (levels.getLength() <= 0)
            return;

        this.addRun(levels.get(levels.getLength() - 1) == 0 ? "\u200e" : "\u200f", null, levels, false);
    }

    final void flush() throws Exception {
        if (this.isEmpty())
            return;

        // If the paragraph changed after buffering, the runs are only cleared and nothing is
        // written.
        if (this.currentParagraph == this.writer.getCurrentParagraph()) {
            var segments = new TextSegment[this.pendingRuns.size()];

            for (var i = 0; i < this.pendingRuns.size(); i++)
                segments[i] = this.pendingRuns.get(i).getRun();

            // Each resolved run's getExtra() is the index of its source run in pendingRuns, which
            // is how its format is recovered below.
            var runs = ContextEntry.resolveRuns(segments, this.writer.getParagraphFormat().getBidi(), this.bidiEnabled, true);
            // The builder's run attributes are saved here and restored after the loop, so that
            // per-run formats do not leak into later writes.
            var savedAttrs = this.writer.getCurrentRunAttrs();

            for (var pr : runs) {
                var run = this.pendingRuns.get(pr.getExtra());
                if (run.isDirectionMark())
                    continue;

                this.writer.setRunAttrs(run.getFormat(), true);

                if (this.writer.getFont().getBidi() != pr.hasOddLevel())
                    this.writer.getFont().setBidi(pr.hasOddLevel());

                // Text is split by script only when the font is in bidi mode. Otherwise the run is
                // written in one piece.
                var script = this.writer.getFont().getBidi() ? splitByScript(pr.getText()) : new String[] { pr.getText() };
                this.writeSegment(script, pr);
            }

            this.writer.setRunAttrs(savedAttrs, false);
        }
        this.pendingRuns.clear();
        this.currentParagraph = null;
    }

    private void writeSegment(String[] parts, SchemaTypeUtil pr) throws Exception {
        // The bidi locale is captured before the loop, so a piece with no detected script reverts
        // to it rather than to the previous piece's locale.
        var baseLocale = this.writer.getFont().getLocaleIdBi();
        for (var str : parts) {
            int locale;
            // Runs with this flag always use locale 1037, whatever their text.
            if (pr.isFixedNillable())
                setLocale(this.writer.getFont(), 1037);
            else if ((locale = this.writer.getFont().getBidi() ? detectLocale(str) : 0) != 0)
                setLocale(this.writer.getFont(), locale);
            else
                setLocale(this.writer.getFont(), baseLocale);

            this.writer.write(str);
        }
    }

    /**
     * Writes the locale only when it differs, which avoids redundant font property sets.
     */
    private static void setLocale(Font font, int value) throws Exception {
        if (font.getLocaleIdBi() != value)
            font.setLocaleIdBi(value);
    }

    final boolean isEmpty() {
        if (this.pendingRuns.size() == 0)
            return true;

        return false;
    }

    /**
     * Walks back over trailing direction marks to the last real run. It returns true only when the
     * trailing-space flag is off and that run's text ends with ' '.
     */
    final boolean endsWithSpace() {
        for (var i = this.pendingRuns.size() - 1; i >= 0; --i) {
            var run = this.pendingRuns.get(i);
            if (run.isDirectionMark())
                continue;

            var text = run.getRun().getText();
            if (!this.trailingSpace && (text.length() > 0 && text.charAt((text.length() - 1)) == ' '))
                return true;

            return false;
        }
        return false;
    }

    // Locale ids: 1037 is Hebrew, 1025 is Arabic.
    private static int detectLocale(String text) {
        // A class-1 first character gives 1037 immediately. Otherwise any class-2 character gives
        // 1025, and text with neither gives 0.
        if (text.length() > 0) {
            int charScript;
            if ((charScript = CharClassifier.classify(text.charAt(0))) == 1)
                return 1037;

            for (var i = 0; i < text.length(); ++i) {
                if ((charScript = CharClassifier.classify(text.charAt(i))) == 2)
                    return 1025;
            }
        }
        return 0;
    }

    /**
     * Breaks happen only when class 1 is entered or left. For classes [1,1,2,0] the pieces have
     * lengths 2 and 2, because the change from 2 to 0 does not involve class 1.
     */
    private static String[] splitByScript(String text) {
        boolean mixed;

        // Text that lacks either class 1 or class 2 is returned as a single piece.
        if (!(mixed = hasBothScripts(text)))
            return new String[] { text };

        var breaks = new ArrayList<String>();
        var lastScript = CharClassifier.classify(text.charAt(0));
        var builder = new StringBuilder(text.length());

        for (var i = 0; i < text.length(); ++i) {
            char c;
            var script = CharClassifier.classify((c = text.charAt(i)));
            if (lastScript != script && (lastScript == 1 || script == 1)) {
                CollectionUtil.addTo(breaks, builder.toString());
                builder.setLength(0);
                lastScript = script;
            }
            builder.append(c);
        }

        // Flushes the final piece. Empty input never gets here, because hasBothScripts returns
        // false for it.
        if (builder.length() > 0)
            CollectionUtil.addTo(breaks, builder.toString());

        return breaks.toArray(new String[0]);
    }

    /**
     * Returns as soon as both class 1 and class 2 have been seen.
     */
    private static boolean hasBothScripts(String text) {
        boolean latin = false, complex = false;

        for (var i = 0; i < text.length(); ++i) {
            int script;
            if ((script = CharClassifier.classify(text.charAt(i))) == 1)
                latin = true;
            else if (script == 2)
                complex = true;

            if (latin && complex)
                return true;
        }
        return false;
    }

    private DocumentBuilder writer;
    private boolean bidiEnabled;
    private ArrayList<PendingRun> pendingRuns = new ArrayList<>();
    private Paragraph currentParagraph;
    private boolean trailingSpace;

    final static class PendingRun {
        PendingRun(TextSegment run, PropertyCollection2 format) {
            this.run = run;
            this.format = format;
        }

        final TextSegment getRun() {
            return this.run;
        }

        final PropertyCollection2 getFormat() {
            return this.format;
        }

        /**
         * Only a run whose whole text is a single LRM or RLM counts as a mark.
         */
        final boolean isDirectionMark() {
            return "\u200e".equals(this.run.getText()) || "\u200f".equals(this.run.getText());
        }

        private TextSegment run;
        private PropertyCollection2 format;
    }
}
