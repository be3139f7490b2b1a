/*
 * Turns a diagram layout definition, read from the XML cursor that every method reaches through
 * reader.getNodeBuilder(), into a tree of model objects. parseLayoutDef is the static entry point:
 * it reads the top-level attributes and children, and creates a LayoutDefParser that holds the
 * reader for the recursive instance methods. Layout nodes, forEach, choose, if and else elements
 * can nest inside each other, so these methods call one another recursively, following the
 * document's nesting. Each method reads the attributes of the current element before its child
 * loop moves the cursor, then switches on the child's position in elementNames; names a level does
 * not accept go to unexpectedAttributeError.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

/**
 * Reads a diagram layout definition ("layoutDef") element and its nested layout elements.
 */
final class LayoutDefParser extends ShapeXmlHelper { private AbstractDocumentReader reader; private LayoutDefParser(AbstractDocumentReader reader) { this.reader = reader; }
  /**
   * Returns null without moving the cursor when the current element is not layoutDef, so a caller
   * can test an element with this call. The label argument goes to the SeriesDefinition
   * constructor before uniqueId is passed to setLabel.
   */
  static SeriesDefinition parseLayoutDef( AbstractDocumentReader reader, String label ) throws Exception
  {
    XmlReader xml = reader.getNodeBuilder();
    if ( !"layoutDef".equals( xml.getLocalName() ) ) return null;
    LayoutDefParser factory = new LayoutDefParser( reader );
    SeriesDefinition chart = new SeriesDefinition( label );
    chart.setLabel(xml.getAttribute("uniqueId", "") );
    chart.setFormat(xml.getAttribute("minVer", "") );
    chart.setColor(xml.getAttribute("defStyle", "") );
    // Any number of title and desc children may appear; they collect here in document order and
    // become the X and Y value arrays once the loop ends.
    ArrayList c1 = new ArrayList(), c2 = new ArrayList();
    // Case numbers are positions in elementNames, so case 0 is "title" and case 1 is "desc".
    while ( xml.moveToNextChild( "layoutDef" ) ) switch ( elementNames.indexOf( xml.getLocalName() ) ) { case 0:
      NodeUtils.add(c1, ChartCategoryParser.parseCategoryAxis( xml) );
      break;
    case 1:
      NodeUtils.add(c2, ChartCategoryParser.parseCategoryAxis( xml) );
      break;
    case 2:
      chart.setCategories(ChartCategoryParser.parseCategoryList( xml ) );
      break;
    // sampData, styleData and clrData share one reader; each result is kept in its own axis slot,
    // and a repeated element replaces the earlier one.
    case 3:
      chart.setPrimaryAxis(factory.parseLayout( ) );
      break;
    case 4:
      chart.setSecondaryAxis(factory.parseLayout( ) );
      break;
    case 5:
      chart.setTertiaryAxis(factory.parseLayout( ) );
      break;
    case 6:
      chart.setRootNode(factory.parseLayoutNode( ) );
      break;
    case 7:
      chart.setExtensions(DrawingElementReader.read( reader ) );
      break;
    // Any child whose position has no case here, such as a stray "param", lands in this handler.
    default: unexpectedAttributeError( xml );
    }
    chart.setXValues((LocalizedText[]) c1.toArray( new LocalizedText[0]));
    chart.setYValues((LocalizedText[]) c2.toArray( new LocalizedText[0]));
    return chart;
  }

  private DataModelContainer parseLayout( ) throws Exception
  {
    // The element name and its useDef flag are captured before read() moves the cursor, because
    // afterwards the cursor no longer sits on this element. The saved name then bounds the child
    // loop, so one method serves all three data elements.
    String name = reader.getNodeBuilder().getLocalName();
    boolean original = IntParser.parseBoolean(reader.getNodeBuilder().getAttribute("useDef", "") );
    reader.getNodeBuilder().read();
    DataModelContainer layout = null;
    // Only dataModel children are accepted; if several appear, the last one wins.
    while ( reader.getNodeBuilder().moveToNextChild( name ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 8:
      layout = DataModelReader.parseDataModel( reader );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    // With no dataModel child the method returns null and the useDef value is dropped.
    if ( layout != null ) layout.setHidden( original );
    return layout;
  }
  private DiagramLayoutNode parseLayoutNode() throws Exception
  {
    DiagramLayoutNode node = new DiagramLayoutNode();
    node.setName(reader.getNodeBuilder().getAttribute("name", "" ) );
    node.setDescription(reader.getNodeBuilder().getAttribute("styleLbl", "" ) );
    // A missing chOrder is passed to parseChildOrder as "b".
    node.setLevel(Alignments.parseChildOrder( reader.getNodeBuilder().getAttribute("chOrder", "b" ) ) );
    node.setText(reader.getNodeBuilder().getAttribute("moveWith", "" ) );
    // The child list is created before the loop so that every branch below can append to it.
    node.setChildren(new ArrayList<>());
    // varLst (case 14) is accepted only at this level; forEach, if and else send it to the default
    // handler.
    while ( reader.getNodeBuilder().moveToNextChild( "layoutNode" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 6:
      NodeUtils.add(node.getChildren(), parseLayoutNode() );
      break;
    case 7:
      node.setExtensions(DrawingElementReader.read( reader ) );
      break;
    case 9:
      NodeUtils.add(node.getChildren(), parseAlgorithm() );
      break;
    case 10:
      NodeUtils.add(node.getChildren(), parseShape() );
      break;
    case 11:
      NodeUtils.add(node.getChildren(), parseCategory() );
      break;
    case 12:
      NodeUtils.add(node.getChildren(), parseConstraints() );
      break;
    case 13:
      NodeUtils.add(node.getChildren(), parseRules() );
      break;
    case 14:
      NodeUtils.add(node.getChildren(), ChartCategoryParser.parseAxisProperties( reader.getNodeBuilder() ) );
      break;
    case 15:
      NodeUtils.add(node.getChildren(), parseForEach() );
      break;
    case 16:
      NodeUtils.add(node.getChildren(), parseChoose() );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return node;
  }
  private DiagramAlgorithm parseAlgorithm() throws Exception
  {
    DiagramAlgorithm algorithm = new DiagramAlgorithm();
    algorithm.setType(Alignments.parseElementType( reader.getNodeBuilder().getAttribute("type", "" ) ) );
    algorithm.setSubtype(reader.getNodeBuilder().getIntAttribute("rev", 0 ) );
    while ( reader.getNodeBuilder().moveToNextChild( "alg" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 17:
      // only the first parameter of a given type is kept
      NameValuePair entry = parseParam( );
      // Two param children with the same type, the first with val "1" and the second with "2",
      // leave "1" in the map.
      if (!algorithm.getAttributes().containsKey( entry.getKey() )) algorithm.getAttributes().put(entry.getKey(), entry.getValue() );
      break;
    case 7:
      algorithm.setExtensions(DrawingElementReader.read( reader ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return algorithm;
  }
  private NameValuePair parseParam( )
  {
    NameValuePair pair = new NameValuePair( );
    pair.setKey(reader.getNodeBuilder().getAttribute("type", "" ) );
    pair.setValue(reader.getNodeBuilder().getAttribute("val", "" ) );
    return pair;
  }
  private ShapeInfo parseShape() throws Exception
  {
    ShapeInfo definition = new ShapeInfo();
    definition.setName(reader.getNodeBuilder().getAttribute("type", "none" ) );
    // rot is read in degrees and converted by Angle.fromDegrees; a missing rot gives 0.
    definition.setAngle(Angle.fromDegrees( reader.getNodeBuilder().getDoubleAttribute("rot", 0 ) ) );
    definition.setZOrder(reader.getNodeBuilder().getIntAttribute("zOrderOff", 0 ) );
    definition.setHidden(reader.getNodeBuilder().getBooleanAttribute("hideGeom", false ) );
    definition.setLocked(reader.getNodeBuilder().getBooleanAttribute("lkTxEntry", false ) );
    definition.setShadowed(reader.getNodeBuilder().getBooleanAttribute("blipPhldr", false ) );
    definition.setText(reader.getNodeBuilder().getAttribute("blip", "" ) );
    // A non-empty blip attribute is treated as an image reference, and the reader supplies its
    // bytes; with no blip, no data is set.
    if ( StringUtil2.isNotEmpty( definition.getText() ) ) { definition.getText();definition.setData(reader.getImageBytes( definition.getText() ) ); }
    while ( reader.getNodeBuilder().moveToNextChild( "shape" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 18:
      definition.setEffects(parseAdjustList( ) );
      break;
    case 7:
      definition.setExtensions(DrawingElementReader.read( reader ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return definition;
  }
  private DiagramAdjust[ ] parseAdjustList( )
  {
    ArrayList adjustments = new ArrayList( );
    // An adjLst with no adj children gives an empty array, not null.
    while ( reader.getNodeBuilder().moveToNextChild( "adjLst" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 19:
      NodeUtils.add( adjustments, parseAdjust( ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return (DiagramAdjust[])adjustments.toArray( new DiagramAdjust[0] );
  }
  private DiagramAdjust parseAdjust( )
  {
    DiagramAdjust adjustment = new DiagramAdjust( );
    // A missing idx gives kind 0 and a missing val gives 0.0.
    adjustment.setKind(reader.getNodeBuilder().getIntAttribute("idx", 0 ) );
    adjustment.setValue(reader.getNodeBuilder().getDoubleAttribute("val", 0 ) );
    return adjustment;
  }
  private ContainerElement parseCategory( )
  {
    ContainerElement category = new ContainerElement( );
    readAxisAttributes( category.getChildren() );
    return category;
  }
  /**
   * Shared by presOf, forEach and if elements so that all three read the same selection attributes
   * with the same defaults. Each attribute is passed to an Alignments parser. With no attributes
   * the parsers receive axis "none", ptType "all", hideLastTrans "true", st "1", cnt "0" and step
   * "1".
   */
  private void readAxisAttributes( AxisSelector attributes )
  {
    attributes.setSourceIndices(Alignments.parseAxis( reader.getNodeBuilder().getAttribute("axis", "none" ) ) );
    attributes.setTargetIndices(Alignments.parsePtType( reader.getNodeBuilder().getAttribute("ptType", "all" ) ) );
    attributes.setFlags(Alignments.parseBoolArray( reader.getNodeBuilder().getAttribute("hideLastTrans", "true" ) ) );
    attributes.setStartIndices(Alignments.parseIntArray( reader.getNodeBuilder().getAttribute("st", "1" ) ) );
    attributes.setEndIndices(Alignments.parseIntArray( reader.getNodeBuilder().getAttribute("cnt", "0" ) ) );
    attributes.setOrderIndices(Alignments.parseIntArray( reader.getNodeBuilder().getAttribute("step", "1" ) ) );
  }
  private KeyframeTrack parseConstraints( )
  {
    KeyframeTrack list = new KeyframeTrack( );
    list.setConstraints(new ArrayList( ) );
    // Each constr child is parsed and added to the track's items in document order.
    while ( reader.getNodeBuilder().moveToNextChild( "constrLst" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 20:
      NodeUtils.add(list.getItems(), parseConstraint( ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return list;
  }
  private CurvePoint parseConstraint( )
  {
    CurvePoint constraint = new CurvePoint( );
    constraint.setOperator(Alignments.parseOperator( reader.getNodeBuilder().getAttribute("op", "none" ) ) );
    // readDoubleAttribute lets val and fact take inf, -inf or nan; missing values give 0 and 1.
    constraint.setValue(readDoubleAttribute( "val", 0 ) );
    constraint.setFactor(readDoubleAttribute( "fact", 1 ) );
    // The first key comes from the type, for, forName and ptType attributes and the second from
    // their ref-prefixed forms, so a constraint can relate a value on one node to a value on
    // another.
    constraint.setFirst(parseForConstraint( ) );
    constraint.setSecond(parseRefConstraint( ) );
    return constraint;
  }
  private TokenKey parseRefConstraint( )
  {
    int type = Alignments.parseRefType( reader.getNodeBuilder().getAttribute("refType", "none" ) );
    int rel = Alignments.parseRefFor( reader.getNodeBuilder().getAttribute("refFor", "self" ) );
    String name = reader.getNodeBuilder().getAttribute("refForName", "" );
    int ax = Alignments.parseRefPtType( reader.getNodeBuilder().getAttribute("refPtType", "all" ) );
    return new TokenKey( type, rel, name, ax );
  }
  private TokenKey parseForConstraint( )
  {
    // Unlike the ref form, a missing type here is passed to parseRefType as an empty string, not
    // "none".
    int type = Alignments.parseRefType( reader.getNodeBuilder().getAttribute("type", "" ) );
    int rel = Alignments.parseRefFor( reader.getNodeBuilder().getAttribute("for", "self" ) );
    String name = reader.getNodeBuilder().getAttribute("forName", "" );
    int ax = Alignments.parseRefPtType( reader.getNodeBuilder().getAttribute("ptType", "all" ) );
    return new TokenKey( type, rel, name, ax );
  }
  private PointList parseRules( )
  {
    PointList list = new PointList( );
    list.setPoints(new ArrayList( ) );
    while ( reader.getNodeBuilder().moveToNextChild( "ruleLst" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 21:
      NodeUtils.add(list.getPoints(), parseRule( ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return list;
  }
  private DataPoint parseRule( )
  {
    DataPoint mapping = new DataPoint( );
    // Missing attributes become NaN rather than 0, so a later reader can tell an absent bound from
    // an explicit zero.
    mapping.setValue(readDoubleAttribute( "val", Double.NaN ) );
    mapping.setLowerBound(readDoubleAttribute( "fact", Double.NaN ) );
    mapping.setUpperBound(readDoubleAttribute( "max", Double.NaN ) );
    mapping.setAnchor(parseForConstraint( ) );
    return mapping;
  }
  private double readDoubleAttribute( String name, double defvalue )
  {
    // A null default makes absence detectable, so defvalue is returned only when the attribute is
    // missing, not when it holds a number.
    String value = reader.getNodeBuilder().getAttribute(name, null);
    if ( value == null ) return defvalue;
    // The comparisons are case-insensitive: "INF" gives positive infinity, "-Inf" negative
    // infinity and "NaN" NaN. Any other text, such as "2.5", goes to IntParser.parseDouble.
    if ( "inf".equals( value.toLowerCase() ) ) return Double.POSITIVE_INFINITY;
    if ( "-inf".equals( value.toLowerCase() ) ) return Double.NEGATIVE_INFINITY;
    if ( "nan".equals( value.toLowerCase() ) ) return Double.NaN;
    return IntParser.parseDouble( value );
  }
  private DiagramForEach parseForEach( ) throws Exception
  {
    DiagramForEach group = new DiagramForEach( );
    group.setName(reader.getNodeBuilder().getAttribute("name", "" ) );
    group.setText(reader.getNodeBuilder().getAttribute("ref", "" ) );
    // Selection attributes are read before the child loop while the cursor is still on the forEach
    // element.
    readAxisAttributes( group.getAdjustments() );
    group.setChildren(new ArrayList( ) );
    // Accepts the same children as a layout node except varLst, and nested forEach and choose
    // recurse back into this group of methods.
    while ( reader.getNodeBuilder().moveToNextChild( "forEach" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 6:
      NodeUtils.add(group.getChildren(), parseLayoutNode( ) );
      break;
    case 7:
      group.setExtensions(DrawingElementReader.read( reader ) );
      break;
    case 9:
      NodeUtils.add(group.getChildren(), parseAlgorithm( ) );
      break;
    case 10:
      NodeUtils.add(group.getChildren(), parseShape( ) );
      break;
    case 11:
      NodeUtils.add(group.getChildren(), parseCategory( ) );
      break;
    case 12:
      NodeUtils.add(group.getChildren(), parseConstraints( ) );
      break;
    case 13:
      NodeUtils.add(group.getChildren(), parseRules( ) );
      break;
    case 15:
      NodeUtils.add(group.getChildren(), parseForEach( ) );
      break;
    case 16:
      NodeUtils.add(group.getChildren(), parseChoose( ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return group;
  }
  private ColorScheme parseChoose( ) throws Exception
  {
    ColorScheme branch = new ColorScheme( );
    branch.setName(reader.getNodeBuilder().getAttribute("name", "" ) );
    branch.setColors(new ArrayList( ) );
    // The if branches are kept in document order. An else child is stored separately, and a second
    // else replaces the first.
    while ( reader.getNodeBuilder().moveToNextChild( "choose" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 22:
      NodeUtils.add(branch.getColors(), parseChooseIf( ) );
      break;
    case 23:
      branch.setExtLst(parseElse( ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return branch;
  }
  private CloneableNode parseChooseIf( ) throws Exception
  {
    CloneableNode condition = new CloneableNode( );
    condition.setName(reader.getNodeBuilder().getAttribute("name", "" ) );
    readAxisAttributes( condition.getAdjustments() );
    // The function, argument and operator attributes are converted by Alignments parsers. val
    // stays raw text, and an empty string stands for a missing value.
    condition.setFunction(Alignments.parseFunction( reader.getNodeBuilder().getAttribute("func", "" ) ) );
    condition.setArgument(Alignments.parseArgument( reader.getNodeBuilder().getAttribute("arg", "none" ) ) );
    condition.setOperator(Alignments.parseConditionOperator( reader.getNodeBuilder().getAttribute("op", "" ) ) );
    condition.setValue(reader.getNodeBuilder().getAttribute("val", "" ) );
    condition.setChildren(new ArrayList( ) );
    // An if branch accepts the same children as forEach, so its body can hold layout nodes,
    // algorithms, shapes and further conditions.
    while ( reader.getNodeBuilder().moveToNextChild( "if" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 6:
      NodeUtils.add(condition.getChildren(), parseLayoutNode( ) );
      break;
    case 7:
      condition.setExtensions(DrawingElementReader.read( reader ) );
      break;
    case 9:
      NodeUtils.add(condition.getChildren(), parseAlgorithm( ) );
      break;
    case 10:
      NodeUtils.add(condition.getChildren(), parseShape( ) );
      break;
    case 11:
      NodeUtils.add(condition.getChildren(), parseCategory( ) );
      break;
    case 12:
      NodeUtils.add(condition.getChildren(), parseConstraints( ) );
      break;
    case 13:
      NodeUtils.add(condition.getChildren(), parseRules( ) );
      break;
    case 15:
      NodeUtils.add(condition.getChildren(), parseForEach( ) );
      break;
    case 16:
      NodeUtils.add(condition.getChildren(), parseChoose( ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return condition;
  }
  private NamedStyle parseElse( ) throws Exception
  {
    NamedStyle branch = new NamedStyle( );
    branch.setName(reader.getNodeBuilder().getAttribute("name", "" ) );
    branch.setItems(new ArrayList( ) );
    // The else body accepts the same child set as an if branch but carries no condition
    // attributes, only a name.
    while ( reader.getNodeBuilder().moveToNextChild( "else" ) ) switch ( elementNames.indexOf( reader.getNodeBuilder().getLocalName() ) ) { case 6:
      NodeUtils.add(branch.getItems(), parseLayoutNode( ) );
      break;
    case 7:
      branch.setExtensions(DrawingElementReader.read( reader ) );
      break;
    case 9:
      NodeUtils.add(branch.getItems(), parseAlgorithm( ) );
      break;
    case 10:
      NodeUtils.add(branch.getItems(), parseShape( ) );
      break;
    case 11:
      NodeUtils.add(branch.getItems(), parseCategory( ) );
      break;
    case 12:
      NodeUtils.add(branch.getItems(), parseConstraints( ) );
      break;
    case 13:
      NodeUtils.add(branch.getItems(), parseRules( ) );
      break;
    case 15:
      NodeUtils.add(branch.getItems(), parseForEach( ) );
      break;
    case 16:
      NodeUtils.add(branch.getItems(), parseChoose( ) );
      break;
    default: unexpectedAttributeError( reader.getNodeBuilder() );
    }
    return branch;
  }
  /**
   * Every case label above is a position in this list. For example, 6 is "layoutNode", 17 is
   * "param" and 23 is "else". Inserting or reordering a name shifts every later index and silently
   * changes the dispatch in all the switches.
   */
  private static final KeywordTable elementNames = new KeywordTable( "title", "desc", "catLst", "sampData", "styleData", "clrData", "layoutNode", "extLst", "dataModel", "alg", "shape", "presOf", "constrLst", "ruleLst", "varLst", "forEach", "choose", "param", "adjLst", "adj", "constr", "rule", "if", "else" );
}
