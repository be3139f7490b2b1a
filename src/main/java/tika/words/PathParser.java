/*
 * Reads one path element into a DrawingObject. read first checks that the reader sits on a path
 * tag, then parse takes the fill mode, the path attributes and each drawing child in document
 * order. Child readers walk their own pt children through the shared reader and build segment
 * objects from point coordinates kept as text. When a SaveCompliance is given, coordinates and arc
 * radii that are references mark it as having used a reference.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class PathParser extends ShapeTagUtil {

    private PathParser(ElementReader2 pathreader, SaveCompliance operand) {
        reader = pathreader;

        invoker = operand;
        pathBuilder = new DrawingObject();		
    }

    static DrawingObject read(ElementReader2 reader, SaveCompliance invoker) {
		
		 // Returns null without moving the reader when it is not on a path element, so callers
		 // must test the result.
		 if (!"path".equals(reader.getLocalName()))
            return null;

        PathParser processor = new PathParser( reader, invoker);
        processor.parse();

        return processor.pathBuilder;
    }
    
    private void parse() {

        DrawingObject p = pathBuilder;

        // The fill attribute is read by name before the attribute loop. Its parsed mode becomes
        // the path's sequence, which the renderer later uses to choose or skip a fill.
        int fillMode = readFill();
        p.setSequence( fillMode );

        // Attribute names are looked up in TAG_NAMES. Any name whose index is not one of the four
        // attribute constants falls through to the error report and is otherwise ignored.
        while (reader.moveToNextAttribute())
        {
            String localName = reader.getLocalName();
            switch (TAG_NAMES.indexOf( localName))
            {	
                case TAG_H:
                    p.setHeight( reader.getValueAsInt() );
                    break;
					case TAG_W:
                    p.setWidth( reader.getValueAsInt() );
                    break;
					case TAG_STROKE:
                    p.setVisible( reader.getValueAsBoolean() );
                    break;
					case TAG_EXTRUSIONOK:
                    p.setLocked( reader.getValueAsBoolean() );
                    break;
					default:
                    addUnexpectedTagError( reader);
                    break;
            }
        }

        // Children are appended in document order, which fixes the drawing order; unknown children
        // are reported and skipped.
        while (reader.moveToNextChild("path"))
        {
            switch (TAG_NAMES.indexOf( reader.getLocalName()) )
            {	
				case TAG_CLOSE:
                p.addItem( new CloseElement() );
                break;	
				case TAG_LNTO:
                    p.addItem( readLine());
                    break;
					case TAG_MOVETO:
                    p.addItem( readMoveTo());
                    break;
					case TAG_ARCTO:
                    p.addItem( readArc());
                    break;
				case TAG_CUBICBEZTO:
                    p.addItem( readCubicBezier());
                    break;
				case TAG_QUADBEZTO:
                    p.addItem( readQuadBezier());
                    break;
                default:
                    reportUnexpectedTag(reader);
                    break;
            }
        }
    }

    private int readFill() {
            String fill = reader.getAttribute("fill", "");

        return BwModeParser.parse(fill);
    }

    private Drawable readQuadBezier() {
        
		// A quadratic segment takes at most two points. Any further pt is reported, and slots for
		// missing points stay null.
		int size = 2;
		NumberPair[] points = new NumberPair[size];	
		int index = 0;
        while (reader.moveToNextChild("quadBezTo"))
        {
            switch (TAG_NAMES.indexOf(reader.getLocalName()))
            {
                case TAG_PT:
                    if( index < size )
                        points[index++] = readPoint();
                    else 
                             reportUnexpectedTag(reader);
                    break;
                default:
                      reportUnexpectedTag(reader);
                    break;
            }
        }

        return new QuadBezierPath(points);
    }

    private Drawable readCubicBezier() {
			
		// Follows the same pattern as readQuadBezier but with three slots instead of two, so a
		// fourth pt is reported.
		NumberPair[] points = new NumberPair[3];	
		int index = 0;
        while (reader.moveToNextChild("cubicBezTo"))
        {
            switch (TAG_NAMES.indexOf(reader.getLocalName()))
            {
                case TAG_PT:
                    if( index < 3 )
                        points[index++] = readPoint();
                    else 
                        reportUnexpectedTag(reader);
                    break;
                default:
                     reportUnexpectedTag(reader);
                    break;
            }
        }

        return new CubicBezierSegment(points);
    }

    private Drawable readArc() {
        
		ArcPath arcElement = new ArcPath();

        // Absent attributes read as the empty string. Only the two radii go through checkRef; the
        // angles are wrapped without a reference check.
        String value = reader.getAttribute("hR", "" );
		        checkRef( value );
        arcElement.setHeightRadius(new NumericValue2(value));

        value = reader.getAttribute("wR", "");
		        checkRef( value );
        arcElement.setWidthRadius(new NumericValue2(value));

        arcElement.setStartAngle(new NumberText(reader.getAttribute("stAng", "")));
        arcElement.setSweepAngle(new NumberText(reader.getAttribute("swAng", "")));

        return arcElement;
    }
	
	/**
	 * Does nothing when no SaveCompliance was supplied, so parsing works without a caller to
	 * notify.
	 */
	private void checkRef(String value ) {
		if( invoker != null )
			if( ElementReader2.isReference(value))
				invoker.markReferenceUsed();
	}
    //path elements

    private Drawable readLine() {
        LineToSegment element = new LineToSegment();
        // Each pt replaces the previously set point, so when there are several pt children only
        // the last one is kept.
        while (reader.moveToNextChild("lnTo")){
            switch (TAG_NAMES.indexOf(reader.getLocalName())){
                case TAG_PT:
                    element.setPoint(readPoint());
                    break;
                default:
                     reportUnexpectedTag(reader);
                    break;
            }
        }

        return element;
    }

    private NumberPair readPoint() {
        // Callers reach this only on a pt child, since each loop dispatches here just for TAG_PT;
        // any other tag throws.
        if (!"pt".equals(reader.getLocalName()))
            throw new IllegalStateException("Cannot read a point from the '{0}' tag. The 'pt' tag is required.");
			            String x = reader.getAttribute("x", "");
						            checkRef(x);
            String y = reader.getAttribute("y", "");
						            checkRef(y);
        return new NumberPair (x, y);
    }
	
    private Drawable readMoveTo() {
        MoveToPath element = new MoveToPath();
        // Returns as soon as the first pt is read, so a move keeps a single point; any children
        // before it are reported.
        while (reader.moveToNextChild("moveTo")){
            switch (TAG_NAMES.indexOf(reader.getLocalName())){
                case TAG_PT:
                    element.setPath(readPoint());
				return element;
				default:
                     reportUnexpectedTag(reader);
                    break;
            }
        }

        return element;
    }

    /**
     * Positions here must match the TAG_ constants below, because parsing switches on the index
     * returned by indexOf.
     */
    private static final KeywordTable TAG_NAMES = new KeywordTable("h", "w", "stroke", "extrusionOk", "close", "lnTo", "moveTo", "arcTo", "cubicBezTo", "quadBezTo", "pt");

    private static final int TAG_H          = 0;//"h";
    private static final int TAG_W          = 1;//"w";
    private static final int TAG_STROKE = 2;//"stroke";
    private static final int TAG_EXTRUSIONOK = 3;//"extrusionOk";
    private static final int TAG_CLOSE          = 4;//"close";
    private static final int TAG_LNTO           = 5;//"lnTo";
    private static final int TAG_MOVETO         = 6;//"moveTo";
    private static final int TAG_ARCTO          = 7;//"arcTo";
    private static final int TAG_CUBICBEZTO     = 8;//"cubicBezTo";
    private static final int TAG_QUADBEZTO      = 9;//"quadBezTo";
    private static final int TAG_PT             = 10;//"pt";
    
    private DrawingObject pathBuilder;

    private ElementReader2 reader;
	
	private SaveCompliance	invoker;
}
