/*
 * Writes paragraph alignment only for WordprocessingML exporters whose export flag is on, and is
 * exposed through one lazily created shared instance.
 */
package com.drarorel.tika.asp.words;


final class InlineRunFilter extends ParagraphStyleWriter {
    private InlineRunFilter() {
    }

    @Override
    protected final boolean accepts(DocumentWriterContext zhu) {
        WordMlExporter yfg;
        if ((yfg = NodeUtils.cast(zhu,
                WordMlExporter.class)) != null && yfg.isExportEnabled())
            return true;
        return false;
    }

    @Override
    protected final void apply(AlignmentAttr za, WordXmlWriter z) {
        AlignmentWriter.writeAlignment(za, z);
    }

    /**
     * Created on the first call and returned unchanged afterwards; the private constructor makes
     * this the only way to obtain one.
     */
    static InlineRunFilter getInstance() {
        if (instance == null)
            instance = new InlineRunFilter();
        return instance;
    }

    private static InlineRunFilter instance;
}
