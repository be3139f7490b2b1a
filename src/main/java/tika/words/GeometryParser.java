/*
 * Reads a custom or preset geometry element from an ElementReader2 into a Geometry, collecting
 * paths, adjust values, guides, the text rectangle, adjust handles and connection sites. A preset
 * is resolved by looking up its markup in ShapePresets2 and reading that markup with a second
 * parser. That second parser is given the same formulaNames set, so guide and adjust names from
 * the preset and from the element itself land in one place. Connection sites are checked against
 * that set only after all children are read, and those whose angle or position is neither a number
 * nor a known name are dropped with a warning.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;

final class GeometryParser extends ShapeTagUtil
{
    private GeometryParser(ElementReader2 reader, SaveCompliance relations)
    {
        this.reader = reader;
        this.relations = relations;
    }

    static Geometry parse(ElementReader2 reader, SaveCompliance relations)
    {
        GeometryParser parser = new GeometryParser(reader, relations);
        return parser.parseGeometry();
    }

    private Geometry parseGeometry()
    {
        Geometry geometry;
        
        // indexOf gives the name's position in elementNames, and each case number is one of those
        // positions.
        switch (elementNames.indexOf(this.reader.getLocalName()))
        {
        	case 0:
            {
                geometry = new Geometry();
                parseChildren("custGeom", false, geometry);
                break;
            }
            // The preset's markup is read first, then the element's own children are read into the
            // same Geometry. An unknown preset yields an empty Geometry, and the element's
            // children are then not read.
            case 1:  
            {
                String preset = this.reader.getAttribute("prst", "");
                geometry = parsePreset(preset, this.formulaNames);
                if (geometry == null)
                {
                    geometry = new Geometry();
                    break;
                }

                parseChildren("prstGeom", false, geometry);
                break;
            }
            default:
            {
            	// Any other element is reported and an empty Geometry is returned instead of null.
            	reportUnexpectedTag(reader);
            	return new Geometry();
            }
        }

        return geometry;
    }

    /**
     * With a null set, the preset parser keeps the fresh formulaNames set it was created with, so
     * its connection check still has names to use.
     */
    static Geometry parsePreset(String preset)
    {
        return parsePreset(preset, null);
    }

    private static Geometry parsePreset(String preset, UniqueSet<String> formulaNames)
    {
        ShapePresets2 presets = new ShapePresets2();
        String markup = presets.lookup(preset);

        // An empty lookup result means the preset name is unknown; the private caller turns null
        // into an empty Geometry.
        if (!StringUtil.hasText(markup))
        {
            return null;
        }

        String local = preset;
        // For "rect", the outer element is renamed "rect1" so its name differs from the "rect"
        // child read as the text rectangle. The substring keeps everything between the first five
        // and the last five characters; markup 40 characters long keeps characters 5 to 34.
        if ("rect".equals(preset))
        {
            StringBuilder temp = new StringBuilder();
            temp.append("<rect1");
            temp.append(markup.substring(5, 5 + (markup.length() - 10)));
            temp.append("rect1>");
            markup = temp.toString();
            local = "rect1";
        }

        ElementReader2 reader = new ElementReader2(markup, null);
        GeometryParser parser = new GeometryParser(reader, null);
        if (formulaNames != null)
        {
            // Sharing the caller's set lets names defined by the preset count when the caller's
            // connection sites are checked.
            parser.formulaNames = formulaNames;
        }
        Geometry geometry = new Geometry();
        // The preset name is kept as the geometry's text; ShapeBuilder.adjustRect checks it for
        // "rect".
        geometry.setText(preset);
        parser.parseChildren(local, true, geometry);
        return geometry;
    }

    private void parseChildren(String localName, boolean isPreset, Geometry geometry)
    {
        // The loop runs over the direct children of the named element; each child goes to the
        // reader for its table position.
        while (this.reader.moveToNextChild(localName))
        {
            switch (elementNames.indexOf(this.reader.getLocalName()))
            {
            	case 2:
                {
                    parsePathList(geometry);
                    break;
                }
                case 3: 
                {
                    parseAdjustValues(geometry.getAdjustments(), isPreset, this.reader, this.formulaNames);
                    break;
                }
                case 4:
                {
                    parseGuideList(geometry, isPreset);
                    break;
                }
                case 5:
                {
                    geometry.setTextRect(parseRect());
                    break;
                }
                case 6:
                {
                    parseAdjustHandles(geometry);
                    break;
                }
                case 7: 
                {
                    parseConnectionList(geometry);
                    break;
                }
                default:
                {
                	reportUnexpectedTag(reader);
                	break;
                }
            }
        }

        // Checking runs after the loop, so a guide read after the connection list still counts as
        // a known name.
        validateConnections(geometry);
    }

    private void parseConnectionList(Geometry geometry)
    {
        while (this.reader.moveToNextChild("cxnLst"))
        {
            switch (elementNames.indexOf(this.reader.getLocalName()))
            {
                case 8: 
                {
                    parseConnection(geometry);
                    break;
                }
                default:
                {
                	reportUnexpectedTag(reader);
                	break;
                }
            }
        }
    }

    /**
     * A site needs a non-empty "ang" and a pos child with both coordinates, or it is not added.
     */
    private void parseConnection(Geometry geometry)
    {
        String ang = this.reader.getAttribute("ang", "");

        // With an empty angle, checkFormula has already warned and finished the element, so
        // nothing else in it is read.
        if (!checkFormula(ang, true))
        {
            return;
        }

        Path handle = new Path(ang);

        while (this.reader.moveToNextChild("cxn"))
        {
            switch (elementNames.indexOf(this.reader.getLocalName()))
            {
                case 9: 
                {
                    parseConnectionPos(handle);
                    break;
                }
                default:
                {
                	reportUnexpectedTag(reader);
                	break;
                }
            }
        }

        // The style is still null when no pos child was read or its x or y was empty.
        if (handle.getStyle() == null)
        {
            NodeUtils.warn(this.reader.getWarningCallback(), 16777216, 2, "Node is unable to accept markup, markup ignored.");
            return;
        }

        geometry.getHandles().add(handle);
    }

    private void parseConnectionPos(Path handle)
    {
        String x = "";
        String y = "";

        // Attribute names are matched against the same table; only x and y are used, and others
        // are ignored.
        while (this.reader.moveToNextAttribute())
        {
            switch (elementNames.indexOf(this.reader.getLocalName()))
            {
                case 10: 
                {
                    x = this.reader.getValue();
                    break;
                }
                case 11: 
                {
                    y = this.reader.getValue();
                    break;
                }
            }
        }

        // An empty coordinate returns without a warning, leaving the style unset so the caller
        // warns.
        if (!checkFormula(x, false)) return;
        if (!checkFormula(y, false)) return;

        handle.setStyle(new NumberPair(x, y));
    }

    /**
     * Rebuilds the handle list, keeping each site whose angle, x and y each parse as a number or
     * name a collected guide or adjust value.
     */
    private void validateConnections(Geometry geometry)
    {
        if (geometry.getHandles().size() == 0)
        {
            return;
        }

        ArrayList<Path> handles = new ArrayList<Path>();
        for (Path item : geometry.getHandles())
        {
            String ang = item.getGeometry().getFormula();
            NumberPair style = item.getStyle();
            String x = style.getX().getFormula();
            String y = style.getY().getFormula();

            double dx = NumberParser.tryParseDouble(x);
            double dy = NumberParser.tryParseDouble(y);
            double da = NumberParser.tryParseDouble(ang);

            // For example, ang="5400000" parses and passes, while ang="a1" passes only if a guide
            // or adjust value named a1 was read.
            if ((Double.isNaN(dx) && !formulaNames.contains(x)) ||
                (Double.isNaN(dy) && !formulaNames.contains(y)) ||
                (Double.isNaN(da) && !formulaNames.contains(ang)))
            {
                NodeUtils.warn(this.reader.getWarningCallback(), 16777216, 2, "Node is unable to accept markup, markup ignored.");
                continue;
            }

            CollectionUtil.add(handles, item);
        }

        // The survivors replace the original list in their original order.
        geometry.setHandles(handles);
    }
	
    /**
     * Returns whether the value has text; when gomText is set, an empty value also raises a
     * warning and finishes the reader's current element.
     */
    private boolean checkFormula(String formula, boolean gomText)
    {
        boolean valid = StringUtil.hasText(formula);

        if (!valid && gomText)
        {
            NodeUtils.warn(this.reader.getWarningCallback(), 16777216, 2, "Node is unable to accept markup, markup ignored.");
            this.reader.finishSimple();
        }

        return valid;
    }

    /**
     * Any of the four edges missing from the markup stays an empty string in the result.
     */
    private RectSpec parseRect()
    {
        String left = "";
        String top = "";
        String right = "";
        String bottom = "";

        while (this.reader.moveToNextAttribute())
        {
            switch (elementNames.indexOf(this.reader.getLocalName()))
            {
                case 12:
                {
                    left = this.reader.getValue();
                    markFormulaUsed(left);
                    break;
                }
                case 13: 
                {
                    top = this.reader.getValue();
                    markFormulaUsed(top);
                    break;
                }
                case 14: 
                {
                    right = this.reader.getValue();
                    markFormulaUsed(right);
                    break;
                }
                case 15: 
                {
                    bottom = this.reader.getValue();
                    markFormulaUsed(bottom);
                    break;
                }
            }
        }

        // The rectangle takes no children; each one found is reported.
        while (this.reader.moveToNextChild("rect"))
        {
        	reportUnexpectedTag(reader);
        }

        return new RectSpec(left, top, right, bottom);
    }

    /**
     * Preset parsing passes null relations, so preset markup never marks the document as
     * non-strict.
     */
    private void markFormulaUsed(String textRect)
    {
        if (this.relations == null)
        {
            return;
        }

        if (ElementReader2.isNonStrictValue(textRect))
        {
            this.relations.markNonStrict();
        }
    }

    /**
     * Guides go into the same adjustments object as adjust values; addGuide and addAdjustValue are
     * what tell them apart.
     */
    private void parseGuideList(Geometry geometry, boolean isPreset)
    {
        while (this.reader.moveToNextChild("gdLst"))
        {
            switch (elementNames.indexOf(this.reader.getLocalName()))
            {
                case 16:
                {
                    parseGuide(false, geometry.getAdjustments(), isPreset, this.reader, this.formulaNames);
                    break;
                }
                default:
                {
                	reportUnexpectedTag(reader);
                	break;
                }
            }
        }
    }

    /**
     * Both name and fmla must be non-empty, or the entry is dropped without a warning.
     */
    private static void parseGuide(boolean isAdjust, Measurer measurer, boolean isPreset, ElementReader2 reader, UniqueSet<String> formulaNames)
    {
        String name = reader.getAttribute("name", "");
        String formula = reader.getAttribute("fmla", "");

        if (MessageFormatter.areEqual(formula, "") || MessageFormatter.areEqual(name, ""))
        {
            return;
        }

        if (isAdjust)
        {
            measurer.addAdjustValue(name, formula, isPreset);
        }
        else
        {
            measurer.addGuide(name, formula, isPreset);
        }

        if (formulaNames != null)
        {
            // Recording the name lets connection sites refer to this guide or adjust value by
            // name.
            formulaNames.add(name);
        }
    }

    /**
     * These two entry points pass no name set, so names they read are not collected.
     */
    static void parseGuideDefault(boolean isAdjust, Measurer measurer, boolean isPreset, ElementReader2 reader)
    {
        GeometryParser.parseGuide(isAdjust, measurer, isPreset, reader, null);
    }

    static void parseAdjustList(Measurer avLst, boolean isPreset, ElementReader2 reader)
    {
        GeometryParser.parseAdjustValues(avLst, isPreset, reader, null);
    }

    private static void parseAdjustValues(Measurer avLst, boolean isPreset, ElementReader2 reader, UniqueSet<String> formulaNames)
    {
        while (reader.moveToNextChild("avLst"))
        {
            switch (elementNames.indexOf(reader.getLocalName()))
            {
                case 16:
                {
                    GeometryParser.parseGuide(true, avLst, isPreset, reader, formulaNames);
                    break;
                }
                default:
                {
                	reportUnexpectedTag(reader);
                	break;
                }
            }
        }
    }

    private void parsePathList(Geometry geometry)
    {
        while (this.reader.moveToNextChild("pathLst"))
        {
            switch (elementNames.indexOf(this.reader.getLocalName()))
            {
                case 17:
                {
                    geometry.addPath(PathParser.read(this.reader, this.relations));
                    break;
                }
                default:
                {
                	reportUnexpectedTag(reader);
                	break;
                }
            }
        }
    }

    /**
     * Each polar handle stores its angle and radius guide references, and each XY handle stores
     * its x and y references; a missing reference becomes an empty string.
     */
    private void parseAdjustHandles(Geometry geometry)
    {
        while (this.reader.moveToNextChild("ahLst"))
        {
            switch (elementNames.indexOf(this.reader.getLocalName()))
            {
                case 18: 
                {
                    RankedKeyMatcher path = new RankedKeyMatcher();
                    path.setFirstKey(this.reader.getAttribute("gdRefAng", ""));
                    path.setSecondKey(this.reader.getAttribute("gdRefR", ""));
                    geometry.getGuides().add(path);
                    break;
                }
                case 19: 
                {
                    EitherKeyMatcher path = new EitherKeyMatcher();
                    path.setFirstKey(this.reader.getAttribute("gdRefX", ""));
                    path.setSecondKey(this.reader.getAttribute("gdRefY", ""));
                    geometry.getGuides().add(path);
                    break;
                }
                default:
                {
                	reportUnexpectedTag(reader);
                	break;
                }
            }
        }
    }

    private ElementReader2 reader;
    private SaveCompliance relations;

    /**
     * Starts empty for each parser; parsePreset may replace it with the caller's set before any
     * child is read.
     */
    private UniqueSet<String> formulaNames = new UniqueSet<String>();

    /**
     * The switch cases depend on these positions, so inserting or reordering entries shifts every
     * case number after that point.
     */
    private static final KeywordTable elementNames = new KeywordTable(
        "custGeom",   //0
        "prstGeom",   //1
        "pathLst",    //2
        "avLst",      //3
        "gdLst",      //4
        "rect",       //5
        "ahLst",      //6
        "cxnLst",     //7
        "cxn",        //8
        "pos",        //9
        "x",          //10 
        "y",          //11
        "l",          //12
        "t",          //13
        "r",          //14
        "b",          //15
        "gd",         //16  
        "path",       //17
        "ahPolar",    //18 
        "ahXY"        //19
    );
}
