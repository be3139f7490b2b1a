/*
 * Writes one shape as a draw:enhanced-geometry element through the context's OdfXmlWriter.
 * writeEnhancedGeometry first stores a scale factor on the shared OdtWriter context and builds
 * glueIndexMap. Every coordinate formatter reads both of these values, so they must be set before
 * any path, modifier or handle is written. Shape type 2 gets a fixed path from writeSimplePath;
 * other shapes get their attributes from writeNonPrimitive and then child draw:handle elements
 * from writeHandles. Extrusion settings are first gathered from the shape's property source into a
 * DrawingDefaults record by readExtrusion and its three parse helpers, then written as
 * draw:extrusion-* and dr3d:* attributes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Writes enhanced-geometry data to the context's XML writer.
 */
final class EnhancedGeometryWriter {
	/**
	 * Taken from the context once in the constructor; every attribute and element below goes
	 * through this writer.
	 */
	private com.drarorel.tika.asp.words.OdfXmlWriter writer;
	private com.drarorel.tika.asp.words.ShapeHandle[] handles;
	/**
	 * Rebuilt on every writeEnhancedGeometry call and read by formatGluePoint, formatHandleValue
	 * and formatHandleCoord, so those helpers depend on the current shape's map.
	 */
	private int[] glueIndexMap;
	private com.drarorel.tika.asp.words.OdtWriter context;

	EnhancedGeometryWriter( com.drarorel.tika.asp.words.OdtWriter context )
	{
		this.context = context;
		writer = this.context.getXmlWriter( );
		handles = null;
	}

	/**
	 * The scale factor is stored on the shared context rather than passed along, so each call
	 * overwrites the value left by the previous shape.
	 */
	final void writeEnhancedGeometry(com.drarorel.tika.asp.words.Shape shape)
	{
		context.setScaleFactor( FieldUtils.computeScaleFactor( shape
			.getLayoutDelegate( ).getPictureType( ), shape.getLayoutDelegate( )
			.getCropMode( ) ) );

		writer.writeStartElement( "draw:enhanced-geometry" );//$NON-NLS-1$

		// This map is built before anything is written because marked glue values, guide
		// references and type-4 handle coordinates index into it.
		glueIndexMap = NodeUtils.buildGlueIndexMap( shape );

		// Shape type 2 is written as a fixed rounded-corner path.
		if ( shape.getShapeType( ) == 2 )
			writeSimplePath( shape );
		else
		{
			// Attributes come before handles because writeHandles opens child elements, and
			// geometry attributes can only attach while draw:enhanced-geometry is the open
			// element.
			writeNonPrimitive( shape );
			writeHandles( shape );
		}
		writer.closeElementNamed( "draw:enhanced-geometry" );//$NON-NLS-1$
	}

	/**
	 * The order of these calls is the order in which the attributes appear on the element.
	 */
	private void writeNonPrimitive(com.drarorel.tika.asp.words.Shape shape)
	{
		writer.writeAttributeIfNotEmpty( "draw:type", "non-primitive" );//$NON-NLS-1$ //$NON-NLS-2$

		writeTextPath( shape );
		writeModifiers( shape );
		writeViewBox( shape );
		writeEnhancedPath( shape );
		writeTextAreas( shape );

		// A flip value of 1 mirrors horizontally and 2 vertically, and 3 matches both calls, so it
		// writes both attributes.
		writeMirror( shape.getFlipOrientation( ), 1, "draw:mirror-horizontal" );//$NON-NLS-1$
		writeMirror( shape.getFlipOrientation( ), 2, "draw:mirror-vertical" );//$NON-NLS-1$

		writeExtrusion( shape.getShapeAttrs( ) );

		writeGluePointType( shape );
		// Property 337 is read as a ShapePoint array and 338 as an int array; fetchShapeAttr
		// returning null skips either attribute.
		writeGluePoints( shape.fetchShapeAttr( 337 ) );
		writeGlueDirections( shape.fetchShapeAttr( 338 ) );
	}

	/**
	 * Only the shape's own property 344 counts here; if the mapped outline-mode name is empty, no
	 * attribute is written.
	 */
	private void writeGluePointType(com.drarorel.tika.asp.words.Shape shape)
	{
		Object value = null;
		if ( ( value = shape.getShapeAttrs( )
			.getOwn( 344 ) ) == null )
			return;
		String outMode = OdfValueMapper.outlineModeName( (Integer) value );

		writer.writeAttributeIfNotEmpty( "draw:glue-point-type", outMode ); //$NON-NLS-1$
	}

	/**
	 * The attribute is written only when the shape's own property 241 is true; a false or absent
	 * value writes nothing.
	 */
	private void writeTextPath(com.drarorel.tika.asp.words.Shape shape)
	{
		Object value = null;
		boolean textPath = false;
		if ( ( value = shape.getShapeAttrs( )
			.getOwn( 241 ) ) == null )
			return;
		textPath = ( (Boolean) value ).booleanValue( );
		if ( textPath )
			writer.writeAttributeIfNotEmpty( "draw:text-path", "true" ); //$NON-NLS-2$ //$NON-NLS-1$
	}

	private void writeMirror(int flipOrientation, int flag, String pen)
	{
		if ( flipOrientation == flag || flipOrientation == 3 )
			writer.writeAttributeIfNotEmpty( pen, "true" ); //$NON-NLS-1$
	}

	/**
	 * Builds "x y x y ..." by appending each point to the previous string. The start from an empty
	 * string leaves a leading space, which the trim below removes. For example, points (10,20) and
	 * (30,40) with unchanged scaling give " 10 20", then " 10 20 30 40", then "10 20 30 40".
	 */
	private void writeGluePoints(Object attrValue)
	{
		if ( attrValue == null )
			return;

		String point = ""; //$NON-NLS-1$
		ShapePoint[] points = (ShapePoint[]) attrValue;

		for ( ShapePoint p : points )
		{
			String dx = formatGluePoint( p.getX( ), false );
			String dy = formatGluePoint( p.getY( ), false );
			point = MessageFormatter.format(
				"{0} {1} {2}", point, dx, dy );//$NON-NLS-1$
		}
		// An empty array ends as an empty string, so writeAttributeIfNotEmpty writes no attribute.
		point = MessageFormatter.trim(
			point, ' ' );
		writer.writeAttributeIfNotEmpty( "draw:glue-points", point ); //$NON-NLS-1$
	}

	/**
	 * Joins directions with ", " the same way: [a, b] becomes ", a" and then ", a, b", and
	 * trimming the characters ',' and ' ' from the ends leaves "a, b".
	 */
	private void writeGlueDirections(Object attrValue)
	{
		if ( attrValue == null )
			return;

		String point = ""; //$NON-NLS-1$
		int[] points = (int[]) attrValue;

		for ( int p : points )
		{
			point = MessageFormatter.format(
				"{0}, {1}", point, FieldUtils.toDecimalString( p ) ); //$NON-NLS-1$
		}
		point = MessageFormatter.trim(
			point, ", ".toCharArray( ) ); //$NON-NLS-1$
		writer.writeAttributeIfNotEmpty( "draw:glue-point-leaving-directions", point ); //$NON-NLS-1$
	}

	/**
	 * Nothing is written unless the shape's own property 700 is true; readExtrusion then scans
	 * every entry of the same source.
	 */
	private void writeExtrusion(PropertySource props)
	{
		Object value = null;
		if ( ( value = props.getOwn( 700 ) ) == null
			|| !( (Boolean) value ).booleanValue( ) )
			return;

		com.drarorel.tika.asp.words.DrawingDefaults extrusion = readExtrusion( props );

		writer.writeAttributeIfNotEmpty( "draw:extrusion", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
		writeRotationCenter( extrusion );
		writeLights( extrusion );

		writeExtrusionOrigin( extrusion );
		// The three viewpoint values (715, 716 and 717) go through context.formatTwips, not the
		// plain decimal formatter used for the light directions.
		writeAttributeTriple( "draw:extrusion-viewpoint", //$NON-NLS-1$
			context
				.formatTwips( extrusion.maxOffsetEmu ),
			context.formatTwips( extrusion.minOffsetEmu ),
			context.formatTwips( extrusion.maxExtentEmu ) );

		// An empty value means the attribute is omitted, so shade-mode appears only when property
		// 713 equals 1.
		writer.writeAttributeIfNotEmpty( "dr3d:shade-mode", //$NON-NLS-1$
			extrusion.revisionCount == 1 ? "draft" : "" ); //$NON-NLS-1$ //$NON-NLS-2$
		// Perspective is written when isVisible (property 765) is false; a true value omits the
		// attribute.
		writer.writeAttributeIfNotEmpty( "dr3d:projection", //$NON-NLS-1$
			extrusion.isVisible ? "" : "perspective" ); //$NON-NLS-1$ //$NON-NLS-2$

		writeExtrusionRotation( extrusion );

		writeAttributePair( "draw:extrusion-skew", //$NON-NLS-1$
			IntParser.formatInt( extrusion.sizeScalePercent ),
			FieldUtils.toDecimalString( extrusion.pageWidthEmu ) );

		writeExtrusionDepth( extrusion );

		writer.writeAttributeIfNotEmpty( "draw:extrusion-color", //$NON-NLS-1$
			extrusion.isLocked ? "true" : "" ); //$NON-NLS-1$ //$NON-NLS-2$

		// Specularity is skipped when rotationAngle (640) is 0, and diffusion is skipped when
		// scaleX (641) is 1. Brightness has no such check.
		writer.writeAttributeIfNotEmpty( "draw:extrusion-specularity", //$NON-NLS-1$
			extrusion.rotationAngle == 0 ? "" //$NON-NLS-1$
				: FieldUtils
					.toPercentValue( extrusion.rotationAngle ) );
		writer.writeAttributeIfNotEmpty( "draw:extrusion-diffusion", //$NON-NLS-1$
			extrusion.scaleX == 1 ? "" //$NON-NLS-1$
				: FieldUtils
					.toPercentValue( extrusion.scaleX ) );
		writer.writeAttributeIfNotEmpty( "draw:extrusion-metal", //$NON-NLS-1$
			extrusion.isHidden ? "true" : "" ); //$NON-NLS-1$ //$NON-NLS-2$
		writer.writeAttributeIfNotEmpty( "draw:extrusion-brightness", FieldUtils.toPercentValue( extrusion.shadeRatio ) ); //$NON-NLS-1$

		writeExtrusionShininess( extrusion );
	}

	/**
	 * An outlineWidth (property 642) of 5 is skipped; any other value is multiplied by 10 and
	 * given a percent sign, so 7 becomes "70%".
	 */
	private void writeExtrusionShininess(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion )
	{
		int shininess;
		if ( extrusion.outlineWidth == 5 )
			return;
		shininess = extrusion.outlineWidth * 10;
		writer.writeAttributeIfNotEmpty( "draw:extrusion-shininess", MessageFormatter.format( //$NON-NLS-1$
			"{0}%", IntParser.formatInt( shininess ) ) ); //$NON-NLS-1$
	}

	/**
	 * Depth is skipped only when the margin is 457200 and the offset is 0. The second number is
	 * the offset divided by 12700, the EMU count per point, so 25400 gives formatDouble of 2.0. An
	 * offset larger than the margin is written as "0.5" instead.
	 */
	private void writeExtrusionDepth(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion )
	{
		if ( extrusion.defaultMarginEmu == 457200 && extrusion.shadowOffsetX == 0 )
			return;

		String str1 = context.formatTwips( extrusion.defaultMarginEmu );

		String str2;

		// Convert EMU to points
		str2 = extrusion.shadowOffsetX > extrusion.defaultMarginEmu
			? "0.5" //$NON-NLS-1$
			: IntParser.formatDouble(
				extrusion.shadowOffsetX / 12700d );

		writeAttributePair( "draw:extrusion-depth", str1, str2 ); //$NON-NLS-1$
	}

	private void writeExtrusionRotation(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion )
	{
		// Skipped only when both angles are zero; a single nonzero angle still writes the pair.
		if ( extrusion.originX == 0 && extrusion.originY == 0 )
			return;

		writeAttributePair(
			"draw:extrusion-rotation-angle", //$NON-NLS-1$
			FieldUtils.toDecimalString( extrusion.originX ),
			FieldUtils.toDecimalString( extrusion.originY ) );
	}

	private void writeExtrusionOrigin(com.drarorel.tika.asp.words.DrawingDefaults extrusion)
	{
		if ( isDefaultOrigin( extrusion ) )
			return;

		writeAttributePair( "draw:extrusion-origin", //$NON-NLS-1$
			FieldUtils.toDecimalString( extrusion.maxCoordinate ),
			FieldUtils.toDecimalString( extrusion.minCoordinate ) );
	}

	/**
	 * Only the exact pair 32768 and -32768 counts as the default origin; any other combination is
	 * written.
	 */
	private static boolean isDefaultOrigin(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion )
	{
		if ( extrusion.maxCoordinate == 32768
			&& extrusion.minCoordinate == -32768 )
			return true;
		return false;
	}

	/**
	 * Both harsh flags and both light levels are always written. The light face attribute appears
	 * only when isEnabled (property 703) is false.
	 */
	private void writeLights(com.drarorel.tika.asp.words.DrawingDefaults extrusion)
	{
		writer.writeAttributeIfNotEmpty(
			"draw:extrusion-light-face",//$NON-NLS-1$
			extrusion.isEnabled ? "" : "false" ); //$NON-NLS-1$ //$NON-NLS-2$
		writer.writeAttributeIfNotEmpty(
			"draw:extrusion-first-light-harsh", //$NON-NLS-1$
			extrusion.isDefaultStyle ? "true" : "false" ); //$NON-NLS-1$ //$NON-NLS-2$

		writer.writeAttributeIfNotEmpty(
			"draw:extrusion-first-light-level",//$NON-NLS-1$
			FieldUtils.toDecimalString( extrusion.upperBoundRatio ) );

		writeAttributeTriple(
			"draw:extrusion-first-light-direction", FieldUtils //$NON-NLS-1$
				.toDecimalString( extrusion.fractionPercent ),
			FieldUtils.toDecimalString( extrusion.skewAngle ),
			FieldUtils.toDecimalString( extrusion.fullPercent ) );

		writer.writeAttributeIfNotEmpty(
			"draw:extrusion-second-light-harsh", //$NON-NLS-1$
			extrusion.isEmbedded ? "true" : "false" ); //$NON-NLS-1$ //$NON-NLS-2$

		writer.writeAttributeIfNotEmpty(
			"draw:extrusion-second-light-level",//$NON-NLS-1$
			FieldUtils.toDecimalString( extrusion.lowerBoundRatio ) );

		writeAttributeTriple(
			"draw:extrusion-second-light-direction", FieldUtils//$NON-NLS-1$
				.toDecimalString( extrusion.negativeHalfPercent ),
			FieldUtils.toDecimalString( extrusion.biasX ),
			FieldUtils.toDecimalString( extrusion.thresholdPercent ) );
	}

	private void writeAttributePair(String attrName, String x, String y)
	{
		writer.writeAttributeIfNotEmpty( attrName, MessageFormatter.format(
			"{0} {1}", x, y) ); //$NON-NLS-1$
	}

	/**
	 * Wraps the three parts in parentheses, so "1", "2" and "3" become "(1 2 3)".
	 */
	private void writeAttributeTriple(String attrName, String x, String y,
		String z)
	{
		writer.writeAttributeIfNotEmpty( attrName, MessageFormatter.format(
			"({0} {1} {2})", x, y, z ) ); //$NON-NLS-1$
	}

	private void writeRotationCenter(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion )
	{
		if ( !hasRotationCenter( extrusion ) )
			return;

		writeAttributeTriple( "draw:extrusion-rotation-center", //$NON-NLS-1$
			FieldUtils.toDecimalString( extrusion.biasY ),
			FieldUtils.toDecimalString( extrusion.extraA),
			FieldUtils.toDecimalString( extrusion.extraB) );
	}

	/**
	 * Returns false when isAutoFit (property 764) is true or when all three center values are
	 * zero, so writeRotationCenter then writes nothing.
	 */
	private static boolean hasRotationCenter(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion )
	{
		if ( extrusion.isAutoFit
			|| ( extrusion.biasY == 0
				&& extrusion.extraA == 0
				&& extrusion.extraB == 0 ) )
			return false;
		return true;
	}

	/**
	 * Walks every key and value pair of the source; null values are skipped. Each ID is offered to
	 * the rotation-center, first-light and second-light parsers in turn, and the first one that
	 * returns true consumes it. Remaining IDs fall to the switch, and IDs not listed there are
	 * ignored. A value of the wrong boxed type throws ClassCastException on its cast.
	 */
	private static com.drarorel.tika.asp.words.DrawingDefaults readExtrusion(PropertySource props)
	{
		com.drarorel.tika.asp.words.DrawingDefaults extrusion = new com.drarorel.tika.asp.words.DrawingDefaults( );

		for ( int i = 0; i < props.getCount( ); i++ )
		{
			int opId = props.keyAt( i );
			Object attrValue = props.valueAt( i );
			if ( attrValue == null )
				continue;

			if ( parseRotationCenter( extrusion, opId, attrValue ) )
				continue;
			if ( parseFirstLight( extrusion, opId, attrValue ) )
				continue;
			if ( parseSecondLight( extrusion, opId, attrValue ) )
				continue;

			switch ( opId )
			{
				// Property 647 sets isLocked whenever a non-null value is present, whatever that
				// value is.
				case 647 :
					extrusion.isLocked = true;
					break;
				case 722 :
					extrusion.shadeRatio = ( (Integer) attrValue )
						.intValue( );
					break;
				case 765 :
					extrusion.isVisible = ( (Boolean) attrValue )
						.booleanValue( );
					break;
				case 705 :
					extrusion.originX = ( (Integer) attrValue )
						.intValue( );
					break;
				case 704 :
					extrusion.originY = ( (Integer) attrValue )
						.intValue( );
					break;
				case 642 :
					extrusion.outlineWidth = ( (Integer) attrValue )
						.intValue( );
					break;
				case 718 :
					extrusion.maxCoordinate = ( (Integer) attrValue )
						.intValue( );
					break;
				case 719 :
					extrusion.minCoordinate = ( (Integer) attrValue )
						.intValue( );
					break;
				case 715 :
					extrusion.maxOffsetEmu = ( (Integer) attrValue )
						.intValue( );
					break;
				case 716 :
					extrusion.minOffsetEmu = ( (Integer) attrValue )
						.intValue( );
					break;
				case 717 :
					extrusion.maxExtentEmu = ( (Integer) attrValue )
						.intValue( );
					break;
				case 713 :
					extrusion.revisionCount = ( (Integer) attrValue )
						.intValue( );
					break;

				case 701 :
					extrusion.isHidden = ( (Boolean) attrValue )
						.booleanValue( );
					break;
				case 720 :
					extrusion.pageWidthEmu = ( (Integer) attrValue )
						.intValue( );
					break;
				case 721 :
					extrusion.sizeScalePercent = ( (Integer) attrValue )
						.intValue( );
					break;
				case 640 :
					extrusion.rotationAngle = ( (Integer) attrValue )
						.intValue( );
					break;
				case 641 :
					extrusion.scaleX = ( (Integer) attrValue )
						.intValue( );
					break;
				case 644 :
					extrusion.shadowOffsetX = ( (Integer) attrValue )
						.intValue( );
					break;
				case 645 :
					extrusion.defaultMarginEmu = ( (Integer) attrValue )
						.intValue( );
					break;
			}
		}
		return extrusion;
	}

	/**
	 * Returns true when the ID belongs to the second light, which tells readExtrusion to skip its
	 * own switch for that entry.
	 */
	private static boolean parseSecondLight(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion, int opId, Object attrValue )
	{
		switch ( opId )
		{
			case 730 :
				extrusion.lowerBoundRatio = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 728 :
				extrusion.biasX = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 729 :
				extrusion.thresholdPercent = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 727 :
				extrusion.negativeHalfPercent = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 767 :
				extrusion.isEmbedded = ( (Boolean) attrValue )
					.booleanValue( );
				return true;
		}
		return false;
	}

	/**
	 * Same contract as parseSecondLight, for the first light's level, direction, harshness and
	 * face flag.
	 */
	private static boolean parseFirstLight(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion, int opId, Object attrValue )
	{
		switch ( opId )
		{
			case 766 :
				extrusion.isDefaultStyle = ( (Boolean) attrValue )
					.booleanValue( );
				return true;
			case 726 :
				extrusion.upperBoundRatio = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 723 :
				extrusion.fractionPercent = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 724 :
				extrusion.skewAngle = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 725 :
				extrusion.fullPercent = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 703 :
				extrusion.isEnabled = ( (Boolean) attrValue )
					.booleanValue( );
				return true;
		}
		return false;
	}

	/**
	 * Same contract again, for the three rotation-center values and the flag that
	 * hasRotationCenter checks.
	 */
	private static boolean parseRotationCenter(
		com.drarorel.tika.asp.words.DrawingDefaults extrusion, int opId, Object attrValue )
	{
		switch ( opId )
		{
			case 710 :
				extrusion.biasY = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 711 :
				extrusion.extraA = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 712 :
				extrusion.extraB = ( (Integer) attrValue )
					.intValue( );
				return true;
			case 764 :
				extrusion.isAutoFit = ( (Boolean) attrValue )
					.booleanValue( );
				return true;
		}
		return false;
	}

	/**
	 * Writes one draw:handle element per entry from getTextPathEffects. The mirror and switched
	 * attributes appear only when their flag bit is set. The four range bounds are considered only
	 * when flagBit5 is set.
	 */
	private void writeHandles(com.drarorel.tika.asp.words.Shape shape)
	{
		com.drarorel.tika.asp.words.ShapeHandle[] handles = shape.getTextPathEffects( );
		if ( handles == null )
			return;

		OdfXmlWriter writer = this.writer;

		for ( int i = 0; i < handles.length; i++ )
		{
			com.drarorel.tika.asp.words.ShapeHandle handle = handles[i];

			writer.writeStartElement( "draw:handle" ); //$NON-NLS-1$

			String handlecompactPosition = handlePosition( shape,
				handle.valueX, handle.valueY );

			this.writer.writeAttributeIfNotEmpty( "draw:handle-position",
				handlecompactPosition );

			if ( handle.flagBit0 )
				this.writer.writeBooleanAttribute( "draw:handle-mirror-horizontal",
					handle.flagBit0 );

			if ( handle.flagBit1 )
				this.writer.writeBooleanAttribute( "draw:handle-mirror-vertical",
					handle.flagBit1 );

			if ( handle.flagBit2 )
				this.writer.writeBooleanAttribute( "draw:handle-switched", handle.flagBit2 ); //$NON-NLS-1$

			if ( handle.flagBit5 )
			{
				// Integer.MIN_VALUE for a minimum and Integer.MAX_VALUE for a maximum mean no
				// bound, so that range attribute is left out.
				if ( handle.italicSet.getValue(
					) != Integer.MIN_VALUE )
					writeHandleRange( "draw:handle-range-x-minimum", shape, //$NON-NLS-1$
						handle.italicSet, true );

				if ( handle.boldSet.getValue(
					) != Integer.MAX_VALUE )
					writeHandleRange( "draw:handle-range-x-maximum", shape, //$NON-NLS-1$
						handle.boldSet, true );

				if ( handle.strikeSet.getValue(
					) != Integer.MIN_VALUE )
					writeHandleRange( "draw:handle-range-y-minimum", shape, //$NON-NLS-1$
						handle.strikeSet, false );

				if ( handle.hiddenSet.getValue(
					) != Integer.MAX_VALUE )
					writeHandleRange( "draw:handle-range-y-maximum", shape, //$NON-NLS-1$
						handle.hiddenSet, false );
			}
			writer.closeElementNamed( "draw:handle" );//$NON-NLS-1$
		}
	}

	private void writeHandleRange(String name,
		Shape shape, com.drarorel.tika.asp.words.FlaggedInt ref, boolean isWidth)
	{
		writer.writeAttributeIfNotEmpty( name, formatHandleValue( shape, ref, isWidth ) );
	}

	/**
	 * Combines the horizontal and vertical coordinates, each formatted by formatHandleCoord, into
	 * "x y".
	 */
	private String handlePosition(Shape shape, CompressedInt codedX,
		CompressedInt codedY)
	{
		String x = formatHandleCoord( shape, codedX, true );
		String y = formatHandleCoord( shape, codedY, false );
		return MessageFormatter.format( "{0} {1}", x, y ); //$NON-NLS-1$
	}

	/**
	 * Format a handle range value.
	 * 
	 * @param shape
	 *            the shape object
	 * @param anchor
	 *            the value reference
	 * @param isWidth
	 *            whether the value is horizontal
	 * @return "top", "bottom", "left", "right", a number, or a reference
	 *         like "$10"
	 */

	private String formatHandleValue(Shape shape, com.drarorel.tika.asp.words.FlaggedInt anchor,
		boolean isWidth)
	{
		// Unmarked values are literal numbers; only marked values are decoded by the switch and
		// the checks after it.
		int value = anchor.getValue( );

		// fastpath: if the value is constant.
		if ( !anchor.isMarked( ) )
			return IntParser.formatInt( value );

		// For a marked value, 0 and 1 name edges, and 2 is computed as one layout field plus half
		// of another. For example, a wrap type of 100 and a picture type of 21600 give 100 + 10800
		// = 10900.
		switch ( value )
		{
			case 0 :
				return isWidth ? "left" : "top"; //$NON-NLS-1$ //$NON-NLS-2$
			case 1 :
				return isWidth ? "right" : "bottom"; //$NON-NLS-1$ //$NON-NLS-2$
			case 2 :
				if ( isWidth )
					value = shape.getLayoutDelegate( ).getWrapType( )
						+ shape.getLayoutDelegate( ).getPictureType( ) / 2;
				else
					value = shape.getLayoutDelegate( ).getZOrder( )
						+ shape.getLayoutDelegate( ).getCropMode( ) / 2;
				return IntParser.formatInt( value );
		}

		// A marked value of 256 or more becomes a "$" reference to value minus 256, so 300 gives
		// "$44".
		if ( value >= 256 )
			return MessageFormatter.format( "${0}", IntParser //$NON-NLS-1$
				.formatInt( value - 256 ) );

		// A shape without guides yields null here rather than a number.
		if ( shape.getGuides( ) == null )
			return null;

		// Values 3 to 255 reach this point, so guideNo is never negative. For example, a value of
		// 5 with four guides gives guideNo 2 and prints glueIndexMap[2]. Values past the guide
		// count print unchanged.
		int guideNo = value - 3;
		// Guide references occupy the values 3 to guides.length + 2

		if ( guideNo < 0 + shape.getGuides( ).length )
			value = glueIndexMap[guideNo];

		return IntParser.formatInt( value );
	}

	private String formatHandleCoord(Shape shape, CompressedInt coded,
		boolean horizontal)
	{
		String refStr;

		// Type 1 or 2 names an edge, 3 is the center, 4 is looked up in glueIndexMap, 5 is a "$"
		// reference, and any other type prints getExtra literally.
		switch ( coded.getType( ) )
		{
			case 1 :
				refStr = horizontal ? "left" : "top"; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 2 :
				refStr = horizontal ? "right" : "bottom"; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default :
				// fastpath: literal values:
				refStr = IntParser.formatInt( coded
					.getExtra( ) );
				break;
			case 3 :
				int centerValue;
				if ( horizontal )
				{
					// Uses the same center formula as formatHandleValue's case 2, so a center
					// written through either path gives the same number.
					centerValue = shape.getLayoutDelegate( ).getWrapType( )
						+ shape.getLayoutDelegate( ).getPictureType( ) / 2;
				}
				else
				{
					centerValue = shape.getLayoutDelegate( ).getZOrder( )
						+ shape.getLayoutDelegate( ).getCropMode( ) / 2;
				}
				refStr = IntParser.formatInt( centerValue );
				break;
			case 4 :
				// value looked up through the glue index map
				Integer extra = Integer.valueOf( coded.getExtra( ) );
				// getExtra is used directly as an array index, so it must fall inside the map
				// built for this shape.
				refStr = IntParser.formatInt( glueIndexMap[extra
					.intValue( )] );
				break;
			case 5 :
				refStr = MessageFormatter.format( "${0}", IntParser //$NON-NLS-1$
					.formatInt( coded.getExtra( ) ) );
				break;
		}
		return refStr;
	}

	/**
	 * With one rectangle the first is used; with several, the second is used and any others are
	 * ignored. An empty array writes nothing.
	 */
	private void writeTextAreas(Shape shape)
	{
		QuadFlags[] gradientBounds = shape.getShapeGradients( );
		if ( gradientBounds.length <= 0 )
			return;

		QuadFlags bounds = gradientBounds[gradientBounds.length == 1
			? 0
			: 1];

		String textArea = MessageFormatter.format( "{0} {1} {2} {3}", //$NON-NLS-1$
			formatGluePoint( bounds.minX, false ),
			formatGluePoint( bounds.minY, false ),
			formatGluePoint( bounds.maxX, false ),
			formatGluePoint( bounds.maxY, false ) );

		writer.writeAttributeIfNotEmpty( "draw:text-areas", textArea ); //$NON-NLS-1$
	}

	/**
	 * Reads modifier slots 327 to 336, preferring the shape's own value and otherwise the default
	 * from the registry for its shape type. Slots missing from both are skipped without a
	 * placeholder, so later values shift left. For example, slots 327 and 329 set with 328 missing
	 * give two numbers, not three.
	 */
	private void writeModifiers(Shape shape)
	{
		String modifiers = ""; //$NON-NLS-1$
		int max = 10;
		for ( int i = 0; i < max; i++ )
		{
			Object value = null;
			if ( ( value = shape.getShapeAttrs( )
				.getOwn( 327 + i ) ) == null )
			{
				PropertySource shapeType = ShapeTypeRegistry
					.getShapeType( shape.getShapeType( ) );
				if ( shapeType != null )
				{
					value = shapeType
						.getOwn( 327 + i );
				}
			}

			if ( value != null )
			{
				int temp = FieldUtils.scaleToInt( ( (Integer) value ).intValue( ),
					context.getScaleFactor( ) );
				modifiers = MessageFormatter.format( "{0} {1}", //$NON-NLS-1$
					modifiers, IntParser.formatInt( temp ) );
			}
		}

		// Removes the leading space left because modifiers started as an empty string.
		modifiers = MessageFormatter.trim( modifiers );
		writer.writeAttributeIfNotEmpty( "draw:modifiers", modifiers ); //$NON-NLS-1$
	}

	/**
	 * The box always starts at 0 0; its width and height come from the layout's picture type and
	 * crop mode, scaled by the context's factor.
	 */
	private void writeViewBox(ShapeBase shape)
	{
		OdfXmlWriter w = writer;
		w.writeAttributeIfNotEmpty(
			"svg:viewBox", //$NON-NLS-1$
			MessageFormatter.format( "{0} {1} {2} {3}", //$NON-NLS-1$
				0,
				0,
				FieldUtils.scaleToInt( shape.getLayoutDelegate( ).getPictureType( ),
					context.getScaleFactor( ) ),
				FieldUtils.scaleToInt( shape.getLayoutDelegate( ).getCropMode( ),
					context.getScaleFactor( ) ) ) );
	}

	/**
	 * Points from getSegments are consumed in order by the vertices. pointIndex advances only for
	 * vertices that are written, so a vertex skipped for tag -1 or an empty letter consumes no
	 * points.
	 */
	private void writeEnhancedPath(Shape shape)
	{
		ShapePoint[] points = shape.getSegments( );
		if ( points == null )
			return;

		PathCommand[] vertices = shape.getVertices( );

		String ePath = ""; //$NON-NLS-1$
		String lastAxis = ""; //$NON-NLS-1$

		int pointIndex = 0;
		for ( int idx = 0; idx < vertices.length; idx++ )
		{
			PathCommand vertex = vertices[idx];
			int tag = vertex.getType( );
			if ( tag == -1 )
				continue;

			String axis = OdfValueMapper.letterStyleLetter( tag );
			if ( !StringUtil2.isNotEmpty( axis ) )
				continue;

			int numPoints = vertex.getTotalPoints( );

			// The command letter is omitted when it repeats the previous one
			// or when X and Y commands follow each other.

			if ( MessageFormatter.areEqual( lastAxis, axis )
				|| isAxisPair( axis, lastAxis ) )
				lastAxis = axis;
			else
			{
				lastAxis = axis;
				ePath = MessageFormatter.format(
					"{0} {1}", ePath, axis ); //$NON-NLS-1$
			}

			// Write all the points associated with the axis.

			for ( int i = pointIndex; i < pointIndex + numPoints; i++ )
			{
				ShapePoint currentPoint = points[i];

				// Every third point of tags 161 and 162 is written in
				// 16.16 fixed-point units instead of scaled.

				boolean isCurve = isCurveSegment( tag, i, pointIndex );

				ePath = MessageFormatter.format( "{0} {1} {2}", ePath, //$NON-NLS-1$
					formatGluePoint( currentPoint.getX( ), isCurve ),
					formatGluePoint( currentPoint.getY( ), isCurve ) );
			}

			pointIndex += numPoints;
		}

		ePath = MessageFormatter.trim( ePath );
		writer.writeAttributeIfNotEmpty( "draw:enhanced-path", ePath ); //$NON-NLS-1$
	}

	/**
	 * True only for tags 161 and 162 when the point's offset within its vertex is 2, 5, 8 and so
	 * on.
	 */
	private static boolean isCurveSegment(int tag, int i, int pointIndex)
	{
		if ( tag == 162 || tag == 161 )
		{
			if ( ( i - pointIndex + 1 ) % 3 != 0 )
				return false;
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * True when both letters are X or Y in any mix, including X followed by X.
	 */
	private static boolean isAxisPair(String newAxis, String lastAxis)
	{
		if ( ( "X".equals( newAxis ) || "Y".equals( newAxis ) )//$NON-NLS-1$ //$NON-NLS-2$
			&& ( "X".equals( lastAxis ) || "Y".equals( lastAxis ) ) )//$NON-NLS-1$ //$NON-NLS-2$
			return true;

		return false;
	}

	/**
	 * A marked value is first replaced by its glueIndexMap entry. Curve points are then divided by
	 * 65536 with integer division, so 98304 gives 1; all other points go through scaleToInt with
	 * the context's scale factor.
	 */
	private String formatGluePoint(com.drarorel.tika.asp.words.FlaggedInt line, boolean isCurve)
	{
		int intVal = line.getValue( );
		if ( line.isMarked( ) )
			intVal = glueIndexMap[intVal];

		String output;
		if ( isCurve )
			output = IntParser
				.formatInt( intVal / 65536 );
		else
			output = IntParser
				.formatInt( FieldUtils.scaleToInt( intVal, context.getScaleFactor( ) ) );

		return output;
	}

	/**
	 * Writes a fixed path where {0} is the scaled modifier from own property 327 (0 when it is
	 * absent), {1} is side minus modifier, and {2} is the scaled 21600 side. If scaling leaves
	 * values unchanged, a modifier of 3600 gives "M 3600 0 X 0 3600 L 0 18000 ...". Handles and
	 * extrusion are not written for this shape type.
	 */
	private void writeSimplePath(com.drarorel.tika.asp.words.Shape shape)
	{
		OdfXmlWriter w = this.writer;
		w.writeAttributeIfNotEmpty( "draw:type", "non-primitive" ); //$NON-NLS-1$ //$NON-NLS-2$

		Object value;
		PropertySource source = shape.getShapeAttrs( );
		int scaledModifier = ( value = source
			.getOwn( 327 ) ) == null ? 0
				: FieldUtils.scaleToInt(
						( (Integer) value ).intValue( ), context
							.getScaleFactor( ) );

		int side = FieldUtils.scaleToInt( 21600, context.getScaleFactor( ) );

		String ePath = MessageFormatter.format( "M {0} 0 X 0 {0} L 0 {1} Y {0} "
			+ "{2} L {1} {2} X {2} {1} L {2} {0} Y {1} 0 Z N", scaledModifier,
			side - scaledModifier, side );

		w.writeIntAttribute( "draw:modifiers", scaledModifier );//$NON-NLS-1$

		w.writeAttributeIfNotEmpty(
			"svg:viewBox", MessageFormatter.format( "0 0 {0} {0}", side ) ); //$NON-NLS-1$ //$NON-NLS-2$

		w.writeAttributeIfNotEmpty( "draw:enhanced-path", ePath ); //$NON-NLS-1$

		// Text areas are the only part shared with writeNonPrimitive, so this shape type still
		// gets its text rectangle.
		writeTextAreas( shape );
	}
}
