/*
 * Builds a StyleDefinition from the current XML element, which is expected to be styleDef, by
 * stepping through its children and branching on each tag's position in childTags. Style labels
 * are read by readStyleLabel, which hands txPr children to readTextProperties. Each of these loops
 * accepts its own subset of the same tag table. One parser object serves a single parseStyleDef
 * call and shares its XML reader, document reader and options with the nested readers.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class StyleDefParser extends ShapeXmlHelper
{
    /**
     * Private so that parsing starts through parseStyleDef; the options field named relationships
     * is passed to every nested parser and to readDoubleAttr.
     */
    private StyleDefParser(AbstractDocumentReader reader, DocumentCompliance options)
    {
        this.reader = reader;
        this.xml = reader.getNodeBuilder();
        this.relationships = options;
    }

    static StyleDefinition parseStyleDef(AbstractDocumentReader reader, DocumentCompliance options) throws Exception
    {
        StyleDefParser parser = new StyleDefParser(reader, options);
        return parser.readStyleDef();
    }

    private StyleDefinition readStyleDef() throws Exception
    {
        // Any other element returns null before any attribute or child is read.
        if (!"styleDef".equals(this.xml.getLocalName()))
            return null;

        StyleDefinition result = new StyleDefinition();

        // A missing uniqueId or minVer becomes an empty string, not null.
        result.setUniqueId(this.xml.getAttribute("uniqueId", ""));
        result.setMinVer(this.xml.getAttribute("minVer", ""));

        // sc gathers style labels, fc the title entries and lc the desc entries. Turning them into
        // arrays at the end means these three fields are always set, possibly to empty arrays,
        // while effects, scene and extensions stay unset when their tags are absent.
        ArrayList<NamedFormatting> sc = new ArrayList<NamedFormatting>();
        ArrayList<LocalizedText> fc = new ArrayList<LocalizedText>();
        ArrayList<LocalizedText> lc = new ArrayList<LocalizedText>();

        while (this.xml.moveToNextChild("styleDef"))
        {
            switch (childTags.indexOf(this.xml.getLocalName()))
            {
                case 0: // title
                    // title and desc go through the same parseCategoryAxis call; title entries end
                    // up in setFillColors and desc entries in setLineColors.
                    NodeUtils.addItem(fc, ChartCategoryParser.parseCategoryAxis(this.xml));
                    break;

                case 1: // description
                    NodeUtils.addItem(lc, ChartCategoryParser.parseCategoryAxis(this.xml));
                    break;

                case 2: // category list
                    // A repeated catLst, scene3d or extLst replaces the earlier value, so the last
                    // one wins.
                    result.setEffects(ChartCategoryParser.parseCategoryList(this.xml));
                    break;

                case 3: // style label
                    NamedFormatting styleDef = readStyleLabel();
                    NodeUtils.addItem(sc, styleDef);
                    break;

                case 4: // 3d scene properties
                    result.setScene3d(Scene3DReader.parseScene3d(this.reader, this.relationships));
                    break;

                case 5: // extension list
                    result.setExtensions(DrawingElementReader.read(this.reader));
                    break;

                default:
                    // Known tags outside this loop's set (style, txPr, sp3d, flatTx) land here
                    // along with unknown ones.
                    unexpectedAttributeError(this.xml);
                    break;

            }
        }

        result.setStyleLabels(sc.toArray(new NamedFormatting[]{}));
        result.setFillColors(fc.toArray(new LocalizedText[]{}));
        result.setLineColors(lc.toArray(new LocalizedText[]{}));

        return result;
    }

    /**
     * Reads one styleLbl: its name attribute, then scene3d, extLst, style, txPr and sp3d children;
     * a repeated child overwrites the previous one.
     */
    private NamedFormatting readStyleLabel() throws Exception
    {
        NamedFormatting result = new NamedFormatting();

        result.setName(this.xml.getAttribute("name", ""));

        while (this.xml.moveToNextChild("styleLbl"))
        {
            switch (childTags.indexOf(this.xml.getLocalName()))
            {
                case 4: // 3d scene properties
                    result.setLineFormat(Scene3DReader.parseScene3d(this.reader, this.relationships));
                    break;

                case 5: // extension list
                    result.setExtensions(DrawingElementReader.read(this.reader));
                    break;

                case 6: // style
                    result.setTextFormat(StyleParser.readStyle(this.xml, this.relationships));
                    break;

                case 7: // text properties
                    result.setEffectFormat(readTextProperties());
                    break;

                case 8: // 3d shape properties
                    result.setFillFormat(Scene3DReader.parseShape3d(this.reader, this.relationships));
                    break;

                default:
                    unexpectedAttributeError(this.xml);
                    break;

            }
        }

        return result;
    }

    /**
     * Accepts only sp3d and flatTx under txPr; sp3d goes to setSize and flatTx to setPosition.
     */
    private ShapeAnchorHolder readTextProperties() throws Exception
    {
        ShapeAnchorHolder result = new ShapeAnchorHolder();

        while (this.xml.moveToNextChild("txPr"))
        {
            switch (childTags.indexOf(this.xml.getLocalName()))
            {
                case 8: // 3d shape properties
                    result.setSize(Scene3DReader.parseShape3d(this.reader, this.relationships));
                    break;

                case 9: // flat text
                    result.setPosition(readTextRotation());
                    break;

                default:
                    unexpectedAttributeError(this.xml);
                    break;

            }
        }

        return result;
    }

    /**
     * Reads the z attribute as a double, defaulting to 0.0 when absent, so z="12.5" gives 12.5; it
     * does not move the reader.
     */
    private Measure readTextRotation()
    {
        Measure result = new Measure();
        result.setValue(this.xml.readDoubleAttr("z", 0.0, this.relationships));
        return result;
    }

    private XmlReader xml;
    private AbstractDocumentReader reader;
    private DocumentCompliance relationships;

    /**
     * All three readers switch on these positions, so reordering or inserting a tag breaks the
     * case labels in every switch.
     */
    private static final KeywordTable childTags = new KeywordTable(
        new String[]
        {
		    "title", "desc", "catLst", "styleLbl", "scene3d", "extLst",
		    "style", "txPr", "sp3d", "flatTx"
        }
    );
}
