/*
 * Reads a path drawing element into a Shape and appends it to the given node. Attributes are read
 * first, and the d data is split into command characters and number strings. Once every attribute
 * has been seen, buildPath walks those tokens while tracking the current point and the last
 * control points, and stores the resulting point and segment arrays on a PropertySource. Child
 * elements are then parsed into the shape, the gathered properties are applied to its shape
 * attributes, and its graphic style is looked up by name before the shape is finished. read turns
 * the reader's drawing flag on at the start and off at the end.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.NumberParser;

import java.util.ArrayList;

final class PathShapeReader
{
	PathShapeReader(OdtReader reader)
	{
		this.reader = reader;
		this.token = new StringBuilder();
		this.tokens = new ArrayList<Object>();
	}

	final void read(CompositeNode node, PropertyCollection2 runProperties) throws Exception
	{
		Shape shape;
		String localName;
    
		reader.setInDrawing(true);
		// parseCoordinate multiplies every coordinate by this factor, so it is reset to 1.0 before
		// the attributes are read.
		reader.setScale(1.0);
    
		// The element name is taken here, before the attribute pass moves the reader, and
		// readChildren uses it to tell where this element's children end.
		localName = reader.getXmlReader().getLocalName();
    
		shape = new Shape(reader.getDocument());
		if (runProperties != null)
			runProperties.apply(shape.getRunAttrs());
		pathShape = new PropertySource();
		pathShape.setProperty(4155, 0);
    
		readPathAttributes();
		ShapeBuilder2.applyGraphicProps(reader, shape.getShapeAttrs());
    
	    readChildren(localName, shape);
    
		// Properties from attributes, path data and children are applied only after the children
		// are read, because parseDescTitle in readChildren still adds to pathShape.
		pathShape.apply(shape.getShapeAttrs());
    
		ShapeBuilder2.finishShape(shape, (DimensionStyle)reader.getStyleSheet().findStyle(reader.getStyleName(), "graphic", //$NON-NLS-1$
													reader.isInHeading(), true));
		node.appendChild(shape);
		reader.setInDrawing(false);
	}

	private void readChildren(String elementName, Shape shape) throws Exception
	{
		ElementReader xmlReader = reader.getXmlReader();
    
		// Each child goes first to the shared shape-element parser and then to the
		// description/title parser, which stores into pathShape.
		while (xmlReader.isAtElement(elementName))
		{
			if (OdtReader.parseShapeElement(reader, shape))
				continue;
    
			else if (reader.parseDescTitle(pathShape))
				continue;
			else if (!OdtReader.isIgnoredElement(xmlReader.getLocalName()))
				continue;
			else
				reader.warnUnsupportedNode(1, true, elementName);
		}
	}

	private void readPathAttributes()
	{
		// The style name is cleared first so that a name left by an earlier element is not used
		// for this path's style lookup in read.
		reader.setStyleName(null);
    
		boolean dataTag = false;
		ElementReader xmlReader = reader.getXmlReader();
    
		reader.processChildren(xmlReader, pathShape, "path"); //$NON-NLS-1$
    
		while (xmlReader.moveNext())
		{
			if (reader.parseFrameAttr(reader, pathShape, "path")) //$NON-NLS-1$
				continue;
	        
			// The d data is only tokenized here; building the path waits until the loop ends.
			if ("d".equals(xmlReader.getLocalName())) //$NON-NLS-1$
			{
				tokenize(xmlReader.getValue());
				dataTag = true;
			}
			else if ("viewBox".equals(xmlReader.getLocalName())) //$NON-NLS-1$
				reader.computeImageSize(xmlReader.getValue(), false, false, pathShape);
		}
    
		// Because buildPath runs only after every attribute is read, coordinates are scaled with
		// whatever scale the attribute pass leaves on the reader, whichever order d and viewBox
		// come in.
		if (dataTag)
			buildPath();
	}

	private FlaggedValue2 parseCoordinate(String text)
	{
		int scaled = FieldUtils.scaleInt(NumberParser.parse(text), reader.getScale());
		// A scaled result of Integer.MIN_VALUE is not kept; a default FlaggedValue2 is returned in
		// its place.
		if (scaled != Integer.MIN_VALUE)
			return new FlaggedValue2(scaled, false);
		return new FlaggedValue2();
	}

	/**
	 * Splits path data into Character tokens for characters that ValueParser.indexOf recognises
	 * and String tokens for runs of digits, letters and minus signs. Any other character, such as
	 * a space or comma, only ends the current run. A minus sign starts a new run, so with M and L
	 * recognised, "M10,20L-5-3" becomes 'M', "10", "20", 'L', "-5", "-3".
	 */
	private void tokenize(String data)
	{
		int i = 0;
    
		while (i < data.length())
		{
			char c = data.charAt(i);
			int index;
    
			if ((index = ValueParser.indexOf(c)) != -1)
			{
				// Pending text is flushed first so that the number before a command keeps its
				// place ahead of the command token.
				flushToken();
				CollectionUtil.add(tokens, data.charAt(i));
			}
			else if (Character.isDigit(c) || c == '-' || Character.isLetter(c))
			{
				if (c == '-')
					flushToken();
				token.append(c);
			}
			else
				flushToken();
			++i;
		}
    
		flushToken();
	}

	/**
	 * Empty runs are never stored, so repeated separators such as ", " add no tokens.
	 */
	private void flushToken()
	{
		String text;
    
		if ((text = token.toString()).length() > 0)
			CollectionUtil.add(tokens, token.toString());
    
		token.setLength(0);
	}

	/**
	 * Consumes tokens from tokenIndex: command characters switch the current command, and every
	 * other token goes to readArguments.
	 */
	private void buildPath()
	{
		while (tokenIndex < tokens.size())
		{
			Object token = tokens.get(tokenIndex);
			if (isPathCommand(token))
				readCommand();
			else
				readArguments();
		}
    
		if (segment.getPathType() != 3)
			segments.add(0, new PathCommand(170, 1));
    
		Point2[] points = new Point2[this.points.size()];
		for (int i = 0; i < this.points.size(); i++)
			points[i] = this.points.get(i);
    
		PathCommand[] segments = new PathCommand[this.segments.size()];
		for (int i = 0; i < this.segments.size(); i++)
			segments[i] = this.segments.get(i);
    
		// Points and segments are stored as arrays under two property ids, in the order the tokens
		// produced them.
		pathShape.setProperty(325, points);
		pathShape.setProperty(326, segments);
	}

	/**
	 * Precondition: the token at tokenIndex is a Character, as checked by isPathCommand. Code 163
	 * leaves the previous segment in place and makes readArguments skip tokens until the next
	 * command. Any other code starts a new segment, and a segment with no points is recorded at
	 * once because no arguments follow to record it.
	 */
	private void readCommand()
	{
		command = (Character)tokens.get(tokenIndex);
		commandCode = ValueParser.indexOf(command);
		if (commandCode != 163)
		{
			segment = new PathCommand(commandCode, 1);
			if (segment.totalPoints() == 0)
				CollectionUtil.add(segments, segment);
		}
		tokenIndex++;
	}

	private void readArguments()
	{
		// Numbers that come before any command (code still -1) or after a code-163 command are
		// skipped one token at a time.
		if (commandCode == -1 || commandCode == 163)
			tokenIndex++;
		else
		{
			// The same segment object is added once per argument group, so if L's segment has one
			// point, "L 1 2 3 4" adds it twice. Each group must supply all its coordinates as
			// String tokens: running out throws IndexOutOfBoundsException, and a command character
			// in their place fails the String cast.
			CollectionUtil.add(segments, segment);
			int points = segment.totalPoints();
			for (int segmentIndex = 0; segmentIndex < points; segmentIndex++)
				addSegment(segmentIndex, points);
		}
	}

	/**
	 * Builds one point of the current segment. The first point of S or T is reflected and reads no
	 * tokens, H and V read one token, and every other point reads two. Lowercase commands add the
	 * current point to the parsed values. The current point moves only after a segment's last
	 * point, so every point of a relative curve is offset from the same start: with the current
	 * point at (100, 50), "l 10 -5" gives (110, 45).
	 */
	private void addSegment(int segmentIndex, int points)
	{
		Point2 reference = new Point2();
		Point2 point;
    
		char c = Character.toUpperCase(command);
    
		if (c == 'S' && segmentIndex == 0)
			point = reflectPoint(currentPoint, lastControlPoint);
		else if (c == 'T' && segmentIndex == 0)
			point = reflectPoint(currentPoint, lastQuadPoint);
		else
		{
			Point2 temp;
    
			if (c == 'V')
				temp = new Point2(currentPoint.getX(), reference.getY());
			else
			{
				temp = new Point2(parseCoordinate((String)(tokens.get(tokenIndex++))), reference.getY());
      
				if (Character.isLowerCase(command))
					temp = new Point2(temp.getX().getValue() + currentPoint.getX().getValue(), temp.getY().getValue());
			}
    
			// H keeps the current y, so it reads just one coordinate.
			if (c == 'H')
				point = new Point2(temp.getX(), currentPoint.getY());
			else
			{
				point = new Point2(temp.getX(), parseCoordinate((String)(tokens.get(tokenIndex++))));
				if (Character.isLowerCase(command))
					point = new Point2(point.getX().getValue(), point.getY().getValue() + currentPoint.getY().getValue());
			}
		}
    
		updateReferencePoints(segmentIndex, points, point);
    
		CollectionUtil.add(this.points, point);
	}

	/**
	 * The last point of a segment becomes the current point. With command code 1, the second point
	 * is kept as the control point for a later S, and with code 169 the first point is kept as the
	 * quad point for a later T. Any other code sets both to the current point, so a following S or
	 * T reflects the current point onto itself.
	 */
	private void updateReferencePoints(int i, int numIterations, Point2 point)
	{
		if (i == numIterations - 1)
			currentPoint = point;
    
		if (commandCode == 1)
		{
			if (i == 1)
				lastControlPoint = point;
		}
		else
			lastControlPoint = currentPoint;
    
		if (commandCode == 169)
		{
			if (i == 0)
				lastQuadPoint = point;
		}
		else
			lastQuadPoint = currentPoint;
	}

	/**
	 * Mirrors center through point as 2 * point - center on each axis; point (10, 10) and center
	 * (6, 8) give (14, 12).
	 */
	private static Point2 reflectPoint(Point2 point, Point2 center)
	{
		return new Point2(CollectionUtil.pointOf((2 * point.getX().getValue() - center.getX().getValue()), (2
															* point.getY().getValue() - center.getY().getValue())));
	}

	/**
	 * Only Character tokens among these twenty letters count, so number strings always fall
	 * through to readArguments.
	 */
	private static boolean isPathCommand(Object o)
	{
		if (o instanceof Character && "MmZzLlHhVvCcSsQqTtAa".indexOf((Character)o) != -1) //$NON-NLS-1$
			return true;
		return false;
	}

	private OdtReader reader;
	private PropertySource pathShape;
	private StringBuilder token;
	
	/**
	 * Mixes Character command tokens and String number tokens in source order.
	 */
	private ArrayList<Object> tokens;
	
	private ArrayList<Point2> points = new ArrayList<Point2>();
	
	private ArrayList<PathCommand> segments = new ArrayList<PathCommand>();

	
	/**
	 * Stays -1 until the first command is read, which makes leading numbers get skipped.
	 */
	private int commandCode = -1;
	private PathCommand segment = new PathCommand();

	private Point2 currentPoint = new Point2();
	private Point2 lastControlPoint = new Point2();
	private Point2 lastQuadPoint = new Point2();
    
	private char command = 'M';
	private int tokenIndex = 0;
}
