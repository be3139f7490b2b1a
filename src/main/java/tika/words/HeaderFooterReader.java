/*
 * Reads header and footer elements, plus a few other section-property children that
 * SectionPropertiesParser passes on. parseOtherChild sends hdr and ftr to readHeaderFooter,
 * footnotePr and endnotePr to FieldReader, and annotation to the AnnotationReader given through
 * setContentReader. readHeaderFooter builds a HeaderFooter for the section that owns the current
 * node, reads the element's content into it, and merges it into that section.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

final class HeaderFooterReader extends SectionPropertiesParser
{
    @Override
    protected final void parseOtherChild(String localName, BaseDocumentBuilder builder, SectionProperties sectPr, boolean hasTableProps, boolean hasParaProps) throws Exception
    {
        // Names that match none of the cases are left untouched here.
        switch (headerFooterNames.indexOf(localName))
        {
            case 0:
            case 1:
                readHeaderFooter(builder);
                return;

            case 2:
            case 3:
                FieldReader.readField(builder, localName, sectPr);
                return;

            case 4:
                // contentReader must have been set through setContentReader before an annotation
                // child arrives; otherwise this call fails on null.
                contentReader.readAttrAnnotation(sectPr, builder);
                return;
        }
    }

    final void setContentReader(AnnotationReader contentReader)
    {
        this.contentReader = contentReader;
    }

    static void readHeaderFooter(BaseDocumentBuilder builder) throws Exception
    {
        // Once the builder is finished, the element is consumed without being read, so the reader
        // still ends up positioned after it.
        if (builder.getFinished())
        {
            builder.getNodeWriter().finishSimple();
            return;
        }
        Paragraph paragraph;
        Body body;
        // The header or footer belongs to the section of the current paragraph or body.
        final Section parentSection = (body = ((paragraph = CollectionUtil.<Paragraph> cast(builder.getCurrentNode(), Paragraph.class)) != null) ? (Body)paragraph.getParentStory() : ((Body)builder.getCurrentNode())).getParentSection();
        final ElementReader2 xml = builder.getNodeWriter();
        // The header or footer kind comes from the element name: hdr gives a header and anything
        // else a footer. The type attribute, read with an empty default, is parsed together with
        // that flag.
        final boolean isHeader = "hdr".equals(xml.getLocalName());
        int type = HeaderFooterTypes.parseType(xml.getAttribute("type", ""), isHeader);
        final HeaderFooter headerFooter = new HeaderFooter(parentSection.getDocument(), type);
        // Behind-text mode is on only while visitWithNode reads the content into the new
        // HeaderFooter, and it is switched off again before the merge.
        builder.setBehindText(true);
        WordReaders.getRunHandler();
        builder.visitWithNode(headerFooter);
        headerFooter.isLinkedToPrevious(false);
        builder.setBehindText(false);
        builder.mergeHeaderFooter(parentSection, headerFooter);
    }

    private static final KeywordTable headerFooterNames = new KeywordTable(new String[] { "hdr", "ftr", "footnotePr", "endnotePr", "annotation" });
    private AnnotationReader contentReader;
}
