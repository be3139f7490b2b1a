/*
 * Reads a styleDef XML element into a StyleDef through a single-use parser instance. The parser
 * shares its XML reader and compliance context with the helper parsers it calls. parseStyleDef
 * loops over child elements and dispatches on their index in ELEMENT_NAMES. It delegates styleLbl
 * to parseStyleLabel, which in turn delegates txPr to parseTextProperties. Collected lists become
 * arrays only after the loop ends. Unrecognized tags are passed to reportUnexpectedTag, and
 * parsing continues.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

final class StyleDefParser extends ShapeTagUtil {
    private DocumentReaderBase reader;

    private ElementReader2 xmlReader;

    private SaveCompliance context;


    /**
     * Caches the reader's XML reader once, so every nested parse step reads from the same
     * position.
     */
    private StyleDefParser(DocumentReaderBase reader, SaveCompliance context) {
        this.reader = reader;
        this.xmlReader = reader.getXmlReader();
        this.context = context;
    }

    /**
     * Expects the reader to be positioned on the styleDef element.
     */
    static StyleDef parse(DocumentReaderBase reader, SaveCompliance context) throws Exception {
        StyleDefParser parser = new StyleDefParser(reader, context);

        return parser.parseStyleDef();
    }

    private StyleDef parseStyleDef() throws Exception {
        // <styleDef>

        if (!"styleDef".equals(xmlReader.getLocalName())) {
            // If the current element is not styleDef, nothing is read and null is returned.
            return null;
        }

        StyleDef styleDef = new StyleDef();

        // Missing attributes become empty strings, not null.
        styleDef.setUniqueId(xmlReader.getAttribute("uniqueId", ""));
        styleDef.setMinVer(xmlReader.getAttribute("minVer", ""));

        ArrayList<NamedChartItem> labelStyles = new ArrayList<NamedChartItem>();
        ArrayList<NameValuePair2> lineStyles = new ArrayList<NameValuePair2>();
        ArrayList<NameValuePair2> connectorStyles = new ArrayList<NameValuePair2>();

        while (xmlReader.hasNextElement("styleDef")) {
            switch (ELEMENT_NAMES.indexOf(xmlReader.getLocalName())) {
                // By the code, each title entry goes into lineStyles and each desc entry goes into
                // connectorStyles.
                case 0:
                    // <title>
                    CollectionUtil.export(lineStyles, SmartArtParser.parseLangElement(xmlReader));
                    break;

                case 1:
                    // <desc>
                    CollectionUtil.export(connectorStyles, SmartArtParser.parseLangElement(xmlReader));

                    break;

                // A repeated catLst or scene3d element replaces the earlier value, because these
                // are set directly rather than collected.
                case 2:
                    // <catLst>
                    styleDef.setColorStyles(SmartArtParser.parseCategoryList(xmlReader));
                    break;

                case 3:
                    // <styleLbl>
                    CollectionUtil.export(labelStyles, parseStyleLabel());
                    break;

                case 4:
                    // <scene3d>
                    styleDef.setFillStyle(Scene3DParser.readScene3D(reader, context));
                    break;

                case 5:
                    // <extLst>
                    styleDef.setExtensions(ExtensionReader.read(reader));
                    break;

                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }

        // All three arrays are set even when empty, so StyleDef.findLabelStyle can iterate them
        // without a null check.
        styleDef.setLabelStyles(labelStyles.toArray(new NamedChartItem[0]));
        styleDef.setLineStyles(lineStyles.toArray(new NameValuePair2[0]));
        styleDef.setConnectorStyles(connectorStyles.toArray(new NameValuePair2[0]));

        return styleDef;
    }

    private NamedChartItem parseStyleLabel() throws Exception {
        NamedChartItem label = new NamedChartItem();

        label.setName(xmlReader.getAttribute("name", ""));

        while (xmlReader.hasNextElement("styleLbl")) {
            // This switch shares ELEMENT_NAMES indexes, and only entries 4–8 are accepted here. A
            // title or catLst element inside styleLbl is reported as unexpected.
            switch (ELEMENT_NAMES.indexOf(xmlReader.getLocalName())) {
                case 4:
                    // <scene3d>
                    label.setRange(Scene3DParser.readScene3D(reader, context));
                    break;

                case 5:
                    // <extLst>
                    label.setExtensions(ExtensionReader.read(reader));
                    break;


                case 6:
                    // <style>
                    label.setLayout(StyleParser.parseStyles(xmlReader, context));
                    break;

                case 7:
                    // <txPr>
                    label.setFill(parseTextProperties());
                    break;

                case 8:
                    // <sp3d>
                    label.setStyle(Scene3DParser.readShape3D(reader, context));
                    break;

                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }

        return label;
    }

    /**
     * Accepts only sp3d and flatTx. Each one overwrites the earlier value if it is repeated.
     */
    private ShapeRefHolder parseTextProperties() throws Exception {
        // <txPr>

        ShapeRefHolder style = new ShapeRefHolder();

        while (xmlReader.hasNextElement("txPr")) {
            switch (ELEMENT_NAMES.indexOf(xmlReader.getLocalName())) {
                case 8:
                    // <sp3d>
                    style.setFill(Scene3DParser.readShape3D(reader, context));
                    break;

                case 9:
                    // <flatTx>
                    style.setGeometry(parseTextProperty());
                    break;

                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }

        return style;
    }

    private AlphaValue parseTextProperty() {
        AlphaValue value = new AlphaValue();

        // Only the "z" attribute is read. When it is missing, the value defaults to 0.0.
        value.setOpacity(xmlReader.readDoubleAttr("z", 0.0, context));

        return value;
    }

    /**
     * Position in this table is the case number in all three switches, so reordering entries would
     * misroute every element.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable("title",
                                                                    "desc",
                                                                    "catLst",
                                                                    "styleLbl",
                                                                    "scene3d",
                                                                    "extLst",
                                                                    "style",
                                                                    "txPr",
                                                                    "sp3d",
                                                                    "flatTx");
}
