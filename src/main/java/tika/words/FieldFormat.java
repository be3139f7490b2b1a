/*
 * Turns a field's raw result value into display text by applying the switches of its field code in
 * stages. format tries three numeric routes in order (first general number format, the \# picture,
 * section page numbering), falls back to the \@ or default date-time format only when none
 * applies, and then runs every alternate general format over the text produced so far. Text passes
 * between stages through a Ref, and the custom result formatter from the main document's field
 * options, when present, gets the first chance in the general-format steps.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.DoubleFormatter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.Ref;
import gti.cn.tika.words.ref.RefBoolean;
import gti.cn.tika.words.ref.RefDouble;

import java.util.Iterator;

public class FieldFormat {
    private Field field;
    private GeneralFormatCollection generalFormats;

    FieldFormat(Field field) {
        this.field = field;
    }

    /**
     * Returns true when at least one stage applied, and sets formattedText to null only if the
     * final text is null. The preserve-formatting flag comes only from the \# route, so it stays
     * false when tryNumberFormat wins.
     */
    final boolean format(ResultValue value, Ref<SourceOptions> formattedText) throws Exception {
        Ref<Text2> formatText = new Ref<>(null);
        RefBoolean formatRef = new RefBoolean(false);
        // Number formats are tried in turn; the date format only when none of them applied.
        boolean numberFormatted = this.tryNumberFormat(value, formatText) || this.tryNumericFormat(value, formatText, formatRef) || this.tryPageNumberFormat(value, formatText);
        // This is the text left by the last numeric route tried, since each route overwrites the
        // shared Ref.
        Text2 text = formatText.get();
        boolean preserveFormatting = formatRef.get();
        boolean dateFormatted = false;
        // Date formatting runs only when no numeric route applied; a date result then also goes
        // through the first general number format.
        if (!numberFormatted) {
            formatText.set(text);
            dateFormatted = this.tryDateFormat(value, formatText);
            text = formatText.get();
            if (dateFormatted) {
                text = this.applyGeneralFormat(text);
            }
        }
        formatText.set(text);
        // Alternate general formats run whatever the earlier outcome was, each one on the output
        // of the one before.
        boolean generalFormatted = this.applyAllGeneralFormats(text, formatText);
        text = formatText.get();
        formattedText.set(text != null ? new SourceOptions(text, preserveFormatting) : null);
        if (!numberFormatted && !dateFormatted && !generalFormatted) return false;
        return true;
    }

    /**
     * The Ref is first set to the plain string value, so on failure the caller still has
     * unformatted text. An explicit \@ switch takes precedence over the field's default format,
     * and only the explicit switch brings in the document's custom result formatter.
     */
    private boolean tryDateFormat(ResultValue value, Ref<Text2> formattedText) throws Exception {
        boolean isSwitch = false;
        String dateTimeFormat;
        formattedText.set(Text2.fromString(value.asString()));
        isSwitch = (dateTimeFormat = this.getDateTimeFormat()) != null;
        if (!isSwitch) {
            dateTimeFormat = this.field.getDefaultFormat();
        }
        if (dateTimeFormat == null) {
            return false;
        }
        IFieldResultFormatter formatProvider = null;
        if (isSwitch) {
            Field field;
            formatProvider = (field = this.field).getStart().getMainDocument().getFieldOptions().getResultFormatter();
        }
        String textResult;
        if ((textResult = value.formatText(dateTimeFormat, this.field.getCodeInfo().getFormatIndex(), formatProvider)) != null) {
            formattedText.set(Text2.fromString(textResult));
            return true;
        }
        return false;
    }

    private Text2 applyGeneralFormat(Text2 unformattedText) throws Exception {
        if (TextFactory.isEmpty(unformattedText)) {
            return unformattedText;
        }
        GeneralFormatCollection generalFormats;
        String numberFormat;
        // Only when the first general format code has a non-empty name is the text parsed again as
        // a number and reformatted; if that fails the date text is kept.
        if (StringUtil.isNotEmpty(numberFormat = NumberFormats2.nameOf((generalFormats = this.getGeneralFormats()).findFirstValue()))) {
            Ref<Text2> formattedText = new Ref<Text2>(null);
            boolean tryGetNumber = this.tryNumberFormat(new FieldNameResult(unformattedText.toText()), formattedText);
            Text2 result = formattedText.get();
            if (tryGetNumber) {
                return result;
            }
        }
        return unformattedText;
    }

    /**
     * Works from the \# switch argument; with none it returns false and leaves the plain string
     * value in the Ref. The result's linked flag becomes the preserve-formatting flag.
     */
    private boolean tryNumericFormat(ResultValue value, Ref<Text2> formattedText, RefBoolean preserveFormatting) throws Exception {
        formattedText.set(Text2.fromString(value.asString()));
        preserveFormatting.set(false);
        Text2 numericFieldValue;
        if (TextFactory.isEmpty(numericFieldValue = this.getNumericArgument())) {
            return false;
        }
        numericFieldValue = numericFieldValue.stripStyleIndices(40, 30);
        Field field;
        FieldOptions options = (field = this.field).getStart().getMainDocument().getFieldOptions();
        SourceOptions result;
        if ((result = value.format(numericFieldValue, options.getLegacyNumberFormat(), options.getUseInvariantCultureNumberFormat(), options.getResultFormatter())) != null) {
            formattedText.set(result.getLocation());
            preserveFormatting.set(result.isLinked());
            return true;
        }
        return false;
    }

    private boolean tryNumberFormat(ResultValue value, Ref<Text2> formattedText) throws Exception {
        formattedText.set(null);
        RefDouble d = new RefDouble(0.0);
        boolean tryGetNumber = value.tryGetNumber(d);
        double n = d.get();
        if (!tryGetNumber) {
            return false;
        }
        // The number is truncated toward zero before the sign test, so -0.5 becomes 0 and passes,
        // while -1.2 becomes -1 and is rejected.
        long n2 = (long)n;
        if (n2 < 0L) {
            return false;
        }
        // Zero means no general format is set, and then this route does not apply.
        int n3 = this.getGeneralFormats().findFirstValue();
        if (n3 != 0) {
            Field field;
            IFieldResultFormatter formatProvider;
            // A custom result formatter wins whenever it yields non-null text; otherwise the
            // built-in cases below decide.
            if ((formatProvider = (field = this.field).getStart().getMainDocument().getFieldOptions().getResultFormatter()) != null) {
                formattedText.set(Text2.fromString(formatProvider.format(n, n3)));
                if (formattedText.get() != null) {
                    return true;
                }
            }
            // Code 15 gives up on this route, code 20 formats the full double, and every other
            // code formats the truncated long with the mapped number style.
            switch (n3) {
                case 15: {
                    return false;
                }
                case 20: {
                    formattedText.set(Text2.fromString(DoubleFormatter.format(n)));
                    break;
                }
                default: {
                    formattedText.set(Text2.fromString(NumberFormats.formatLongDefault(n2, NumberFormats2.mapCode(n3), false)));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Succeeds for any numeric value of a field inside a section, so it acts as the fallback after
     * the two switch-driven routes; outside a section it returns false.
     */
    private boolean tryPageNumberFormat(ResultValue value, Ref<Text2> formattedText) throws Exception {
        formattedText.set(null);
        RefDouble d = new RefDouble(0.0);
        boolean tryGetNumber = value.tryGetNumber(d);
        double n = d.get();
        if (!tryGetNumber) {
            return false;
        }
        Section section;
        if ((section = this.field.getSection()) != null) {
            formattedText.set(Text2.fromString(NumberFormats.formatNumber((int)n, section.getProperties().getPageNumberStyle(), false)));
            String listLabelText;
            if (StringUtil.isNotEmpty(listLabelText = this.getListLabelText(section))) {
                char separatorChar = FieldFormat.separatorChar(section.getProperties().getSeparatorType());
                // With a label, e.g. label "2", separator type 0 and page text "5", the result is
                // "2-5"; the builder is sized for the label, one separator and the page text.
                formattedText.set(new TextBuilder2(listLabelText.length() + 1 + formattedText.get().getLength()).appendStringWithStyle(listLabelText, new RunProperties2()).appendCharWithStyle(separatorChar, new RunProperties2()).appendAll(formattedText.get()).toText());
            }
            return true;
        }
        return false;
    }

    private String getListLabelText(Section section) throws Exception {
        // With restart mode 0 no label is built, so the page number stands alone.
        if (section.getProperties().getRestartMode() == 0) {
            return null;
        }
        Paragraph paragraph;
        if ((paragraph = ParagraphLocator.locate(this.field, section)) != null) {
            // The label pattern is expanded with a FlagState that starts in state 0.
            return ListLabelBuilder.buildLabel(paragraph.getListLabel().getPattern(), new FlagState((byte) 0));
        }
        return null;
    }

    private static char separatorChar(int n) {
        switch (n) {
            case 0: {
                return '-';
            }
            case 1: {
                return '.';
            }
            case 2: {
                return ':';
            }
            case 3: {
                return '\u2014';
            }
            case 4: {
                return '\u2013';
            }
        }
        // Separator types outside 0 to 4 raise an exception, which propagates out of format.
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: separator");
    }

    private boolean applyAllGeneralFormats(Text2 formattedText, Ref<Text2> formatText) throws Exception {
        formatText.set(formattedText);
        boolean formatted = false;
        Field field;
        IFieldResultFormatter options = (field = this.field).getStart().getMainDocument().getFieldOptions().getResultFormatter();
        Iterator iterator = this.getGeneralFormats().iterator();
        while (iterator.hasNext()) {
            int n;
            int code;
            // Only codes that map to a nonzero alternate type are applied, in collection order,
            // each on the previous output.
            if ((n = NumberFormats2.mapAlternate(code = ((Integer)iterator.next()).intValue())) != 0) {
                formatText.set(FieldFormat.formatValue(formatText.get(), code, n, options));
                formatted = true;
            }
        }
        return formatted;
    }

    private static Text2 formatValue(Text2 source, int formatIndex, int alternateType, IFieldResultFormatter options) {
        String result;
        // The custom formatter gets the plain text and the general format code; a null answer
        // falls back to the built-in alternate transformation.
        if (options != null && (result = options.format(source.toText(), formatIndex)) != null) {
            return Text2.fromString(result);
        }
        return NodeUtils.applyAlternate(source, alternateType);
    }

    /**
     * Walks the general formats from last to first, pushing a source for each code 53 or 54. Only
     * when none was pushed does it fall back to a FormatSource found on the field or, for a field
     * that is not switchable and whose \# picture is numeric, a FieldFormatSource. The null source
     * is appended for no-format field types in every case.
     */
    final FormatSource buildFormatterChain() throws Exception {
        FormatSource formatSource;
        FormatStack formatters = new FormatStack();
        for (int i = this.getGeneralFormats().getCount() - 1; i >= 0; --i) {
            switch (this.getGeneralFormats().get(i)) {
                case 53: {
                    formatters.push(new FieldFormatSource(this.field));
                    continue;
                }
                case 54: {
                    formatters.push(new FieldRangeSource(this.field));
                    continue;
                }
            }
        }
        if (formatters.isEmpty()) {
            if ((formatSource = CollectionUtil.find(this.field, FormatSource.class)) != null) {
                formatters.append(formatSource);
            } else if (!FieldTypes.isSwitchable(this.field) && MessageFormatter.isNumeric(this.getNumericFormat())) {
                formatters.append(new FieldFormatSource(this.field));
            }
        }
        if (FieldTypes.isNoFormatType(this.field.getType())) {
            formatters.append(NullFormatSource.INSTANCE);
        }
        return formatters;
    }

    public String getNumericFormat() throws Exception {
        return this.field.getCodeInfo().getSwitchValue("\\#", false);
    }

    public void setNumericFormat(String value) throws Exception {
        this.field.getCodeInfo().setSwitchValue("\\#", value);
    }

    /**
     * Unlike getNumericFormat this returns the switch argument as styled text, which
     * tryNumericFormat strips of style indices before use.
     */
    private Text2 getNumericArgument() throws Exception {
        return this.field.getCodeInfo().getSwitchValueObject("\\#");
    }

    public String getDateTimeFormat() throws Exception {
        return this.field.getCodeInfo().getSwitchValue("\\@", false);
    }

    public void setDateTimeFormat(String value) throws Exception {
        this.field.getCodeInfo().setSwitchValue("\\@", value);
    }

    public GeneralFormatCollection getGeneralFormats() throws Exception {
        // Built from the field code on the first call; later calls return the same instance.
        return this.generalFormats != null ? this.generalFormats : (this.generalFormats = new GeneralFormatCollection(this.field.getCodeInfo()));
    }

    /**
     * Character scanner driven by the last state given to onAppend: while that state is 0 no
     * character is included, and adjustLength ignores the length passed in and returns the state.
     */
    static final class FlagState
    implements CharacterScanner {
        private int state;

        private FlagState() {
        }

        @Override
        public final void onAppend(int state) {
            this.state = state;
        }

        @Override
        public final boolean shouldInclude(char ch) {
            return this.state != 0;
        }

        @Override
        public final int adjustLength(int length) {
            return this.state;
        }

        /**
         * Byte-taking constructor through which the enclosing class creates instances, since the
         * no-argument one is private.
         */
        FlagState(byte b) {
            this();
        }
    }
}
