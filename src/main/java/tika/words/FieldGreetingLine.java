/*
 * Builds a mail-merge greeting line from name placeholders. createResult finds the field's merge
 * table and joins the placeholder values through a MailMergeResolver; getPlaceholderValue supplies
 * each value and records a marker for it in resultBuilder, while BEFORE and AFTER placeholders
 * fill textBefore and textAfter. The recorded markers are checked against a fixed list of accepted
 * name patterns, and when the joined text is empty or matches none, the \e alternate text replaces
 * it. placeholderMap ties each placeholder to the merge field label it stands for.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 Represents a GREETINGLINE field.

 */
public class FieldGreetingLine extends Field implements MergeFieldSource, TypeLookup {
    /**
     Calculates the result of this instance field
     */
    @Override
    final FieldUpdater3 createResult() throws Exception {
        TableReader3 mailMerge;
        // Without merge data the field shows the literal «GreetingLine» placeholder.
        if ((mailMerge = (TableReader3)this.getDocumentContext().getFieldLookup().findEntry(this)) == null) {
            return NodeUtils.resultFor(this, "\u00abGreetingLine\u00bb");
        }
        // The builder is reused across updates and emptied first, so markers from a previous
        // result cannot satisfy the pattern check.
        if (this.resultBuilder == null) {
            this.resultBuilder = new StringBuilder();
        } else {
            this.resultBuilder.setLength(0);
        }
        MailMergeResolver placeholders;
        String result = (placeholders = new MailMergeResolver(this, mailMerge)).getJoinedValues();
        // E.g. filled FIRST0 and LAST0 record "<<_FIRST0_>><<_LAST0_>>", a known pattern, so the
        // names are kept; an empty join always falls back to the \e text.
        if (!StringUtil.isNotEmpty(result) || !this.matchesKnownPattern()) {
            result = this.getAlternateText();
        }
        NodeUtils.finish(this);
        // textBefore and textAfter come from the BEFORE and AFTER placeholders; one space
        // separates textBefore from the names.
        return new ResultField(this, MessageFormatter.format("{0} {1}{2}", new Object[]{this.textBefore, result, this.textAfter}));
    }

    private boolean matchesKnownPattern() {
        String pieces;
        // Matching is by substring, so the recorded sequence passes if any known pattern occurs
        // anywhere in it; any sequence containing "<<_FIRST0_>>" matches.
        pieces = this.resultBuilder.toString();
        String[] stringArray = knownPatterns;
        int n = stringArray.length;
        for (int i = 0; i < n; ++i) {
            String pattern;
            if (!StringUtil.contains(pieces, pattern = stringArray[i])) continue;
            return true;
        }
        return false;
    }

    public String getAlternateText() throws Exception {
        return this.getCodeInfo().getSwitchValue("\\e", false);
    }

    public void setAlternateText(String value) throws Exception {
        this.getCodeInfo().setSwitchValue("\\e", value);
    }

    public String getNameFormat() throws Exception {
        return this.getCodeInfo().getSwitchValue("\\f", false);
    }

    public void setNameFormat(String value) throws Exception {
        this.getCodeInfo().setSwitchValue("\\f", value);
    }

    public String getLanguageId() throws Exception {
        return this.getCodeInfo().getSwitchValue("\\l", false);
    }

    public void setLanguageId(String value) throws Exception {
        this.getCodeInfo().setSwitchValue("\\l", value);
    }

    @Override
    public String[] getFieldNames() throws Exception {
        MailMergeResolver resolver;
        resolver = new MailMergeResolver(this, null);
        return resolver.getFieldNames();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String name) {
        // \e, \f and \l report type 2; BEFORE, AFTER, TITLE1 and FIRST1 share the table but yield
        // 0 like unknown names.
        switch (switchNames.indexOfKeyword(name)) {
            case 0:
            case 1:
            case 2: {
                return 2;
            }
        }
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Document iFormattableMergeField_FetchDocument() {
        return this.getStart().getMainDocument();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getPlaceholderValue(NameMapper resolver, MergeMarker placeholder) throws Exception {
        boolean isFirstParameter;
        // Keyword lookup uses the upper-cased placeholder name, while the recorded marker keeps
        // the name as given.
        switch (switchNames.indexOfKeyword(placeholder.getName().toUpperCase())) {
            // BEFORE and AFTER contribute no text themselves; they store the sanitized text
            // following the placeholder.
            case 3: {
                this.textBefore = MessageFormatter.sanitize(placeholder.getTextAfter());
                return "";
            }
            case 4: {
                this.textAfter = MessageFormatter.sanitize(placeholder.getTextAfter());
                return "";
            }
        }
        String placeholderValue;
        // An empty value records no marker, so missing name parts also decide which pattern can
        // match.
        if (!StringUtil.isNotEmpty(placeholderValue = resolver.resolvePlaceholder(placeholder.getName()))) {
            return "";
        }
        switch (switchNames.indexOfKeyword(placeholder.getName().toUpperCase())) {
            case 5:
            case 6: {
                isFirstParameter = true;
                break;
            }
            default: {
                isFirstParameter = false;
            }
        }
        // For TITLE1 or FIRST1 the value gets an "and " prefix and an "and" marker: FIRST0 Ann
        // then FIRST1 Bob give "Ann" and "and Bob" with markers "<<_FIRST0_>><<and _FIRST1_>>".
        if (isFirstParameter) {
            CollectionUtil.appendFormatted(this.resultBuilder, "<<and _{0}_>>", new Object[]{placeholder.getName()});
            placeholderValue = MessageFormatter.format("and {0}", placeholderValue);
        } else {
            CollectionUtil.appendFormatted(this.resultBuilder, "<<_{0}_>>", new Object[]{placeholder.getName()});
        }
        return placeholderValue;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getMergeFormat() throws Exception {
        return this.getNameFormat();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ExtensionList<String> getPlaceholdersToFieldsMap() {
        return placeholderMap;
    }

    /**
     * Maps each placeholder name to its merge field label; filled once in the static initializer.
     */
    private static ExtensionList<String> placeholderMap = new ExtensionList<>(false);
    /**
     * Accepted marker sequences; the pattern check succeeds if any one of them appears in
     * resultBuilder.
     */
    private static String[] knownPatterns = new String[]{"<<_TITLE0_>><<_LAST0_>>", "<<_TITLE0_>><<and _TITLE1_>><<_LAST0_>>", "<<_TITLE0_>><<_FIRST0_>><<_LAST0_>><<_SUFFIX0_>>", "<<_TITLE0_>><<_NICK0_>><<_LAST0_>><<_SUFFIX0_>>", "<<_FIRST0_>><<_LAST0_>><<_SUFFIX0_>>", "<<_NICK0_>><<_LAST0_>><<_SUFFIX0_>>", "<<_FIRST0_>><<and _FIRST1_>><<_LAST0_>>", "<<_NICK0_>><<and _FIRST1_>><<_LAST0_>>", "<<_FIRST0_>>", "<<_NICK0_>>", "<<_FIRST0_>><<and _FIRST1_>>", "<<_NICK0_>><<and _FIRST1_>>", "<<Mr. and Mrs. _LAST0_>>"};
    private String textBefore;
    private String textAfter;
    private StringBuilder resultBuilder;
    private static final KeywordTable switchNames = new KeywordTable("\\e", "\\f", "\\l", "BEFORE", "AFTER", "TITLE1", "FIRST1");

    static {
        placeholderMap.put("TITLE0", "Courtesy Title");
        placeholderMap.put("NICK0", "Nickname");
        placeholderMap.put("FIRST0", "First Name");
        placeholderMap.put("LAST0", "Last Name");
        placeholderMap.put("SUFFIX0", "Suffix");
        placeholderMap.put("TITLE1", "Spouse Courtesy Title");
        placeholderMap.put("NICK1", "Spouse Nickname");
        placeholderMap.put("FIRST1", "Spouse First Name");
        placeholderMap.put("LAST1", "Spouse Last Name");
    }
}
