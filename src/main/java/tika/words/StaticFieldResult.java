/*
 * Writes a given value into a field's result, optionally passing it through the field's format.
 * Every constructor leads to the last one, wrapping text or a value in a FieldValueHolder and
 * keeping null as null. displayMode stays 0 unless the text-and-mode constructor sets it. apply
 * builds the writer with createResult, runs it, and then closes the handle on the field's host.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

final class StaticFieldResult extends FieldResult {
    private ContentProvider valueSource;
    private boolean useFormat;
    private int displayMode;

    StaticFieldResult(Field field, String text) {
        this(field, text, true);
    }

    StaticFieldResult(Field field, String text, boolean useFormat) {
        this(field, text != null ? new FieldValueHolder(new StringResult(text)) :
                null, useFormat);
    }

    StaticFieldResult(Field field, ResultValue value) {
        this(field, value, true);
    }

    StaticFieldResult(Field field, ResultValue value, boolean useFormat) {
        this(field, value != null ? new FieldValueHolder(value) : null, useFormat);
    }

    StaticFieldResult(Field field, ContentProvider valueSource) {
        this(field, valueSource, true);
    }

    StaticFieldResult(Field field, String text, int mode) {
        this(field, text);
        displayMode = mode;
    }

    StaticFieldResult(Field field, ContentProvider valueSource, boolean useFormat) {
        super(field);
        this.valueSource = valueSource;
        this.useFormat = useFormat;
    }

    @Override
    final void apply() throws Exception {
        AbstractFieldUpdater updater;

        (updater = createResult()).updateFieldResult();
        getField().getHost().closeHandle();
    }

    private AbstractFieldUpdater createResult() throws Exception {
        if (valueSource != null) {
            ResultValue value;
            String text;

            // A missing source or a null string both produce an empty result.
            if ((text = (value = valueSource.getContent()).asString()) == null)
                return new FieldResultSetter(getField(), "");
            SourceOptions options = new SourceOptions(text);
            // The Ref starts with the unformatted text; when useFormat is false, tryFormat is
            // never called and that text is what gets written.
            Ref ref = new Ref<SourceOptions>(options);
            int f = useFormat &&
                    getField().getFormat().tryFormat(value, ref) ? 1 : 0;
            SourceOptions formattedOptions = (SourceOptions)ref.get();
            FieldRange range;

            // A ranged source whose value was not formatted goes to FieldRangeCleaner; for
            // example, with useFormat false and a range present, this branch is always taken.
            if ((range = valueSource.getRange()) != null && f == 0)
                return new FieldRangeCleaner(getField(), range);
            return new FieldResultSetter(getField(), formattedOptions, displayMode);
        }
        return new FieldResultSetter(getField(), "");
    }
};
