/*
 * Builds a FunctionDefinition and its tree of layout objects from a layoutDef element by recursive
 * descent over the element reader. One private parser instance holds the DocumentReaderBase, and
 * every instance method reads the reader's current element through it. Each container method first
 * reads its own attributes, then loops while the reader is still inside that element and
 * dispatches each child on its position in elementNames. Children with no matching case go to
 * reportUnexpectedTag. forEach, if and else accept the same child kinds and recurse into
 * layoutNode, forEach and choose; layoutNode accepts those kinds and also varLst.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlReader;
import java.util.ArrayList;

/**
 * Extends ShapeTagUtil, which supplies reportUnexpectedTag for every default branch.
 */
final class LayoutDefParser extends ShapeTagUtil
{
	/**
	 * Set once by the constructor; all parse methods read the same element cursor through it, so
	 * calls must follow the document's element order.
	 */
	private DocumentReaderBase reader;
	
	private LayoutDefParser(DocumentReaderBase reader)
	{
		this.reader = reader;
	}
	
	/**
	 * Entry point. Returns null without reading anything more when the reader is not on a
	 * layoutDef element. The localName argument only names the new FunctionDefinition and is not
	 * checked. The uniqueId, minVer and defStyle attributes become name, category and description,
	 * each defaulting to the empty string.
	 */
	static FunctionDefinition parseLayoutDef(DocumentReaderBase reader, String localName) throws Exception
    {
        ElementReader2 elementReader = reader.getElementReader();
        if (!"layoutDef".equals(elementReader.getLocalName()))
        {
            return null;
        }

        LayoutDefParser parser = new LayoutDefParser(reader);
        
        // The private constructor is used only here, so each layoutDef gets its own parser bound
        // to the caller's reader.
        FunctionDefinition def = new FunctionDefinition(localName);
        def.setName(elementReader.getAttribute("uniqueId", ""));
        def.setCategory(elementReader.getAttribute("minVer", ""));
        def.setDescription(elementReader.getAttribute("defStyle", ""));
        ArrayList title = new ArrayList();
        ArrayList desc = new ArrayList();
        // Loops until the reader leaves layoutDef. The case labels follow the order of names in
        // elementNames: 0 is title, 1 is desc, and so on up to 7 for extLst.
        while (elementReader.isElement("layoutDef"))
        {
            switch (elementNames.lookup(elementReader.getLocalName()))
            {
                case 0: //'\0'
                	CollectionUtil.add(title, SmartArtParser.parseLangElement(elementReader));
                    break;

                case 1: // '\001'
                	CollectionUtil.add(desc, SmartArtParser.parseLangElement(elementReader));
                    break;

                // A repeated catLst replaces the earlier category list rather than adding to it.
                case 2: // '\002'
                	def.setParameters(SmartArtParser.parseCategoryList(elementReader));
                    break;

                // sampData, styleData and clrData all use parseDataModel, but they go to different
                // slots: sampData (3) to the first operand, clrData (5) to the second, styleData
                // (4) to the third.
                case 3: // '\003'
                    def.setFirstOperand(parser.parseDataModel());
                    break;

                case 4: // '\004'
                    def.setThirdOperand(parser.parseDataModel());
                    break;

                case 5: // '\005'
                    def.setSecondOperand(parser.parseDataModel());
                    break;

                // Only one top-level layoutNode is kept; a second one overwrites the first.
                case 6: // '\006'
                    def.setReturnType(parser.parseLayoutNode());
                    break;

                case 7: // '\007'
                    def.setExtensions(ExtensionReader.read(reader));
                    break;

                // Any child not listed above, including dataModel or alg directly under layoutDef,
                // is reported rather than parsed.
                default:
                    reportUnexpectedTag(elementReader);
                    break;
            }
        }

        // The zero-length typed array only fixes the element type for toArray. With no title
        // children the result is an empty array, not null.
        LocalizedText titles[] = new LocalizedText[0];
        def.setTitles((LocalizedText[])title.toArray(titles));
        LocalizedText descriptions[] = new LocalizedText[0];
        def.setDescriptions((LocalizedText[])desc.toArray(descriptions));
        return def;
    }
	
	/**
	 * Shared by sampData, styleData and clrData. It reads the element's own local name so the loop
	 * ends at the matching end of whichever of the three it was called on.
	 */
	private DiagramData parseDataModel() throws Exception
    {
		// Must be read before advance() moves the reader off this element.
		String localName = reader.getElementReader().getLocalName();
		boolean useDef = XmlReader.parseBoolean(reader.getElementReader().getAttribute("useDef", ""));
        reader.getElementReader().advance();
        DiagramData data = null;
        // Only dataModel children are parsed. If several appear, the last one wins; if none
        // appear, the method returns null.
        while (reader.getElementReader().isElement(localName))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 8: // '\b'
                    data = DataModelParser.parse(reader);
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }
        // The useDef flag is kept only when a dataModel was found; with no dataModel it is dropped
        // along with the null result.
        if (data != null) data.setHasStyle(useDef);
        return data;
    }
	
	/**
	 * Recursive for nested layoutNode elements. All child kinds (algorithms, shapes, presOf,
	 * constraint and rule lists, variable lists, forEach, choose and nested nodes) go into one
	 * mixed children list in document order.
	 */
	private ElementNode3 parseLayoutNode() throws Exception
    {
		ElementNode3 node = new ElementNode3();
        node.setName(reader.getElementReader().getAttribute("name", ""));
        node.setLabel(reader.getElementReader().getAttribute("styleLbl", ""));
        // chOrder defaults to "b" when absent, unlike most attributes here, which default to the
        // empty string.
        node.setLevel(EnumParser.parseChildOrder(reader.getElementReader().getAttribute("chOrder", "b")));
        node.setText(reader.getElementReader().getAttribute("moveWith", ""));
        node.setChildren(new ArrayList());
        while (reader.getElementReader().isElement("layoutNode"))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                // Each nested layoutNode is parsed to its end by this same method before the outer
                // loop continues.
                case 6: // '\006'
                    CollectionUtil.add(node.getChildren(), parseLayoutNode());
                    break;

                case 7: // '\007'
                    node.setExtensions(ExtensionReader.read(reader));
                    break;

                case 9: // '\t'
                    CollectionUtil.add(node.getChildren(), parseAlgorithm());
                    break;

                case 10: // '\n'
                    CollectionUtil.add(node.getChildren(), parseShape());
                    break;

                case 11: // '\013'
                    CollectionUtil.add(node.getChildren(), parsePresOf());
                    break;

                case 12: // '\f'
                    CollectionUtil.add(node.getChildren(), parseConstraintList());
                    break;

                case 13: // '\r'
                    CollectionUtil.add(node.getChildren(), parseRuleList());
                    break;

                // varLst is accepted only inside layoutNode; the forEach, if and else loops send
                // it to reportUnexpectedTag.
                case 14: // '\016'
                    CollectionUtil.add(node.getChildren(), SmartArtParser.parseLayoutNode(reader.getElementReader()));
                    break;

                case 15: // '\017'
                    CollectionUtil.add(node.getChildren(), parseForEach());
                    break;

                case 16: // '\020'
                    CollectionUtil.add(node.getChildren(), parseChoose());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }

        return node;
    }
	
	/**
	 * rev defaults to 0. Params are stored in the algorithm's attribute map keyed by their type
	 * attribute.
	 */
	private ElementNode4 parseAlgorithm() throws Exception
    {
		ElementNode4 alg = new ElementNode4();
        alg.setType(EnumParser.parseType(reader.getElementReader().getAttribute("type", "")));
        alg.setLevel(reader.getElementReader().getIntAttribute("rev", 0));
        while (reader.getElementReader().isElement("alg"))
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 7: // '\007'
                    alg.setExtensions(ExtensionReader.read(reader));
                    break;

                case 17: // '\021'
                    // parseParam reads only the two attributes of the current param element.
                    NameValuePair param = parseParam();
                    // The first param with a given name wins. For example, param type="x" val="1"
                    // followed by param type="x" val="2" leaves x mapped to "1".
                    if (!alg.getAttributes().containsKey(param.getName()))
                        alg.getAttributes().put(param.getName(), param.getValue());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }

        return alg;
    }
	
	/**
	 * Returns a pair from the type and val attributes, each defaulting to the empty string; it has
	 * no child loop.
	 */
	private NameValuePair parseParam()
    {
		NameValuePair param = new NameValuePair();
        param.setName(reader.getElementReader().getAttribute("type", ""));
        param.setValue(reader.getElementReader().getAttribute("val", ""));
        return param;
    }
	
	/**
	 * Reads geometry and flags from attributes, then an optional extLst and adjLst. type defaults
	 * to "none"; rot is in degrees and defaults to 0; zOrderOff defaults to 0; hideGeom, lkTxEntry
	 * and blipPhldr default to false.
	 */
	private DiagramNode parseShape() throws Exception
    {
		DiagramNode shape = new DiagramNode();
        shape.setLayoutId(reader.getElementReader().getAttribute("type", "none"));
        shape.setTransform(Angle.ofDegrees(reader.getElementReader().getDoubleAttribute("rot", 0.0D)));
        shape.setZOrder(reader.getElementReader().getIntAttribute("zOrderOff", 0));
        shape.setHidden(reader.getElementReader().getBooleanAttribute("hideGeom", false));
        shape.setLocked(reader.getElementReader().getBooleanAttribute("lkTxEntry", false));
        shape.setEditable(reader.getElementReader().getBooleanAttribute("blipPhldr", false));
        shape.setLabel(reader.getElementReader().getAttribute("blip", ""));
        // Image bytes are fetched only when the blip attribute has text; with no blip the data
        // stays unset.
        if (StringUtil.hasText(shape.getLabel()))
        {
        	shape.getLabel();
        	shape.setData(reader.getImageBytes(shape.getLabel()));
        }
        while (reader.getElementReader().isElement("shape"))
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 7: // '\007'
                    shape.setExtensions(ExtensionReader.read(reader));
                    break;

                // A second adjLst replaces the adjustments of the first.
                case 18: // '\022'
                    shape.setVariables(parseAdjustList());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }

        return shape;
    }
	
	/**
	 * Collects every adj child in order; any other child is reported and skipped.
	 */
	private IntDoubleValue[] parseAdjustList()
    {
		ArrayList list = new ArrayList();
        while (reader.getElementReader().isElement("adjLst"))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 19: // '\023'
                	CollectionUtil.add(list, parseAdjust());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }

        // With no adj children the result is an empty array, so callers never get null from this
        // method.
        IntDoubleValue empty[] = new IntDoubleValue[0];
        return (IntDoubleValue[])list.toArray(empty);
    }
	
	/**
	 * idx defaults to 0 and val to 0.0, so a bare adj element yields index 0 with value 0.0.
	 */
	private IntDoubleValue parseAdjust()
    {
		IntDoubleValue adj = new IntDoubleValue();
        adj.setIndex(reader.getElementReader().getIntAttribute("idx", 0));
        adj.setValue(reader.getElementReader().getDoubleAttribute("val", 0.0D));
        return adj;
    }
	
	/**
	 * Reads only the axis attributes into the block's content object; no children are read here.
	 */
	private ContentBlock2 parsePresOf()
    {
		ContentBlock2 content = new ContentBlock2();
        readAxisAttributes(content.getContent());
        return content;
    }
	
	/**
	 * Shared by presOf, forEach and if. Defaults when absent: axis "none", ptType "all",
	 * hideLastTrans "true", st "1", cnt "0", step "1". Each value goes through its own EnumParser
	 * method before being stored.
	 */
	private void readAxisAttributes(SolverArrays axis)
    {
        axis.setOrder(EnumParser.parseAxis(reader.getElementReader().getAttribute("axis", "none")));
        axis.setRank(EnumParser.parsePtType(reader.getElementReader().getAttribute("ptType", "all")));
        axis.setVisited(EnumParser.parseBool(reader.getElementReader().getAttribute("hideLastTrans", "true")));
        axis.setParent(EnumParser.parseCount(reader.getElementReader().getAttribute("st", "1")));
        axis.setLower(EnumParser.parseCount(reader.getElementReader().getAttribute("cnt", "0")));
        axis.setUpper(EnumParser.parseCount(reader.getElementReader().getAttribute("step", "1")));
    }
	
	/**
	 * Gathers constr children into a fresh track list; other children are reported.
	 */
	private TrackList parseConstraintList()
    {
		TrackList list = new TrackList();
        list.setTracks(new ArrayList());
        while (reader.getElementReader().isElement("constrLst"))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 20: // '\024'
                	CollectionUtil.add(list.getTracks(), parseConstraint());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }

        return list;
    }
	
	/**
	 * A constraint carries two references: one from type, for, forName and ptType, and one from
	 * the ref-prefixed attributes. Missing val gives 0.0 and missing fact gives 1.0.
	 */
	private Sample parseConstraint()
    {
		Sample constraint = new Sample();
        constraint.setLevel(EnumParser.parseOp(reader.getElementReader().getAttribute("op", "none")));
        // parseDoubleAttr is used here so that inf, -inf and nan are accepted as well as plain
        // numbers.
        constraint.setValue(parseDoubleAttr("val", 0.0D));
        constraint.setMin(parseDoubleAttr("fact", 1.0D));
        constraint.setFormula(parseForRef());
        constraint.setRefFormula(parseConstraintRef());
        return constraint;
    }
	
	/**
	 * Same shape as parseForRef but reads refType, refFor, refForName and refPtType. A missing
	 * refType defaults to "none" rather than to the empty string.
	 */
	private TextToken parseConstraintRef()
    {
		int type = EnumParser.parseRefType(reader.getElementReader().getAttribute("refType", "none"));
		int direction = EnumParser.parseRefFor(reader.getElementReader().getAttribute("refFor", "self"));
        String name = reader.getElementReader().getAttribute("refForName", "");
        int ptType = EnumParser.parseRefPtType(reader.getElementReader().getAttribute("refPtType", "all"));
        return new TextToken(type, direction, name, ptType);
    }
	
	/**
	 * Reads the unprefixed type, for, forName and ptType; for defaults to "self" and ptType to
	 * "all".
	 */
	private TextToken parseForRef()
    {
		int type = EnumParser.parseRefType(reader.getElementReader().getAttribute("type", ""));
		int direction = EnumParser.parseRefFor(reader.getElementReader().getAttribute("for", "self"));
        String name = reader.getElementReader().getAttribute("forName", "");
        int ptType = EnumParser.parseRefPtType(reader.getElementReader().getAttribute("ptType", "all"));
        return new TextToken(type, direction, name, ptType);
    }
	
	/**
	 * Gathers rule children into a fresh guide list; other children are reported.
	 */
	private GuideList parseRuleList()
    {
		GuideList list = new GuideList();
        list.setGuides(new ArrayList());
        while (reader.getElementReader().isElement("ruleLst"))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 21: // '\025'
                	CollectionUtil.add(list.getGuides(), parseRule());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }

        return list;
    }
	
	/**
	 * Unlike parseConstraint, missing val, fact and max all become NaN, so a rule can tell an
	 * absent value from an explicit 0.
	 */
	private Guide parseRule()
    {
		Guide rule = new Guide();
        // For example, rule val="5" with no fact gives value 5.0 and min NaN.
        rule.setValue(parseDoubleAttr("val", Double.NaN));
        rule.setMin(parseDoubleAttr("fact", Double.NaN));
        rule.setMax(parseDoubleAttr("max", Double.NaN));
        rule.setFormula(parseForRef());
        return rule;
    }
	
	/**
	 * Returns defValue only when the attribute is absent. Otherwise the text is matched
	 * case-insensitively against inf, -inf and nan before falling back to NumberParser.
	 */
	private double parseDoubleAttr(String name, double defValue)
    {
		// Passing null as the default is what lets an absent attribute be told apart from one that
		// is present but empty.
		String value = reader.getElementReader().getAttribute(name, null);
        if (value == null)
            return defValue;
        // For example, "INF" lowercases to "inf" and returns positive infinity; "-Inf" returns
        // negative infinity.
        if ("inf".equals(value.toLowerCase()))
            return (1.0D / 0.0D);
        if ("-inf".equals(value.toLowerCase()))
            return (-1.0D / 0.0D);
        if ("nan".equals(value.toLowerCase()))
            return (0.0D / 0.0D);
        else
            return NumberParser.parseDouble(value);
    }
	
	/**
	 * name and ref are plain strings; the axis attributes go into the group's transform. Children
	 * are gathered in document order, and nested forEach recurses into this method.
	 */
	private GroupShape2 parseForEach() throws Exception
    {
		GroupShape2 grp = new GroupShape2();
        grp.setName(reader.getElementReader().getAttribute("name", ""));
        grp.setTitle(reader.getElementReader().getAttribute("ref", ""));
        readAxisAttributes(grp.getTransform());
        grp.setChildren(new ArrayList());
        while (reader.getElementReader().isElement("forEach"))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 6: // '\006'
                	CollectionUtil.add(grp.getChildren(), parseLayoutNode());
                    break;

                case 7: // '\007'
                    grp.setExtensions(ExtensionReader.read(reader));
                    break;

                case 9: // '\t'
                	CollectionUtil.add(grp.getChildren(), parseAlgorithm());
                    break;

                case 10: // '\n'
                	CollectionUtil.add(grp.getChildren(), parseShape());
                    break;

                case 11: // '\013'
                	CollectionUtil.add(grp.getChildren(), parsePresOf());
                    break;

                case 12: // '\f'
                	CollectionUtil.add(grp.getChildren(), parseConstraintList());
                    break;

                case 13: // '\r'
                	CollectionUtil.add(grp.getChildren(), parseRuleList());
                    break;

                case 15: // '\017'
                	CollectionUtil.add(grp.getChildren(), parseForEach());
                    break;

                case 16: // '\020'
                	CollectionUtil.add(grp.getChildren(), parseChoose());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }

        return grp;
    }
	
	/**
	 * Each if child is appended in order, while else is stored separately, so a second else
	 * replaces the first.
	 */
	private ColorScheme parseChoose() throws Exception
    {
		ColorScheme choose = new ColorScheme();
        choose.setName(reader.getElementReader().getAttribute("name", ""));
        choose.setColors(new ArrayList());
        while (reader.getElementReader().isElement("choose"))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 22: // '\026'
                	CollectionUtil.add(choose.getColors(), parseIf());
                    break;

                case 23: // '\027'
                    choose.setEffects(parseElse());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }

        return choose;
    }
	
	/**
	 * An if branch reads the same axis attributes as forEach, plus func, arg (default "none"), op
	 * and the raw val string. Its children follow the same rules as forEach.
	 */
	private ElementNode parseIf() throws Exception
    {
		ElementNode elseNode = new ElementNode();
        elseNode.setName(reader.getElementReader().getAttribute("name", ""));
        readAxisAttributes(elseNode.getTextFormat());
        elseNode.setIndex(EnumParser.parseFunc(reader.getElementReader().getAttribute("func", "")));
        elseNode.setFlags(EnumParser.parseArg(reader.getElementReader().getAttribute("arg", "none")));
        elseNode.setLevel(EnumParser.parseOperator(reader.getElementReader().getAttribute("op", "")));
        elseNode.setValue(reader.getElementReader().getAttribute("val", ""));
        elseNode.setChildren(new ArrayList());
        // Children are collected until the reader leaves the if element, so nested layout content
        // stays attached to this branch.
        while (reader.getElementReader().isElement("if"))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 6: // '\006'
                    CollectionUtil.add(elseNode.getChildren(), parseLayoutNode());
                    break;

                case 7: // '\007'
                    elseNode.setExtensions(ExtensionReader.read(reader));
                    break;

                case 9: // '\t'
                    CollectionUtil.add(elseNode.getChildren(), parseAlgorithm());
                    break;

                case 10: // '\n'
                    CollectionUtil.add(elseNode.getChildren(), parseShape());
                    break;

                case 11: // '\013'
                    CollectionUtil.add(elseNode.getChildren(), parsePresOf());
                    break;

                case 12: // '\f'
                    CollectionUtil.add(elseNode.getChildren(), parseConstraintList());
                    break;

                case 13: // '\r'
                    CollectionUtil.add(elseNode.getChildren(), parseRuleList());
                    break;

                case 15: // '\017'
                    CollectionUtil.add(elseNode.getChildren(), parseForEach());
                    break;

                case 16: // '\020'
                    CollectionUtil.add(elseNode.getChildren(), parseChoose());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }

        return elseNode;
    }
	
	/**
	 * An else branch has only a name attribute; its children are stored as entries and accept the
	 * same kinds as if and forEach.
	 */
	private LineStyleList parseElse() throws Exception
    {
		LineStyleList customElseNode = new LineStyleList();
        customElseNode.setName(reader.getElementReader().getAttribute("name", ""));
        customElseNode.setEntries(new ArrayList());
        while (reader.getElementReader().isElement("else"))
        {
            switch (elementNames.lookup(reader.getElementReader().getLocalName()))
            {
                case 6: // '\006'
                	CollectionUtil.add(customElseNode.getEntries(), parseLayoutNode());
                    break;

                case 7: // '\007'
                	customElseNode.setExtensions(ExtensionReader.read(reader));
                    break;

                case 9: // '\t'
                	CollectionUtil.add(customElseNode.getEntries(), parseAlgorithm());
                    break;

                case 10: // '\n'
                	CollectionUtil.add(customElseNode.getEntries(), parseShape());
                    break;

                case 11: // '\013'
                	CollectionUtil.add(customElseNode.getEntries(), parsePresOf());
                    break;

                case 12: // '\f'
                	CollectionUtil.add(customElseNode.getEntries(), parseConstraintList());
                    break;

                case 13: // '\r'
                	CollectionUtil.add(customElseNode.getEntries(), parseRuleList());
                    break;

                case 15: // '\017'
                	CollectionUtil.add(customElseNode.getEntries(), parseForEach());
                    break;

                case 16: // '\020'
                	CollectionUtil.add(customElseNode.getEntries(), parseChoose());
                    break;

                default:
                	reportUnexpectedTag(reader.getElementReader());
                    break;
            }
        }

        return customElseNode;
    }
	
	/**
	 * The position of each name is the case number used in every switch above, so inserting or
	 * reordering names would shift every dispatch.
	 */
	private static final KeywordTable elementNames = new KeywordTable(new String[] {
        "title", "desc", "catLst", "sampData", "styleData", "clrData", "layoutNode", "extLst", "dataModel", "alg", 
        "shape", "presOf", "constrLst", "ruleLst", "varLst", "forEach", "choose", "param", "adjLst", "adj", 
        "constr", "rule", "if", "else"
    });
	
}
