/*
 * Reads a diagram dataModel XML element into a DataModelContainer: its point list, connection
 * list, whole and bg formatting, and extensions. Each parser walks the children of its current
 * element with moveToNextChild, passing the name of the element being walked. It dispatches on
 * each child's local name by looking it up in elementNames and switching on the int constants that
 * mirror the table's positions. All methods share one reader cursor, so an element's attributes
 * are read before its children. Points come either as plain pt elements or wrapped in
 * AlternateContent: there, Choice fills the point and Fallback fills a separate node stored as its
 * parent node.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DataModelReader extends ShapeXmlHelper {

    /**
     * Private, so instances exist only inside parseDataModel, each bound to one reader.
     */
    private DataModelReader(
            AbstractDocumentReader reader) {
        this.reader = reader;
    }

    /**
     * Returns null without walking any children when the cursor is not on a dataModel element.
     * Otherwise it returns a container filled from whichever children appear.
     */
    static DataModelContainer parseDataModel(
            AbstractDocumentReader reader) throws Exception {
        XmlReader xml = reader.getNodeBuilder();
        if (!"dataModel".equals(xml.getLocalName())) {
            return null;
        }

        DataModelReader parser = new DataModelReader(reader);
        // A child that never appears leaves the matching container field unset by this method. A
        // child that appears twice overwrites the earlier result.
        DataModelContainer model = new DataModelContainer();

        while (xml.moveToNextChild("dataModel")) {
            // indexOf gives the name's position in elementNames, and an index that matches no case
            // goes to default. For example, "cxnLst" sits at position 1, which equals
            // ParseNameConnections.
            switch (DataModelReader.elementNames.indexOf(xml.getLocalName())) {
            case ParseNameList:
                model.setPoints(parser.parsePoints());
                break;

            case ParseNameConnections:
                model.setTransitions(parser.parseConnections());
                break;

            case ParseNameWhole:
                model.setTextModel(parser.parseWhole());
                break;

            case ParseNameBackground:
                model.setBackground(parser.parseBackground());
                break;

            case ParseNameExtensions:
                // The extLst child is handed to DrawingElementReader along with the shared reader,
                // instead of being read here.
                model.setExtensions(DrawingElementReader.read(reader));
                break;

            default:
                unexpectedAttributeError(xml);
                break;
            }
        }

        return model;
    }

    /**
     * The six fill element names, noFill through grpFill, share one FillParser call, and a later
     * fill replaces an earlier one.
     */
    private DataModelBackground parseBackground() throws Exception {
        DataModelBackground props = new DataModelBackground();

        while (reader.getNodeBuilder().moveToNextChild("bg")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            case ParseNameEmptyFill:
            case ParseNameSolidFill:
            case ParseNameGradientFill:
            case ParseNameSlipFill:
            case ParseNamePatternFill:
            case ParseNameGroupFill:
                props.setFill(FillParser.parseFill(reader));
                break;

            // effectLst and effectDag call the same parser and differ only in the third argument,
            // which is true for effectDag. Either result is stored with setLine.
            case ParseNameEffectList:
                props.setLine(EffectParser.parseEffectList(reader, false, false));
                break;

            case ParseNameEffectDag:
                props.setLine(EffectParser.parseEffectList(reader, false, true));
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }

        return props;
    }

    /**
     * An effectLst or effectDag result goes to setOutline and an ln child goes to setFormat. Each
     * replaces any earlier value of its kind.
     */
    private ShapeFormatHolder parseWhole() throws Exception {
        ShapeFormatHolder format = new ShapeFormatHolder();

        while (reader.getNodeBuilder().moveToNextChild("whole")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            case ParseNameEffectList:
                format.setOutline(EffectParser.parseEffectList(reader, false, false));
                break;

            case ParseNameEffectDag:
                format.setOutline(EffectParser.parseEffectList(reader, false, true));
                break;

            case ParseNameLine:
                format.setFormat(LineStyleParser.parseLine(reader));
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }

        return format;
    }

    /**
     * Gathers each cxn child of cxnLst in document order. An empty cxnLst gives a zero-length
     * array, not null.
     */
    private Transition[] parseConnections() {
        ArrayList<Transition> list = new ArrayList<Transition>();

        while (reader.getNodeBuilder().moveToNextChild("cxnLst")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            case ParseNameConnection:
                NodeUtils.addItem(list, parseConnection());
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }

        return list.toArray(new Transition[0]);
    }

    /**
     * Builds a transition only from the cxn element's attributes and never walks its children.
     * srcOrd feeds setIndex and destOrd feeds setOrder, both 0 when missing. parTransId feeds
     * setFirstChild and sibTransId feeds setNextSibling, each defaulting to "0", while modelId,
     * srcId and destId default to an empty string. A missing type defaults to "parOf".
     */
    private Transition parseConnection() {
        Transition connection = new Transition();

        connection.setId(Alignments.parseId(reader.getNodeBuilder().getAttribute("modelId", "")));
        connection.setType(Alignments.parseConnectionType(reader.getNodeBuilder().getAttribute("type", "parOf")));
        connection.setSource(Alignments.parseId(reader.getNodeBuilder().getAttribute("srcId", "")));
        connection.setTarget(Alignments.parseId(reader.getNodeBuilder().getAttribute("destId", "")));
        connection.setIndex(reader.getNodeBuilder().getIntAttribute("srcOrd", 0));
        connection.setOrder(reader.getNodeBuilder().getIntAttribute("destOrd", 0));
        connection.setFirstChild(Alignments.parseId(reader.getNodeBuilder().getAttribute("parTransId", "0")));
        connection.setNextSibling(Alignments.parseId(reader.getNodeBuilder().getAttribute("sibTransId", "0")));
        // presId is stored as the raw attribute string and is not parsed as an id.
        connection.setLabel(reader.getNodeBuilder().getAttribute("presId", ""));

        return connection;
    }

    /**
     * A pt child is parsed directly and an AlternateContent child goes through parsePoint. Both
     * kinds land in one array in document order.
     */
    private DiagramNode[] parsePoints() throws Exception {
        ArrayList<DiagramNode> list = new ArrayList<DiagramNode>();

        while (reader.getNodeBuilder().moveToNextChild("ptLst")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            case ParseNamePointList:
                NodeUtils.addItem(list, parseNodePoint());
                break;

            case ParseNameAloneNode:
                NodeUtils.addItem(list, parsePoint());
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }

        return list.toArray(new DiagramNode[0]);
    }

    /**
     * Copies the AlternateContent element's own attributes into the point's extras under their
     * qualified names. Its Choice and Fallback children then fill the point and its parent node.
     */
    private DiagramNode parsePoint() throws Exception {
        DiagramNode point = new DiagramNode();
        while (reader.getNodeBuilder().moveToNextAttribute(false)) {
            // A prefixed attribute is keyed as prefix, colon, local name, so prefix p with local
            // name x gives "p:x". An unprefixed attribute uses its local name alone.
            String name = (StringUtil2.isNotEmpty(reader.getNodeBuilder().getPrefix())) ?
                    MessageFormatter.format("{0}:{1}", new Object[] { reader.getNodeBuilder().getPrefix(), reader.getNodeBuilder().getLocalName() })
                    : reader.getNodeBuilder().getLocalName();

            NodeUtils.putValue(point.getExtras(), name, reader.getNodeBuilder().getValue());
        }

        // Moves the cursor back from the last attribute to the element, so the child walk starts
        // from AlternateContent itself.
        reader.getNodeBuilder().moveToElement();
        while (reader.getNodeBuilder().moveToNextChild("AlternateContent")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            case ParseNameChoice:
                parseChoice(point);
                break;

            case ParseNameFallback:
                parseFallback(point);
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }

        return point;
    }

    /**
     * Each Fallback replaces the point's parent node with a new DiagramNode, and every pt child
     * inside it is parsed into that node. Several pt children therefore overwrite one another's
     * owner, type and target.
     */
    private void parseFallback(DiagramNode point) throws Exception {
        point.setParentNode(new DiagramNode());
        while (reader.getNodeBuilder().moveToNextChild("Fallback")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            case ParseNamePointList:
                parsePointBody(point.getParentNode());
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }
    }

    /**
     * Choice attributes go into the point's attributes map, unlike AlternateContent's, which go
     * into extras. The pt children then fill the point itself.
     */
    private void parseChoice(DiagramNode point) throws Exception {
        while (reader.getNodeBuilder().moveToNextAttribute(false)) {
            String name = (StringUtil2.isNotEmpty(reader.getNodeBuilder().getPrefix()))
                    ? MessageFormatter.format("{0}:{1}", new Object[] { reader.getNodeBuilder().getPrefix(), reader.getNodeBuilder().getLocalName() })
                    : reader.getNodeBuilder().getLocalName();
            NodeUtils.putValue(point.getAttributes(), name, reader.getNodeBuilder().getValue());
        }

        // Same return from attributes to the element as in parsePoint, needed before walking
        // Choice's children.
        reader.getNodeBuilder().moveToElement();
        while (reader.getNodeBuilder().moveToNextChild("Choice")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            case ParseNamePointList:
                parsePointBody(point);
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }
    }

    /**
     * A plain pt element gets a fresh node that parsePointBody fills.
     */
    private DiagramNode parseNodePoint() throws Exception {
        DiagramNode point = new DiagramNode();
        parsePointBody(point);
        return point;
    }

    /**
     * Reads the pt element's attributes first, with type defaulting to "node" and cxnId to "0". It
     * then reads the extLst, spPr, t and prSet children, and a repeated child replaces the earlier
     * value.
     */
    private void parsePointBody(DiagramNode point) throws Exception {
        point.setOwner(Alignments.parseId(reader.getNodeBuilder().getAttribute("modelId", "")));
        point.setType(Alignments.parsePointType(reader.getNodeBuilder().getAttribute("type", "node")));
        point.setTarget(Alignments.parseId(reader.getNodeBuilder().getAttribute("cxnId", "0")));

        while (reader.getNodeBuilder().moveToNextChild("pt")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            case ParseNameExtensions:
                point.setExtensions(DrawingElementReader.read(reader));
                break;

            case ParseNameStyleElement:
                // Each spPr gets new FormatProperties that readShapeProperties fills in place. A
                // repeated spPr replaces the earlier one.
                point.setLineStyle(new FormatProperties());
                ShapeXmlReader.readShapeProperties(reader, point.getLineStyle());
                break;

            // The t child gets a new ElementContainer that ColorParser fills in place, with "t"
            // passed along.
            case ParseNameThemePropertySet:
                point.setFillStyle(new ElementContainer());
                ColorParser.parse(reader, point.getFillStyle(), "t");
                break;

            case ParseNamePresentationSet:
                point.setEffectStyle(parsePresentationSet());
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }
    }

    /**
     * Reads the prSet element's attributes into numbered slots of getTextStyle, then its
     * presLayoutVars and style children.
     */
    private DiagramPresentationSet parsePresentationSet() {
        DiagramPresentationSet set = new DiagramPresentationSet();

        while (reader.getNodeBuilder().moveToNextAttribute()) {
            // Attribute names are looked up in the same table as element names. Slots follow table
            // order starting at presAssocID, so slot = table index minus 22: presAssocID at 22
            // goes to slot 0 and custRadScaleInc at 49 goes to slot 27.
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            // presAssocID is parsed as an id. presStyleIdx, presStyleCnt, custAng, custSzX and
            // custSzY are read as ints. coherent3DOff, phldr, custFlipVert, custFlipHor and custT
            // are read as booleans. The rest are kept as strings, apart from the scaled values
            // below.
            case ParseNameAssociation:
                set.getTextStyle().set(0, Alignments.parseId(reader.getNodeBuilder().getValue()));
                break;

            case ParseNameStyleName:
                set.getTextStyle().set(1, reader.getNodeBuilder().getValue());
                break;

            case ParseNameStyleLabel:
                set.getTextStyle().set(2, reader.getNodeBuilder().getValue());
                break;

            case ParseNameStyleIdentifier:
                set.getTextStyle().set(3, reader.getNodeBuilder().getIntValue());
                break;

            case ParseNameStyleCount:
                set.getTextStyle().set(4, reader.getNodeBuilder().getIntValue());
                break;

            case ParseNameLoadTypeIdentifier:
                set.getTextStyle().set(5, reader.getNodeBuilder().getValue());
                break;

            case ParseNameLoadCategoryIdentifier:
                set.getTextStyle().set(6, reader.getNodeBuilder().getValue());
                break;

            case ParseNameClassTypeIdentifier:
                set.getTextStyle().set(7, reader.getNodeBuilder().getValue());
                break;

            case ParseNameClassCategoryIdentifier:
                set.getTextStyle().set(8, reader.getNodeBuilder().getValue());
                break;

            case ParseNameColorTypeIdentifier:
                set.getTextStyle().set(9, reader.getNodeBuilder().getValue());
                break;

            case ParseNameColorCategoryIdentifier:
                set.getTextStyle().set(10, reader.getNodeBuilder().getValue());
                break;

            case ParseNameAngle3DCoherence:
                set.getTextStyle().set(11, reader.getNodeBuilder().getValueAsBoolean());
                break;

            case ParseNamePlaceholderType:
                set.getTextStyle().set(12, reader.getNodeBuilder().getValue());
                break;

            case ParseNamePlaceholder:
                set.getTextStyle().set(13, reader.getNodeBuilder().getValueAsBoolean());
                break;

            case ParseNameAngleAdjust:
                set.getTextStyle().set(14, reader.getNodeBuilder().getIntValue());
                break;

            case ParseNameFlipAngle:
                set.getTextStyle().set(15, reader.getNodeBuilder().getValueAsBoolean());
                break;

            case ParseNameFlipHorizontalAngle:
                set.getTextStyle().set(16, reader.getNodeBuilder().getValueAsBoolean());
                break;

            case ParseNameCustomSizeX:
                set.getTextStyle().set(17, reader.getNodeBuilder().getIntValue());
                break;

            case ParseNameCustomSizeY:
                set.getTextStyle().set(18, reader.getNodeBuilder().getIntValue());
                break;

            // The scale, linear-factor and radial attributes go through evaluateInt rather than
            // being read as plain ints.
            case ParseNameCustomScaleX:
                set.getTextStyle().set(19, evaluateInt(reader.getNodeBuilder().getValue()));
                break;

            case ParseNameCustomScaleY:
                set.getTextStyle().set(20, evaluateInt(reader.getNodeBuilder().getValue()));
                break;

            case ParseNameCustomTextHorizontalAngle:
                set.getTextStyle().set(21, reader.getNodeBuilder().getValueAsBoolean());
                break;

            case ParseNameCustomLinearFactorX:
                set.getTextStyle().set(22, evaluateInt(reader.getNodeBuilder().getValue()));
                break;

            case ParseNameCustomLinearFactorY:
                set.getTextStyle().set(23, evaluateInt(reader.getNodeBuilder().getValue()));
                break;

            case ParseNameCustomLinearFactorNeighborX:
                set.getTextStyle().set(24, evaluateInt(reader.getNodeBuilder().getValue()));
                break;

            case ParseNameCustomLinearFactorNeighborY:
                set.getTextStyle().set(25, evaluateInt(reader.getNodeBuilder().getValue()));
                break;

            case ParseNameCustomRadialScaleRadius:
                set.getTextStyle().set(26, evaluateInt(reader.getNodeBuilder().getValue()));
                break;

            case ParseNameCustomRadialScaleIncrement:
                set.getTextStyle().set(27, evaluateInt(reader.getNodeBuilder().getValue()));
                break;

            // Unknown prSet attributes go to unexpectedTagOrAttrError, not the
            // unexpectedAttributeError used for unknown children.
            default:
                unexpectedTagOrAttrError(reader.getNodeBuilder());
                break;
            }
        }

        while (reader.getNodeBuilder().moveToNextChild("prSet")) {
            switch (this.elementNames.indexOf(reader.getNodeBuilder().getLocalName())) {
            // The presLayoutVars child is read by ChartCategoryParser.parseAxisProperties and
            // stored with setFill. The style child goes through StyleParser with the import
            // settings and is stored with setOutline.
            case ParseNameAlternateFill:
                set.setFill(ChartCategoryParser.parseAxisProperties(reader.getNodeBuilder()));
                break;

            case ParseNameStyle:
                set.setOutline(StyleParser.readStyle(reader.getNodeBuilder(), reader.getImportSettings()));
                break;

            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }

        return set;
    }

    /**
     * Parses the attribute text as a scale under the reader's import settings, converts it to
     * fixed point, and then to an int through DoubleUtil.
     */
    private int evaluateInt(String value) {
        return DoubleUtil.toInt(PercentConverter.toFixedPoint(PercentConverter.parseScale(value, reader.getImportSettings())));
    }

    /**
     * The only instance state: every parse method reads and advances this reader's shared XML
     * cursor.
     */
    private AbstractDocumentReader reader;

    /**
     * Local names of elements and attributes. Each name's position must equal the ParseName
     * constant that the switches compare against.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable elementNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "ptLst",
            "cxnLst",
            "whole",
            "bg",
            "extLst",

            "noFill",
            "solidFill",
            "gradFill",
            "blipFill",
            "pattFill",
            "grpFill",

            "effectLst",
            "effectDag",

            "ln",

            "cxn",
            "pt",
            "AlternateContent",
            "Choice",
            "Fallback",

            "spPr",
            "t",

            "prSet",
            "presAssocID",
            "presName",
            "presStyleLbl",
            "presStyleIdx",
            "presStyleCnt",
            "loTypeId",
            "loCatId",
            "qsTypeId",
            "qsCatId",
            "csTypeId",
            "csCatId",
            "coherent3DOff",
            "phldrT",
            "phldr",
            "custAng",
            "custFlipVert",
            "custFlipHor",
            "custSzX",
            "custSzY",
            "custScaleX",
            "custScaleY",
            "custT",
            "custLinFactX",
            "custLinFactY",
            "custLinFactNeighborX",
            "custLinFactNeighborY",
            "custRadScaleRad",
            "custRadScaleInc",

            "presLayoutVars",
            "style");

    /**
     * Positions in elementNames, from 0 for ptLst to 51 for style. Inserting a name into the table
     * shifts every later index, so each constant after it must move up by one as well, or a switch
     * takes the wrong branch.
     */
    private static final int ParseNameList = 0,
            ParseNameConnections = 1,
            ParseNameWhole = 2,
            ParseNameBackground = 3,
            ParseNameExtensions = 4,

            ParseNameEmptyFill = 5,
            ParseNameSolidFill = 6,
            ParseNameGradientFill = 7,
            ParseNameSlipFill = 8,
            ParseNamePatternFill = 9,
            ParseNameGroupFill = 10,

            ParseNameEffectList = 11,
            ParseNameEffectDag = 12,

            ParseNameLine = 13,

            ParseNameConnection = 14,
            ParseNamePointList = 15,
            ParseNameAloneNode = 16,
            ParseNameChoice = 17,
            ParseNameFallback = 18,

            ParseNameStyleElement = 19,
            ParseNameThemePropertySet = 20,

            ParseNamePresentationSet = 21,
            ParseNameAssociation = 22,
            ParseNameStyleName = 23,
            ParseNameStyleLabel = 24,
            ParseNameStyleIdentifier = 25,
            ParseNameStyleCount = 26,
            ParseNameLoadTypeIdentifier = 27,
            ParseNameLoadCategoryIdentifier = 28,
            ParseNameClassTypeIdentifier = 29,
            ParseNameClassCategoryIdentifier = 30,
            ParseNameColorTypeIdentifier = 31,
            ParseNameColorCategoryIdentifier = 32,
            ParseNameAngle3DCoherence = 33,
            ParseNamePlaceholderType = 34,
            ParseNamePlaceholder = 35,
            ParseNameAngleAdjust = 36,
            ParseNameFlipAngle = 37,
            ParseNameFlipHorizontalAngle = 38,
            ParseNameCustomSizeX = 39,
            ParseNameCustomSizeY = 40,
            ParseNameCustomScaleX = 41,
            ParseNameCustomScaleY = 42,
            ParseNameCustomTextHorizontalAngle = 43,
            ParseNameCustomLinearFactorX = 44,
            ParseNameCustomLinearFactorY = 45,
            ParseNameCustomLinearFactorNeighborX = 46,
            ParseNameCustomLinearFactorNeighborY = 47,
            ParseNameCustomRadialScaleRadius = 48,
            ParseNameCustomRadialScaleIncrement = 49,

            ParseNameAlternateFill = 50,
            ParseNameStyle = 51;
}
