/*
 * Rewrites a field's current result through its format. When tryFormat succeeds, the options it
 * returns through the Ref are written back; otherwise the format source's applier, if there is
 * one, is applied to the field range. In both cases the host's handle is closed at the end.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

final class FormatField2 extends FieldResult {
    FormatField2(Field field) {
        super(field);
    }

    @Override
    final void apply() throws Exception {
        StringResult result = new StringResult(getField().getResult());
        Ref ref = new Ref<SourceOptions>(null);
        boolean matched = getField().getFormat().tryFormat(result, ref);
        SourceOptions options = (SourceOptions)ref.get();

        if (matched) {
            FieldResultSetter setter;

            (setter = new FieldResultSetter(getField(), options)).updateFieldResult();
        } else {
            FormatSource source;
            FormatApplier formatApplier;

            if ((formatApplier = (source = getField().getFormat().resolveSource()).getFormatApplier()) != null)
                formatApplier.apply(getField().getRange(1));
        }
        getField().getHost().closeHandle();
    }
};
