package tika.words;

/************************************************
 * Inserts the date/time  the document was last printed.
 ***************************************************/
public class FieldPrintDate extends Field implements SwitchedField {
    public FieldPrintDate() {
    }

    @Override
    final FieldResult createResult() {
        tika.words.DateFieldFormat dateResult = createDateResult(getStart().getMainDocument());
        tika.words.StaticFieldResult result = new tika.words.StaticFieldResult(this, dateResult);
        return result;
    }

    private static DateFieldFormat createDateResult(Document document) {
        return new DateFieldFormat(tika.words.internal.DateTimeUtil.toUtc(
                document.getBuiltInDocumentProperties().getLastPrintedInternal()));
    }

    public boolean getUseLunarCalendar() throws Exception {
        return getFieldCodeInfo().isKnown("\\h");
    }

    public void setUseLunarCalendar(boolean value) throws Exception {
        getFieldCodeInfo().setSwitch("\\h", value);
    }

    public boolean getUseSakaEraCalendar() throws Exception {
        return getFieldCodeInfo().isKnown("\\s");
    }

    public void setUseSakaEraCalendar(boolean value) throws Exception {
        getFieldCodeInfo().setSwitch("\\s", value);
    }

    public boolean getUseUmAlQuraCalendar() throws Exception {
        return getFieldCodeInfo().isKnown("\\u");
    }

    public void setUseUmAlQuraCalendar(boolean value) throws Exception {
        getFieldCodeInfo().setSwitch("\\u", value);
    }

    static ResultFactory factory = new DateFactory();

    static final class DateFactory implements ResultFactory {
        DateFactory() {
        }

        /**
         * The field value source is ignored, so the result depends only on the document passed in.
         */
        @Override
        public final ResultValue create(Document document, FieldValueSource fieldValueSource) {
            return FieldPrintDate.createDateResult(document);
        }
    }

    private static final tika.words.internal.KeywordTable switchNames = new tika.words.internal.KeywordTable("\\h", "\\s", "\\u");

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        switch (switchNames.indexOf(switchName)) {
            default:
                return 2;
            case 0:
            case 1:
            case 2:
                return 1;
        }
    }
}
