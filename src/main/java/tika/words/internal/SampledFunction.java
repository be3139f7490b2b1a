/*
 * Sampled PDF function built from the sample parameters derived from a RectShape; the base class
 * receives the domain, range, encode and decode values.
 */
package tika.words.internal;

final class SampledFunction extends FunctionBase {
    private SampledFunction(WriterContext context, FunctionParams functionSpec) throws Exception {
        super(context, functionSpec.getDomain(), functionSpec.getRange(), functionSpec.getEncode(), functionSpec.getDecode());
        this.functionSpec = functionSpec;
    }

    static SampledFunction create(WriterContext context, RectShape stroke) throws Exception {
        return new SampledFunction(context, FunctionParams.fromShape(stroke));
    }
    private FunctionParams functionSpec;


    @Override
    final void writeExtra(PdfWriter writer) throws Exception {
        super.writeExtra(writer);
        writer.writeEntry("/Size", new int[]{functionSpec.getSize()});
        writer.writeIntEntry("/BitsPerSample", functionSpec.getBitsPerSample());
    }

    @Override
    protected final void beforeWrite() throws Exception {
        functionSpec.writeSamples(getWriter());
    }


}
