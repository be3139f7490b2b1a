/*
 * Finds {{...}} placeholders in a document's text and turns them into MERGEFIELD codes. A regex
 * pass over the whole range hands every match to ReplaceCallback, which records a FieldMatch in
 * the scanner's matches list, and the collectors walk that list only after the pass. scan removes
 * each placeholder's text and inserts a field in its place, returning markers, while
 * scanMergeFields only parses the codes into MergeField objects. Each static entry point builds a
 * fresh scanner, so matches never carry over between calls.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

final class FieldScanner {

    static ArrayList<FieldMarker> scan(Document document) throws Exception {
        FieldScanner fieldScanner;
        return (fieldScanner = new FieldScanner(document)).collectFields();
    }

    static ArrayList<MergeField> scanMergeFields(Document document) throws Exception {
        FieldScanner fieldScanner;
        return (fieldScanner = new FieldScanner(document)).collectMergeFields();
    }

    private FieldScanner(Document document) {
        this.document = document;
    }

    private ArrayList<FieldMarker> collectFields() throws Exception {
        FindReplaceOptions frOptions = new FindReplaceOptions(new ReplaceCallback(this.matches));
        this.document.getRange().replaceRegex(fieldPattern, "", frOptions);
        // Runs only after replaceRegex has finished, so every match is recorded against unedited
        // run text before trimRun starts cutting.
        return insertFields();
    }

    private ArrayList<MergeField> collectMergeFields() throws Exception {
        FindReplaceOptions frOptions = new FindReplaceOptions(new ReplaceCallback(this.matches));
        this.document.getRange().replaceRegex(fieldPattern, "", frOptions);
        return buildMergeFields();
    }

    private ArrayList<FieldMarker> insertFields() throws Exception {
        DocumentBuilder builder = new DocumentBuilder(this.document);
        ArrayList<FieldMarker> result = new ArrayList<FieldMarker>();
        // Matches are handled in the order the callback recorded them. A later match in the same
        // run relies on getRunOffset to allow for text that earlier ones removed.
        for (FieldMatch match : this.matches) {
            builder.moveTo(trimRun(match));
            // The field takes the formatting of the run the placeholder sat in.
            builder.applyRunPr(match.getRun().getRunPr(), true);
            FieldCodes fc = makeFieldCode(match);
            Field field = builder.insertField(fc.getFieldCode(), fc.getDisplayText());
            CollectionUtil.addItem(result, new FieldMarker(field.getStart(), match.getTag()));
        }
        return result;
    }

    private ArrayList<MergeField> buildMergeFields() {
        ArrayList<MergeField> result = new ArrayList<MergeField>();
        for (FieldMatch match : this.matches) {
            FieldCodes fc = makeFieldCode(match);
            CollectionUtil.addItem(result, FieldMergeField.parseFieldText(fc.getFieldCode(), this.document.getMailMerge()));
        }
        return result;
    }

    /**
     * Example: the name #foreach Orders loses its eight-character prefix and becomes
     * TableStart:Orders, giving the code MERGEFIELD "TableStart:Orders" and the display text
     * «TableStart:Orders». Arguments that are non-empty after trimming follow the name after one
     * space.
     */
    private static FieldCodes makeFieldCode(FieldMatch match) {
        String fieldName = MessageFormatter.trim(match.getFieldName());
        String fieldArgs;
        if (StringUtil.isNotEmpty(fieldArgs = MessageFormatter.trim(match.getFieldArgs()))) {
            fieldArgs = MessageFormatter.format(" {0}", fieldArgs);
        }
        String resultFieldName = fieldName;
        if (fieldName.startsWith("#foreach")) {
            resultFieldName = MessageFormatter.format("TableStart:{0}", MessageFormatter.trim(fieldName.substring(8)));
        } else if (fieldName.startsWith("/foreach")) {
            resultFieldName = MessageFormatter.format("TableEnd:{0}", MessageFormatter.trim(fieldName.substring(8)));
        }
        return new FieldCodes(MessageFormatter.format("MERGEFIELD \"{0}\"{1}", resultFieldName, fieldArgs),
            MessageFormatter.format("«{0}»", resultFieldName));
    }

    /**
     * Removes the matched text from the run(s) and returns the node where the field is to be inserted.
     */
    private Node trimRun(FieldMatch match) throws Exception {
        Run run = match.getRun();
        int charactersToRemove;
        int currentOffset = match.getRunOffset();
        // resultOffset keeps the offset only if text remains in the run after the match; -1 means
        // the match reaches the run's end and may continue into later runs. Example: run "Hi {{A}}
        // there" is 14 chars, with offset 3 and length 5; since 11 > 5, resultOffset is 3.
        int resultOffset = run.getTextLength() - currentOffset > (charactersToRemove = match.getLength3())
            ? currentOffset : -1;
        Run current = run;
        // Each pass removes text from currentOffset to the end of the run or the end of the match,
        // whichever comes first, then continues at offset 0 of the next run.
        while (charactersToRemove > 0) {
            int remainingInCurrent = current.getTextLength() - currentOffset;
            int toRemove = Math.min(remainingInCurrent, charactersToRemove);
            current.setText(MessageFormatter.removeRange(current.getText(), currentOffset, toRemove));
            charactersToRemove -= toRemove;
            currentOffset = 0;
            Node node = current;
            // advance to the next run; each node of type 8 passed on the way counts as one matched character
            do {
                if ((node = node.nextPreOrder(this.document)) != null && node.getNodeType() == 8) {
                    charactersToRemove--;
                }
            } while (node != null && node.getNodeType() != 21);
            // Runs emptied after the first are removed; the first run stays because it anchors the
            // insertion point.
            if (current != run && current.getText().length() == 0) {
                current.remove();
            }
            current = (Run) node;
        }
        if (resultOffset != -1) {
            run.splitBefore(resultOffset);
            return run;
        }
        if (match.getOffset() == 0) {
            return run;
        }
        if (run.getNextSibling() != null) {
            return run.getNextSibling();
        }
        return run.getParentParagraph();
    }

    /**
     * Holds the position and parsed parts of one placeholder, captured while its run still holds
     * its original text.
     */
    static final class FieldMatch {

        FieldMatch(String tag, Run run, int offset, int length, String fieldName, String fieldArgs) {
            this.tag = tag;
            this.run = run;
            // Captured before any removal, so getRunOffset can measure how much text later edits
            // have cut from this run.
            this.originalTextLength = run.getText().length();
            this.matchOffset = offset;
            this.matchLength = length;
            this.fieldName = fieldName;
            this.fieldArgs = fieldArgs;
        }

        public final String getTag() {
            return this.tag;
        }

        public final Run getRun() {
            return this.run;
        }

        // offset of the match adjusted for text already removed from the run
        public final int getRunOffset() {
            // Example: a 20-character run that lost 5 characters maps original offset 12 to 7.
            return this.matchOffset - (this.originalTextLength - this.run.getText().length());
        }

        public final int getOffset() {
            return this.matchOffset;
        }

        final int getLength3() {
            return this.matchLength;
        }

        final String getFieldName() {
            return this.fieldName;
        }

        final String getFieldArgs() {
            return this.fieldArgs;
        }

        private String tag;
        private Run run;
        private int matchOffset;
        private int matchLength;
        private String fieldName;
        private String fieldArgs;
        private int originalTextLength;

    }

    static final class ReplaceCallback implements IReplacingCallback {

        ReplaceCallback(ArrayList<FieldMatch> matches) {
            this.matches = matches;
        }

        @Override
        public final int replacing(ReplacingArgs replacingArgs) {
            // Parses the text between the braces with fieldCodePattern. Group 1 is the name, with
            // spaces and surrounding quotes trimmed; group 2 holds the switches from the first
            // backslash on. Example: {{ "Name" \* Upper }} yields the name Name and the arguments
            // \* Upper.
            RegexMatcher fieldCodeMatch = FieldScanner.fieldCodePattern.match(MessageFormatter.trim(replacingArgs.getMatch().getGroups().get(1).getValue()));
            String fieldName = MessageFormatter.trimChar(MessageFormatter.trim(fieldCodeMatch.getGroups().get(1).getValue()), '"');
            String fieldArgs = fieldCodeMatch.getGroups().get(2).getValue();
            FieldMatch match = new FieldMatch(replacingArgs.getMatch().getValue(),
                (Run) replacingArgs.getMatchNode(), replacingArgs.getMatchOffset(),
                replacingArgs.getMatch().getLength(), fieldName, fieldArgs);
            this.matches.add(match);
            return 1;
        }

        private ArrayList<FieldMatch> matches;

    }

    static final class FieldCodes {

        FieldCodes(String fieldCode, String displayText) {
            this.fieldCode = fieldCode;
            this.displayText = displayText;
        }

        final String getFieldCode() {
            return this.fieldCode;
        }

        final String getDisplayText() {
            return this.displayText;
        }

        private String fieldCode;
        private String displayText;

    }

    private ArrayList<FieldMatch> matches = new ArrayList<FieldMatch>();
    private Document document;
    /**
     * Group 1 captures everything between {{ and }}; that text may contain single } characters but
     * no }} pair.
     */
    private static RegexPattern fieldPattern = new RegexPattern("\\{\\{(([^}]|}[^}])*}?)}}");
    /**
     * Group 1 is a double-quoted string or a stretch without quotes or backslashes; group 2 is an
     * optional tail starting at a backslash.
     */
    private static RegexPattern fieldCodePattern = new RegexPattern("(\"[^\"]*\"|[^\"\\\\]*)\\s*(\\\\.*)?");

}
