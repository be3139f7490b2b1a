/*
 * Parses a theme XML part into a Theme model by recursive descent. Most read methods loop over the
 * children or attributes of the element the reader is on and dispatch on the name's position in
 * one shared keyword table. There are three entry points: read attaches a theme from the main
 * document's related part, readCurrent parses whatever reader is current, and readThemeOverride
 * returns a separate theme from an override part. read and readThemeOverride also load each
 * internal relationship target into the theme's extension parts. Each call that parses a theme
 * ends with popReader.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.PackagePart;
import tika.words.internal.Relationship;
import tika.words.internal.StringUtil;

/**
 * handleUnknownElement, handleUnknownAttribute and handleExtensionList, which the switches fall
 * back on, are inherited rather than defined here.
 */
final class ThemeParser extends ShapeTagUtil 
 {
    /**
     * Instances are created only by the static entry points and hold nothing but the document
     * reader; every method reads through its current XML reader.
     */
    private ThemeParser(DocumentReaderBase documentReader) 
     {
        reader = documentReader;
    }
    
    /**
     * Parses the main theme part and attaches it to the document, or returns without change when
     * no related part of the theme type is found.
     */
    static void read(MainDocumentReader documentReader) throws Exception 
     {
        // 按加载选项跳过主题
        if( documentReader.getLoadOptions().isThemeSkipped() )
            return;
        
        PartElement themePart = documentReader.openRelatedPart(documentReader.getNumberingCache().getThemeType());
        if (null == themePart) 
         {
            return;
        }
        
        // 读取主题部件
        Theme theme = new Theme();
        // The theme is set on the document before its content is parsed, so an exception thrown
        // during parsing still leaves a partly filled theme on the document.
        documentReader.getDocument().setTheme(theme);
        // All three entry points take their settings from the same theme holder on the document.
        theme.setSettings( documentReader.getDocument().getThemeHolder().settings );
        theme.setPart(themePart.getPart(), themePart.getNamespaceURI());

        // 读取关联部件
        for (Relationship relationship : themePart.getPart().getRelationships()) 
         {
            // External relationships are skipped; each internal target is loaded and stored in the
            // extension parts under its relationship id.
            if (relationship.isExternal()) 
             {
                continue;
            }
            PackagePart relatedPart = documentReader.loadPart(themePart.getPart().resolveTarget(relationship));
            theme.getExtensionParts().put(relationship.getId(), relatedPart);
        }
        
        // 读取主题信息
        ThemeParser parser = new ThemeParser(documentReader);
        // readTheme reads from the document reader's current reader; popReader follows only once
        // the whole theme has been read.
        parser.readTheme( theme );
        documentReader.popReader();
    }
    
    /**
     * Parses the theme element the current reader is on, without attaching the theme to the
     * document or giving it a part or extension parts. It still ends with popReader, so the caller
     * is expected to have made the theme reader current.
     */
    static Theme readCurrent(MainDocumentReader documentReader) throws Exception 
     {
        // 读取主题信息
        Theme theme = new Theme();
        theme.setSettings( documentReader.getDocument().getThemeHolder().settings );
        ThemeParser parser = new ThemeParser(documentReader);
        parser.readTheme( theme );
        documentReader.popReader();
        return theme;
    }
    
    /**
     * Returns a theme that is not attached to the document, or null when the current part has no
     * related part of the override type. The current reader must be a PartElement, or the cast
     * throws ClassCastException.
     */
    static Theme readThemeOverride(DocumentReaderBase documentReader) throws Exception
     {
        String overrideType = documentReader.getNumberingCache().getThemeOverrideType();
        PackagePart packagePart = documentReader.findRelatedPart(((PartElement) documentReader.getReader()).getPart(),
                overrideType);
        if (null == packagePart) {
            return null;
        }
        PartElement themePart = new PartElement(packagePart.getStream(), documentReader.getLoadOptions()
                .getWarningCallback(), 2, documentReader.getCompatibilitySettings());
        // The push makes the parser's reader.getReader() calls read the override part, and
        // popReader undoes it after parsing.
        documentReader.pushReader(themePart);
        
        // 读取主题部件
        Theme theme = new Theme();
        theme.setSettings( documentReader.getDocument().getThemeHolder().settings );
        theme.setPart(themePart.getPart(), themePart.getNamespaceURI());

        // 读取关联部件
        for (Relationship relationship : themePart.getPart().getRelationships()) 
         {
            if (relationship.isExternal()) {
                continue;
            }
            PackagePart relatedPart = documentReader.loadPart(themePart.getPart().resolveTarget(relationship));
            theme.getExtensionParts().put(relationship.getId(), relatedPart);
        }
                
        // 读取主题信息
        ThemeParser parser = new ThemeParser(documentReader);
        // The override root is read with readThemeElements rather than readTheme, so only the
        // schemes and extLst are taken and no name attribute is read.
        parser.readThemeElements( theme );
        documentReader.popReader();
        return theme;
    }
    
    /**
     * The name defaults to an empty string. custClrLst and extraClrSchemeLst are skipped whole,
     * and any other unrecognised child goes to handleUnknownElement.
     */
    private void readTheme(Theme theme) throws Exception 
     {
        theme.setName(reader.getReader().getAttribute("name", ""));
        while (reader.getReader().readChild("theme")) 
         {
            switch (m_themeElementNames.indexOf(reader.getReader()
                    .getLocalName())) 
             {
            case 0:
                readThemeElements( theme );
                break;
            case 1:
                ExtensionList extensions = ExtensionReader.read(reader);
                theme.setExtensions(extensions);
                break;
            case 2:
                ObjectDefaults objectDefaults = readObjectDefaults();
                theme.setObjectDefaults(objectDefaults);
                break;
            case 3:
            case 4:
                reader.getReader().skip();
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
        }
    }
    
    /**
     * An empty objectDefaults element gives null, which readTheme stores as it is; otherwise
     * spDef, lnDef and txDef are each read by readShapeDefaults into their own slot.
     */
    private ObjectDefaults readObjectDefaults() throws Exception
     {
        if (reader.getReader().isEmptyElement()) 
         {
            return null;
        }
        ObjectDefaults defaults = new ObjectDefaults();
        // The element's own name is captured before the loop, because once readChild starts,
        // getLocalName reports each child in turn.
        String elementName = reader.getReader().getLocalName();
        while (reader.getReader().readChild(elementName))
         {
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName())) 
             {
            case 5:
                PropertyHolder3 properties = readShapeDefaults();
                defaults.setShapeDefaults(properties);
                break;
            case 6:
                properties = readShapeDefaults();
                defaults.setLineDefaults(properties);
                break;
            case 7:
                properties = readShapeDefaults();
                defaults.setTextDefaults(properties);
                break;
            case 1:
                // An empty extLst is passed over; only a non-empty one goes to
                // handleExtensionList.
                if (reader.getReader().isEmptyElement()) 
                 {
                    break;
                }
                handleExtensionList(reader.getReader());
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
        }
        return defaults;
    }
    
    private PropertyHolder3 readShapeDefaults() throws Exception 
     {
        // For spPr, bodyPr and lstStyle a fresh object is first put in the holder and then filled
        // in place by its reader, while style is parsed into a returned Styles object.
        PropertyHolder3 holder = new PropertyHolder3();
        String elementName = reader.getReader().getLocalName();
        while (reader.getReader().readChild(elementName)) 
         {
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName())) 
             {
            case 8:
                holder.setShapeProperties(new FormatProperties());
                DrawingParser.readShapeProperties(reader, holder.getShapeProperties());
                break;
            case 9:
                holder.setBodyProperties(new PropertySet());
                FillReader.readBodyProperties(reader, holder.getBodyProperties(), reader.getCompatibilitySettings());
                break;
            case 10:
                holder.setListStyle(new Borders());
                FillReader.readListStyle(reader, holder.getListStyle());
                break;
            case 11:
                Styles styles = StyleParser.parseStyles(reader.getReader(),reader.getCompatibilitySettings());
                holder.setStyle(styles);
                break;
            case 1:
                if (reader.getReader().isEmptyElement()) 
                 {
                    break;
                }
                handleExtensionList(reader.getReader());
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
        }
        return holder;
    }
    
    /**
     * Called by readTheme for themeElements and directly on the root of a theme override part.
     */
    private void readThemeElements(Theme theme) throws Exception 
     {
        String elementName = reader.getReader().getLocalName();
        while (reader.getReader().readChild(elementName)) 
         {
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName())) 
             {
            case 12:
                readFontScheme( theme );
                break;
            case 13:
                readColorScheme( theme );
                break;
            case 14:
                readFormatScheme( theme );
                break;
            case 1:
                if (reader.getReader().isEmptyElement())
                    break;
                handleExtensionList(reader.getReader());
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
        }
    }
    
    private void readFormatScheme(Theme theme) throws Exception 
     {
        // The scheme name goes on the object returned by ensureFillStyles, and each style list is
        // added through ensureFillStyles too. An extLst child here falls to handleUnknownElement
        // because this switch has no case 1.
        ThemeFormatScheme formatScheme = theme.ensureFillStyles();
        formatScheme.setName(reader.getReader().getAttribute("name", ""));
        while (reader.getReader().readChild("fmtScheme")) 
         {
            switch (m_themeElementNames.indexOf(reader.getReader()
                    .getLocalName())) 
             {
            case 15:
                readBackgroundFillStyles( theme.ensureFillStyles() );
                break;
            case 16:
                readFillStyles( theme.ensureFillStyles() );
                break;
            case 17:
                readLineStyles( theme.ensureFillStyles() );
                break;
            case 18:
                readEffectStyles( theme.ensureFillStyles() );
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
        }
    }
    
    /**
     * Each child is handed to FillParser.parseFill, and children it returns null for are dropped,
     * so the list can hold fewer entries than the element has children.
     */
    private void readBackgroundFillStyles(ThemeFormatScheme formatScheme) throws Exception 
     {
        while (reader.getReader().readChild("bgFillStyleLst")) 
         {
            FormatSource fill = FillParser.parseFill(reader);
            if (null != fill) 
             {
                formatScheme.addBackgroundFillStyle(fill);
            }
        }
    }

    /**
     * Follows the same rule as the background list: fills that come back null are dropped.
     */
    private void readFillStyles(ThemeFormatScheme formatScheme) throws Exception 
     {
        while (reader.getReader().readChild("fillStyleLst")) 
         {
            FormatSource fill = FillParser.parseFill(reader);
            if (null != fill) 
             {
                formatScheme.addFillStyle(fill);
            }
        }
    }

    /**
     * Lines that LineReader returns as null are dropped.
     */
    private void readLineStyles(ThemeFormatScheme formatScheme) throws Exception 
     {
        while (reader.getReader().readChild("lnStyleLst")) 
         {
            BorderStyle line = LineReader.readLine(reader);
            if (null != line) 
             {
                formatScheme.addLineStyle(line);
            }
        }
    }
    
    /**
     * Every child of effectStyleLst becomes one StyleBundle, whatever its name and even if nothing
     * is read into it.
     */
    private void readEffectStyles(ThemeFormatScheme formatScheme) throws Exception 
     {
        while (reader.getReader().readChild("effectStyleLst")) 
         {
            StyleBundle effectStyle = new StyleBundle();
            readEffectStyle(effectStyle);
            formatScheme.addEffectStyle(effectStyle);
        }
    }
    
    private void readEffectStyle(StyleBundle effectStyle) throws Exception 
     {
        while (reader.getReader().readChild("effectStyle")) 
         {
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName())) 
             {
            // effectLst and effectDag differ only in the third argument passed to TableBase.parse;
            // if both appear, setEffects keeps whichever comes later in the XML.
            case 19:
                TableBase effects = TableBase.parse(reader, true, false);
                effectStyle.setEffects(effects);
                break;
            case 20:
                Scene3D scene3D = Scene3DParser.readScene3D(reader, true,reader.getCompatibilitySettings() );
                effectStyle.setScene3D(scene3D);
                break;
            case 21:
                Shape3D shape3D = Scene3DParser.readShape3D(reader, true, reader.getCompatibilitySettings() );
                effectStyle.setShape3D(shape3D);
                break;
            case 22:
                effects = TableBase.parse(reader, true, true);
                effectStyle.setEffects(effects);
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
        }
    }
    
    /**
     * Colors are stored by slot, mapping the child's name, such as accent1 or dk1, through
     * ColorIndex.fromName. extLst and unknown children leave color null, so nothing is stored for
     * them.
     */
    private void readColorScheme(Theme theme) 
     {
        ThemeColors colors = theme.ensureColors();
        colors.setName(reader.getReader().getAttribute("name", ""));
        while (reader.getReader().readChild("clrScheme")) 
         {
            AbstractColor color = null;
            // The slot name is captured before readColorValue moves the reader into the slot's
            // inner color element.
            String colorName = reader.getReader().getLocalName();
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName())) 
             {
            case 1:
                if (reader.getReader().isEmptyElement()) 
                 {
                    break;
                }
                handleExtensionList(reader.getReader());
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                color = readColorValue(reader.getReader(),reader.getCompatibilitySettings());
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
            
            // 添加主题颜色项
            if (color != null) 
             {
                theme.ensureColors().setColorEntry(color,
                        ColorIndex.fromName(colorName));
            }
        }
    }
    
    /**
     * Moves into the first child of the slot element and parses it as a color; a slot with no
     * child gives null.
     */
    private static AbstractColor readColorValue(XmlReader xmlReader, CompatibilitySettings settings) 
     {
        if( !xmlReader.readChild( xmlReader.getLocalName() ) )
        {
            return null;
        }
        return ColorParser.readColor( xmlReader,settings );
    }
    
    /**
     * The fontScheme name goes to the theme's scheme name, and majorFont and minorFont are each
     * read by readFonts.
     */
    private void readFontScheme(Theme theme) 
     {
        theme.setSchemeName(reader.getReader().getAttribute("name", ""));
        while (reader.getReader().readChild("fontScheme")) 
         {
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName()))
             {
            case 35:
                ThemeFonts fonts = readFonts();
                theme.setMajorFonts(fonts);
                break;
            case 36:
                fonts = readFonts();
                theme.setMinorFonts(fonts);
                break;
            case 1:
                if (reader.getReader().isEmptyElement()) 
                 {
                    break;
                }
                handleExtensionList(reader.getReader());
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
        }
    }

    /**
     * cs, ea and latin each assign one field directly, so a repeated child replaces the earlier
     * value; each font child adds a script entry.
     */
    private ThemeFonts readFonts() 
     {
        ThemeFonts fonts = new ThemeFonts();
        String elementName = reader.getReader().getLocalName();
        while (reader.getReader().readChild(elementName)) 
         {
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName())) 
             {
            case 37:
                fonts.complexScript = readFontInfo();
                break;
            case 38:
                fonts.eastAsian = readFontInfo();
                break;
            case 39:
                fonts.latin = readFontInfo();
                break;
            case 40:
                readScriptFont(fonts);
                break;
            case 1:
                if (reader.getReader().isEmptyElement()) 
                 {
                    break;
                }
                handleExtensionList(reader.getReader());
                break;
            default:
                handleUnknownElement(reader.getReader());
            }
        }
        return fonts;
    }

    /**
     * Built only from attributes. panose goes to HexParser.decodeTenBytes with 10 as its second
     * argument, and unrecognised attributes go to handleUnknownAttribute.
     */
    private FontInfo readFontInfo() 
     {
        FontInfo info = new FontInfo();
        while (reader.getReader().moveToNextAttribute()) 
         {
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName())) 
             {
            case 41:
                info.setCharset(reader.getReader().getIntValue());
                break;
            case 42:
                byte[] panose = HexParser.decodeTenBytes(reader.getReader().getValue(), 10);
                info.setPanose(panose);
                break;
            case 43:
                info.setPitch(reader.getReader().getIntValue());
                break;
            case 44:
                info.setName(reader.getReader().getValue());
                break;
            default:
                handleUnknownAttribute(reader.getReader());
            }
        }
        return info;
    }
    
    /**
     * An entry is made only when the script attribute is non-empty, so a font child without one is
     * dropped along with its typeface; the entry is keyed by its getScript value.
     */
    private void readScriptFont(ThemeFonts fonts) 
    {
        String name = null;
        String typeface = null;
        while (reader.getReader().moveToNextAttribute()) 
        {
            switch (m_themeElementNames.indexOf(reader.getReader().getLocalName())) 
            {
                case 44:
                    typeface = reader.getReader().getValue();
                    break;
                case 45:
                    name = reader.getReader().getValue();
                    break;
                default:
                    handleUnknownAttribute(reader.getReader());
            }
        }
        if( StringUtil.isNotEmpty(name) )
         {
            FontEntry entry = new FontEntry(name, typeface);
            fonts.getScriptFonts().put(entry.getScript(), entry);
        }
    }
    
    /**
     * The document reader whose current XML reader every method reads from.
     */
    private DocumentReaderBase reader;
    
    /**
     * One table holds both element and attribute names, and every switch's case numbers are
     * positions in it, so inserting or reordering entries shifts them all. typeface at 44 is
     * shared by readFontInfo and readScriptFont.
     */
    private static final KeywordTable m_themeElementNames = new KeywordTable("themeElements",
            "extLst",
            "objectDefaults",
            "custClrLst",
            "extraClrSchemeLst",
            "spDef",
            "lnDef",
            "txDef",
            
            "spPr",
            "bodyPr",
            "lstStyle",
            "style",
            
            "fontScheme",
            "clrScheme",
            "fmtScheme",
            "bgFillStyleLst",
            "fillStyleLst",
            "lnStyleLst",
            "effectStyleLst",
            
            "effectLst",
            "scene3d",
            "sp3d",
            "effectDag",
                    
            "accent1",
            "accent2",
            "accent3",
            "accent4",
            "accent5",
            "accent6",
            "dk1",
            "dk2",
            "folHlink",
            "hlink",
            "lt1",
            "lt2",
            
            "majorFont",
            "minorFont",
            
            "cs",
            "ea",
                    
            "latin",
            "font",
            
            "charset",
            "panose",
            "pitchFamily",
            "typeface",
            "script"
            ); 
}
