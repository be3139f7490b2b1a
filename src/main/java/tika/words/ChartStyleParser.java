/*
 * Reads a chartStyle XML element into a ChartStyle, attributes first and then child elements up to
 * the chartStyle end tag. Children named in elementIndex each become a SeriesStyle with its own
 * attributes and children, stored in the slot that table gives. Other known children fill the
 * symbol style or the extensions. Every switch looks names up in the single attributeIndex table,
 * so each case number is a position in that list. Unknown names are reported and the read carries
 * on.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.StringUtil;

final class ChartStyleParser
extends ShapeTagUtil {

	static ChartStyle parseChartStyle( DocumentReaderBase reader )
			throws Exception {
		// Returns null without reading anything when the reader is not on a chartStyle element, so
		// callers have to check the result.
		if ( !"chartStyle".equals( reader.getXmlReader()
				.getLocalName() ) ) {
			return null;
		}

		ChartStyle retval = new ChartStyle();
		readAttributes( reader.getXmlReader(), retval );
		readChildren( reader, retval );
		return retval;
	}

	/**
	 * Only the id attribute, at position 0, is accepted. Any other attribute name is reported
	 * through addUnexpectedTagError, and the loop closes with endAttributes before any children
	 * are read.
	 */
	private static void readAttributes( ElementReader2 xml, ChartStyle style ) {
		while ( xml.hasMoreAttributes() ) {
			switch ( attributeIndex.indexOf( xml.getLocalName() ) ) {
				case 0 : {
					style.setId( xml.getValue() );
					break;
				}
				default : {
					addUnexpectedTagError( xml );
					break;
				}
			}
		}

		xml.endAttributes();
	}

	private static void readChildren( DocumentReaderBase reader,
			ChartStyle style )
					throws Exception {
		ElementReader2 xml = reader.getXmlReader();
		// Passing the parent's name makes hasNextChild walk children only until the closing
		// chartStyle tag.
		while ( xml.hasNextChild( "chartStyle" ) ) {
			switch ( attributeIndex.indexOf( xml.getLocalName() ) ) {
				case 1 : {
					style.setSymbolStyle( parseSymbol( xml ) );
					break;
				}
				case 2 : {
					style.setExtensions( ExtensionReader.read( reader ) );
					break;
				}
				default : {
					// Names with no case in the switch land here. Series element names map to
					// slots through elementIndex, so dataPoint goes to slot 5 and wall to slot 29.
					if ( elementIndex.containsKey( xml.getLocalName() ) ) {
						style.setSeries( elementIndex.get( xml.getLocalName() ), parseSeries( reader ) );
					}
					else {
						reportUnexpectedTag( xml );
					}

					break;
				}
			}
		}
	}

	private static SeriesStyle parseSeries( DocumentReaderBase reader )
			throws Exception {
		ElementReader2 xml = reader.getXmlReader();
		SeriesStyle series = new SeriesStyle();
		// The series element's name is saved before any reading because getLocalName changes as
		// attributes and children are read, and hasNextChild later needs this name to find the
		// series end tag.
		String localName = xml.getLocalName();
		while ( xml.hasMoreAttributes() ) {
			switch ( attributeIndex.indexOf( xml.getLocalName() ) ) {
				case 3 : {
					// mods holds space-separated tokens, which are split into the values array.
					series.setValues( MessageFormatter.split( xml.getValue(), ' ' ) );
					break;
				}
				default : {
					addUnexpectedTagError( xml );
					break;
				}
			}
		}

		xml.endAttributes();
		while ( xml.hasNextChild( localName ) ) {
			switch ( attributeIndex.indexOf( xml.getLocalName() ) ) {
				case 2 : {
					series.setExtensions( ExtensionReader.read( reader ) );
					break;
				}
				case 4 : {
					series.setLineProps( parseColorList( reader ) );
					break;
				}
				case 5 : {
					// A lineWidthScale text that parses to NaN leaves the weight unchanged, at the
					// value 1 that SeriesStyle starts with.
					double weight = NumberParser.parseDouble( xml.readText() );
					if ( !Double.isNaN( weight ) ) {
						series.setWeight( weight );
					}

					break;
				}
				case 6 : {
					series.setFillProps( parseColorList( reader ) );
					break;
				}
				case 7 : {
					series.setEffectProps( parseColorList( reader ) );
					break;
				}
				case 8 : {
					series.setMarkerProps( parseIndexedItem( reader ) );
					break;
				}
				case 9 : {
					// The data source object is created and stored first, then filled in place by
					// the drawing parser. The label style and label layout cases below follow the
					// same pattern.
					series.setDataSource( new FormatProperties() );
					DrawingParser.parseDataSource( reader, series.getDataSource() );
					break;
				}
				case 10 : {
					series.setLabelStyle( new RunProperties() );
					FillReader.readLabelStyle( series.getLabelStyle(), reader );
					break;
				}
				case 11 : {
					series.setLabelLayout( new PropertySet() );
					FillReader.readLabelLayout( reader, series.getLabelLayout(), reader.getImporter() );
					break;
				}
				default : {
					reportUnexpectedTag( xml );
					break;
				}
			}
		}

		return series;
	}

	/**
	 * idx defaults to 0 when absent, and mods gives null when empty. The color children are then
	 * read into the same list.
	 */
	private static ColorList parseColorList( DocumentReaderBase reader ) {
		ElementReader2 xml = reader.getXmlReader();
		ColorList retval = new ColorList();
		retval.setEffectIndex( xml.getIntAttribute( "idx", 0 ) );
		retval.setValues( parseMods( xml ) );
		readColors( reader, retval );
		return retval;
	}

	/**
	 * Returns null rather than an empty array when mods is missing or has no text, so holders keep
	 * a null values array.
	 */
	private static String[] parseMods( ElementReader2 xml ) {
		String mods = xml.getStringAttribute( "mods", "" );
		if ( StringUtil.hasText( mods ) ) {
			return MessageFormatter.split( mods, ' ' );
		}

		return null;
	}

	/**
	 * Each recognized color child is passed to setState in document order. styleClr is built here;
	 * other names go to ColorParser, and a null result from it is dropped.
	 */
	private static void readColors( DocumentReaderBase reader,
			CopyableState target ) {
		ElementReader2 xml = reader.getXmlReader();
		String localName = xml.getLocalName();
		while ( xml.hasNextChild( localName ) ) {
			if ( "styleClr".equals( xml.getLocalName() ) ) {
				target.setState( parseStyleColor( reader ) );
			}
			else {
				AbstractColor color = ColorParser.parseElement( xml, reader.getImporter() );
				if ( color != null ) {
					target.setState( color );
				}
			}
		}
	}

	/**
	 * Keeps the val attribute as text, empty when absent, together with the color transforms read
	 * from the same element.
	 */
	private static ColorValue2 parseStyleColor( DocumentReaderBase reader ) {
		ColorValue2 retval = new ColorValue2();
		retval.setValue( reader.getXmlReader()
				.getStringAttribute( "val", "" ) );
		retval.setTransforms( ColorParser.parseTransforms( reader.getXmlReader(), reader.getImporter() ) );
		return retval;
	}

	/**
	 * Works like parseColorList, except that idx is passed as a string to BwModeParser.parseIndex
	 * instead of being read as an int.
	 */
	private static StringArrayValue parseIndexedItem( DocumentReaderBase reader ) {
		StringArrayValue retval = new StringArrayValue();
		retval.setIndex( BwModeParser.parseIndex( reader.getXmlReader()
				.getStringAttribute( "idx", "" ) ) );
		retval.setValues( parseMods( reader.getXmlReader() ) );
		readColors( reader, retval );
		return retval;
	}

	/**
	 * Missing attributes give an empty name and a size of 0.
	 */
	private static NamedSize parseSymbol( ElementReader2 xml ) {
		NamedSize retval = new NamedSize();
		retval.setName( xml.getStringAttribute( "symbol", "" ) );
		retval.setSize( xml.getIntAttribute( "size", 0 ) );
		return retval;
	}

	/**
	 * Maps series element names to ChartStyle slots 0 to 29, the same range that
	 * ChartStyle.deepCopy copies.
	 */
	private static PresetTypeMap elementIndex = new PresetTypeMap();

	static {
		elementIndex.add( "axisTitle", 0 );
		elementIndex.add( "categoryAxis", 1 );
		elementIndex.add( "chartArea", 2 );
		elementIndex.add( "dataLabel", 3 );
		elementIndex.add( "dataLabelCallout", 4 );
		elementIndex.add( "dataPoint", 5 );
		elementIndex.add( "dataPoint3D", 6 );
		elementIndex.add( "dataPointLine", 7 );
		elementIndex.add( "dataPointMarker", 8 );
		elementIndex.add( "dataPointWireframe", 9 );
		elementIndex.add( "dataTable", 10 );
		elementIndex.add( "downBar", 11 );
		elementIndex.add( "dropLine", 12 );
		elementIndex.add( "errorBar", 13 );
		elementIndex.add( "floor", 14 );
		elementIndex.add( "gridlineMajor", 15 );
		elementIndex.add( "gridlineMinor", 16 );
		elementIndex.add( "hiLoLine", 17 );
		elementIndex.add( "leaderLine", 18 );
		elementIndex.add( "legend", 19 );
		elementIndex.add( "plotArea", 20 );
		elementIndex.add( "plotArea3D", 21 );
		elementIndex.add( "seriesAxis", 22 );
		elementIndex.add( "seriesLine", 23 );
		elementIndex.add( "title", 24 );
		elementIndex.add( "trendline", 25 );
		elementIndex.add( "trendlineLabel", 26 );
		elementIndex.add( "upBar", 27 );
		elementIndex.add( "valueAxis", 28 );
		elementIndex.add( "wall", 29 );
	}

	/**
	 * Shared by every switch in this class, for child elements as well as attributes: a name's
	 * case number is its position here, so lnRef is 4 and bodyPr is 11.
	 */
	private static final KeywordTable attributeIndex = new KeywordTable( new String[] {
		"id",
		"dataPointMarkerLayout",
		"extLst",
		"mods",
		"lnRef",
		"lineWidthScale",
		"fillRef",
		"effectRef",
		"fontRef",
		"spPr",
		"defRPr",
		"bodyPr"
	} );
}
