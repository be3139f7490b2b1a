/*
 * Reads the glossary document part and turns each w:docPart into a BuildingBlock node with its
 * properties and body content. initializeBody walks the root's children and parseDocParts walks
 * the docParts children. parseDocPart creates a block, pushes it as the current composite, reads
 * its properties and body, then pops it. The property parsers write into the buildingBlock field,
 * so they only work while parseDocPart has a block in place. Every element and attribute name is
 * looked up in one keyword table, so each switch's case numbers are positions in that shared
 * table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.OpcDocument;

/// <summary>
///   Reads content of the [docname].glossary part of the DOCX package.
/// </summary>
final class GlossaryDocumentReader extends AbstractDocumentReader
{
    GlossaryDocumentReader(OpcDocument partStore,
                           PartHandle handle,
                           GlossaryDocument doc,
                           LoadOptions loadOptions,
                           DocumentCompliance compatibilitySettings,
                           StylesReader styles,
                           BodyReader paragraphSink,
                           NumberingReader numbering,
                           SectionReader sectionSink) throws Exception
    {
        super(partStore, handle, doc, loadOptions, compatibilitySettings,
                styles, paragraphSink, numbering, sectionSink);

        // Kept with its concrete type so new blocks can be created on it and bodies read into it.
        glossaryDocument = doc;
    }

    @Override final boolean isPendingFlag()
    {
        // Always false for this reader.
        return false;
    }

    @Override protected final void initializeBody() throws Exception
    {
        while (getNodeBuilder().moveToNextChild("glossaryDocument")) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                // A background element is parsed as a shape; any child not listed is skipped
                // whole.
                case 0 /*background*/:
                    ShapeParser.parseShape(this);
                    break;

                case 1 /*docParts*/:
                    parseDocParts();
                    break;

                default:
                    getNodeBuilder().skipElement();
                    break;
            }
        }
    }

    private void parseDocParts() throws Exception
    {
        while (getNodeBuilder().moveToNextChild("docParts")) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                case 2 /*docPart*/:
                    parseDocPart();
                    break;

                default:
                    getNodeBuilder().skipElement();
                    break;
            }
        }
    }

    private void parseDocPart() throws Exception
    {
        // The new block becomes the target of the property parsers and, once pushed, of body
        // content. Each docPart replaces the previous block in the field.
        buildingBlock = new BuildingBlock(glossaryDocument);
        pushCompositeNode(buildingBlock);

        while (getNodeBuilder().moveToNextChild("docPart")) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                case 3 /*docPartPr*/:
                    parseDocPartProperties();
                    break;

                case 4 /*docPartBody*/:
                    // readAltChunkSection runs right after each body, while the same block is
                    // still the current composite.
                    readBody(glossaryDocument);
                    readAltChunkSection();
                    break;

                default:
                    getNodeBuilder().skipElement();
                    break;
            }
        }

        // Pops back to the block pushed above, so the next docPart starts outside it.
        popNodeOfType(NodeType.BUILDING_BLOCK);
    }

    private void parseDocPartProperties()
    {
        while (getNodeBuilder().moveToNextChild("docPartPr")) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                case 5 /*behaviors*/:
                    parseBehaviors();
                    break;

                case 6 /*category*/:
                    parseCategory();
                    break;

                case 7 /*description*/:
                    // Description, style and guid read only the val attribute, and a missing val
                    // passes null on.
                    buildingBlock.setDescription(getNodeBuilder().getAttribute("val", null));
                    break;

                case 8 /*guid*/:
                    buildingBlock.setGuidValue(new ClassId(getNodeBuilder().getAttribute("val", null)));
                    break;

                // A w:name directly under docPartPr carries the block's own name and decorated
                // flag. A w:name under w:category (case 9 in parseCategory) is the category name
                // instead, since both share one table index.
                case 9 /*name*/:
                    parseDecoration();
                    break;

                case 10 /*style*/:
                    buildingBlock.setStyle(getNodeBuilder().getAttribute("val", null));
                    break;

                case 11 /*types*/:
                    parseTypes();
                    break;

                default:
                    getNodeBuilder().skipElement();
                    break;
            }
        }
    }

    private void parseBehaviors()
    {
        while (getNodeBuilder().moveToNextChild("behaviors")) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                case 12 /*behavior*/:
                    buildingBlock.setBehavior(ValueConverter.parseBehavior(getNodeBuilder().getAttribute("val", null)));
                    break;

                default:
                    getNodeBuilder().skipElement();
                    break;
            }
        }
    }

    private void parseCategory()
    {
        while (getNodeBuilder().moveToNextChild("category")) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                case 9 /*name*/:
                    buildingBlock.setCategoryIfValid(getNodeBuilder().getAttribute("val", null));
                    break;

                case 13 /*gallery*/:
                    buildingBlock.setGallery(ValueConverter.parseGallery(getNodeBuilder().getAttribute("val", null)));
                    break;

                default:
                    getNodeBuilder().skipElement();
                    break;
            }
        }
    }

    private void parseDecoration()
    {
        // Reads only the attributes of the name element; attributes other than decorated and val
        // are ignored without a warning.
        while (getNodeBuilder().moveToNextAttribute()) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                case 14 /*decorated*/:
                    buildingBlock.setFlagSet(getNodeBuilder().getValueAsBoolean());
                    break;

                case 15 /*val*/:
                    buildingBlock.setNameIfValid(getNodeBuilder().getValue());
                    break;
            }
        }
    }

    private void parseTypes()
    {
        boolean allTypes = false;

        // The all attribute is read first, before the type children are walked.
        while (getNodeBuilder().moveToNextAttribute()) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                case 16 /*all*/:
                    allTypes = getNodeBuilder().getValueAsBoolean();
                    break;
            }
        }

        while (getNodeBuilder().moveToNextChild("types")) {
            switch (attributeNames.indexOf(getNodeBuilder().getLocalName())) {
                case 17 /*type*/:
                    buildingBlock.setType(ValueConverter.parseType(getNodeBuilder().getAttribute("val", null)));
                    break;

                default:
                    getNodeBuilder().skipElement();
                    break;
            }
        }

        // all is applied last and so overrides any w:type children: all="1" with a type child
        // still leaves type 7.
        if (allTypes)
            buildingBlock.setType(7);
    }

    /**
     * The block being filled; it stays null until the first docPart is read.
     */
    private BuildingBlock buildingBlock;
    private GlossaryDocument glossaryDocument;

    /**
     * Element and attribute names share this single table, and every switch in the reader relies
     * on these positions.
     */
    private static final KeywordTable attributeNames = new KeywordTable(
            /*00*/"background",
            /*01*/"docParts",
            /*02*/"docPart",
            /*03*/"docPartPr",
            /*04*/"docPartBody",
            /*05*/"behaviors",
            /*06*/"category",
            /*07*/"description",
            /*08*/"guid",
            /*09*/"name",
            /*10*/"style",
            /*11*/"types",
            /*12*/"behavior",
            /*13*/"gallery",
            /*14*/"decorated",
            /*15*/"val",
            /*16*/"all",
            /*17*/"type"
    );
}
