/*
 * Mail-merge field that splits its field code into an optional prefix, a bare field name and a
 * merge mode, then builds the text, image or empty result that replaces it during a merge. For
 * fields read from a document, parsing runs from initParts through initialize; surrogates made by
 * createFromInfo skip it and take their name from the MailMergeField info. At result time
 * createResult looks up the region value bound to this field and shows a «name» placeholder when
 * none is bound and the merge reports isNotMergingWithCleanup. Otherwise it dispatches on
 * mergeMode to text or image building. An empty result may remove the field when cleanup option
 * four is set.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.ref.Ref;

import java.math.BigDecimal;
import java.util.Date;

public class FieldMergeField
  extends Field
  implements SwitchedField
{
  /**
   * Text before the first ':' or '_' when that prefix was recognised, otherwise the empty string;
   * stays null for surrogates and when the code has no name argument.
   */
  private String input1;
  /**
   * The name after a recognised prefix, or the whole name argument; for surrogates, the merge
   * field name of the MailMergeField info.
   */
  private String fieldName;
  /**
   * Set only by createFromInfo, and set in the constructor before initParts runs, because
   * initialize reads it to skip parsing.
   */
  private boolean surrogate;
  // 1 = image field, 3 = region start tag, 4 = region end tag
  private int mergeMode;
  /**
   * Both dimensions stay null unless an image switch gave a parsable width and height; the getters
   * then supply a default.
   */
  private MergeFieldImageDimension imageWidth;
  private MergeFieldImageDimension imageHeight;
  
  FieldMergeField()
  {
    this(false);
  }
  
  private FieldMergeField(boolean surrogate)
  {
    this.surrogate = surrogate;
  }
  
  /**
   * The surrogate flag makes initParts skip field-code parsing, so the name comes from the info;
   * mode is 2 for field kind 6302 and stays 0 otherwise.
   */
  static FieldMergeField createFromInfo(MailMergeField info)
    throws Exception
  {
    FieldMergeField retVal = new FieldMergeField(true);
    retVal.initParts(info.getStart(), info.getSeparator(), info.getEnd());
    String name = info.getMergeFieldName();
    retVal.fieldName = name;
    if (retVal.getFieldKind() == 6302) {
      retVal.mergeMode = 2;
    }
    return retVal;
  }
  
  /**
   * Returns the field as a MailMergeField only when it is one and reports canWorkAsMergeField;
   * otherwise null.
   */
  static MailMergeField findInfo(Field field)
    throws Exception
  {
    MailMergeField info = com.drarorel.tika.asp.words.internal.NodeUtils.asType(field, MailMergeField.class);
    if ((info != null) && (info.canWorkAsMergeField())) {
      return info;
    }
    return null;
  }
  
  @Override
  final void initParts(FieldStart start, FieldSeparator separator, FieldEnd end)
    throws Exception
  {
    // The base parts must be set first, since initialize reads the field code through them.
    super.initParts(start, separator, end);
    initialize();
  }
  
  final void initialize()
    throws Exception
  {
    if (!surrogate) {
      applyMergeInfo(getFieldCodeInfo());
    }
  }
  
  /**
   * A field code with no name argument leaves all parsed fields unchanged.
   */
  private void applyMergeInfo(FieldCodeInfo info)
  {
    NonMergeField data = parseMergeInfo(info, getStart().getMainDocument().getMailMerge());
    if (data == null) {
      return;
    }
    input1 = data.getPrefix();
    fieldName = data.getFieldName();
    mergeMode = data.getIndex();
    imageWidth = data.getImageWidth();
    imageHeight = data.getImageHeight();
  }
  
  /**
   * Example: "image(100pt;50%):Photo" splits at the ':' after the parenthesis; the prefix matches
   * the image pattern, so the mode is 1, the prefix is "image(100pt;50%)" and the name is "Photo".
   * By contrast, "first_name" splits at '_', but "first" is neither a region tag nor an image
   * switch, so the defaults stand: prefix "", name "first_name", mode 0.
   */
  private static NonMergeField parseMergeInfo(FieldCodeInfo info, MailMerge mergeInfo)
  {
    String fieldName = info.resolveName(0);
    if (fieldName == null) {
      return null;
    }
    NonMergeField retVal = new NonMergeField();
    retVal.setPrefix("");
    retVal.setFieldName(fieldName);
    retVal.setIndex(0);
    retVal.setImageWidth(null);
    retVal.setImageHeight(null);
    // Only the first ':' or '_' counts; later separators stay in the field name.
    int index = com.drarorel.tika.asp.words.internal.MessageFormatter.indexOfAny(fieldName, switchSeparators);
    if (index == -1) {
      return retVal;
    }
    String input1 = fieldName.substring(0, index + 0);
    // Region tags come from the MailMerge settings and are compared without regard to case.
    if (com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(input1, mergeInfo.getRegionStartTag())) {
      retVal.setIndex(3);
    } else if (com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(input1, mergeInfo.getRegionEndTag())) {
      retVal.setIndex(4);
    }
    else
    {
      // An unrecognised prefix returns the defaults, so the separator stays part of the name.
      if (!applyImageSwitch(input1, retVal)) {
        return retVal;
      }
      retVal.setIndex(1);
    }
    retVal.setPrefix(input1);
    retVal.setFieldName(fieldName.substring(index + 1));
    return retVal;
  }
  
  /**
   * The throwaway field only owns the FieldCodeInfo; its constructor does not call initParts, so
   * nothing is parsed there.
   */
  static NonMergeField parseFieldText(String value, MailMerge mergeInfo)
  {
    return parseMergeInfo(new FieldCodeInfo(value, new FieldMergeField()), mergeInfo);
  }
  
  /**
   * Returns true whenever the text matches the image pattern, even when no dimensions, or
   * unparsable ones, were given. Width and height are stored only when both parse. For
   * "image(100pt;50%)", group 4 is "100", group 5 is "pt", group 6 is "50" and group 7 is "%". For
   * "image(abc)" the other alternative matches, group 3 is empty and no size is set.
   */
  private static boolean applyImageSwitch(String value, NonMergeField data)
  {
    com.drarorel.tika.asp.words.internal.RegexMatcher matcher = imagePattern.match(value);
    if (!matcher.isFound()) {
      return false;
    }
    if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(matcher.getGroups().getGroup(3).getValue())) {
      return true;
    }
    MergeFieldImageDimension dimText = MergeFieldImageDimension.fromStrings(matcher.getGroups().getGroup(4).getValue(), matcher.getGroups().getGroup(5).getValue());
    if (dimText == null) {
      return true;
    }
    MergeFieldImageDimension dimText1 = MergeFieldImageDimension.fromStrings(matcher.getGroups().getGroup(6).getValue(), matcher.getGroups().getGroup(7).getValue());
    if (dimText1 == null) {
      return true;
    }
    data.setImageWidth(dimText);
    data.setImageHeight(dimText1);
    return true;
  }
  
  @Override
  public int getType()
  {
    return 59;
  }
  
  /**
   * The placeholder wraps the raw name in guillemets between the \b and \f texts; region start and
   * end tags (modes 3 and 4) produce no result.
   */
  @Override
  final FieldCommand createResult()
    throws Exception
  {
    MailMergeRegion region = getMergeInfo();
    if ((region == null) && (getStart().getMainDocument().getMailMerge().isNotMergingWithCleanup()))
    {
      String value = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}«{1}»{2}", new Object[] {
      
        getTextBefore(), getFieldCodeInfo().resolveName(0), getTextAfter() });
      return new TextFieldCommand(this, value, false);
    }
    switch (mergeMode)
    {
    case 0: 
    case 1: 
    case 2: 
      return buildResult(region);
    case 3: 
    case 4: 
      return null;
    }
    // Reached only when mergeMode holds a value outside 0–4.
    throw new IllegalStateException();
  }
  
  @Override
  final void prepareUpdate()
    throws Exception
  {
    // Barcode switches are merged before the base preparation runs.
    if (getFieldKind() == 6302) {
      MergeBarcodeSwitches.merge(this);
    }
    super.prepareUpdate();
  }
  
  /**
   * The root document node's value for this field; null means no region is bound to it.
   */
  private MailMergeRegion getMergeInfo()
  {
    return (MailMergeRegion)getOwner().getRootDocumentNode().getFieldValue(this);
  }
  
  /**
   * With no region the field gets the empty result, and a row region gives no result. Mode 2 is
   * built as text, like mode 0.
   */
  private FieldCommand buildResult(MailMergeRegion region)
    throws Exception
  {
    MailMerge mailMerge = getStart().getMainDocument().getMailMerge();
    if (region == null) {
      return buildEmptyResult(mailMerge);
    }
    if (region.isRowRegion()) {
      return null;
    }
    switch (mergeMode)
    {
    case 0: 
    case 2: 
      return buildTextResult(region, mailMerge);
    case 1: 
      return buildImageResult(region, mailMerge);
    }
    throw new IllegalStateException();
  }
  
  /**
   * The region fills the args through the Ref. Text placed in the args takes priority over the
   * data value and applies even when the field is absent from the data. The field can be detached
   * once mergeField returns, in which case nothing is built.
   */
  private FieldCommand buildTextResult(MailMergeRegion region, MailMerge mailMerge)
    throws Exception
  {
    Ref<FieldMergingArgs> refArgs = new Ref(null);
    boolean exists = region.mergeField(this, refArgs);
    FieldMergingArgs args = refArgs.get();
    Object fieldValue = args.getFieldValue();
    if (isDetached()) {
      return null;
    }
    boolean isNumber = false;
    Value rv;
    if (args.getText() != null)
    {
      rv = new StringResult(args.getText());
    }
    else
    {
      if (!exists) {
        return buildEmptyResult(mailMerge);
      }
      String value;
      if ((fieldValue == null) || (com.drarorel.tika.asp.words.internal.NodeUtils.isNullValue(fieldValue)))
      {
        rv = new StringResult("");
      }
      else
      {
        // Set for every non-null data value, strings included.
        isNumber = true;
        rv = toValue(fieldValue);
        // Mode 2 never gets the \b/\f wrapping, and a blank value is left unwrapped so no stray
        // text appears. Example: \b "Dear ", value "Ann", \f "," gives "Dear Ann,".
        if ((mergeMode != 2) && (hasText()))
        {
          value = rv.asString();
          if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(value)) {
            rv = new StringResult(com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}{1}{2}", new Object[] { getTextBefore(), value, getTextAfter() }));
          }
        }
      }
    }
    NodeUtils.finishFieldMerge(this, mailMerge);
    return new TextFieldCommand(this, rv, isNumber);
  }
  
  /**
   * True when either the \b or the \f text is non-blank.
   */
  private boolean hasText()
    throws Exception
  {
    if ((com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(getTextBefore())) && (com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(getTextAfter()))) {
      return false;
    }
    return true;
  }
  
  /**
   * Integral and floating types become NumberValue, dates become DateField, and BigDecimal goes
   * through doubleValue, so it carries only double precision. A byte[] is decoded with the
   * platform default charset. Any other object uses toString, and spaces and tabs are trimmed only
   * on that last path, when the merge asks for it.
   */
  private Value toValue(Object value)
  {
    if ((value instanceof Byte)) {
      return new NumberValue(((Byte)value).byteValue());
    }
    if ((value instanceof Short)) {
      return new NumberValue(((Short)value).shortValue());
    }
    if ((value instanceof Integer)) {
      return new NumberValue(((Integer)value).intValue());
    }
    if ((value instanceof Long)) {
      return new NumberValue(((Long)value).longValue());
    }
    if ((value instanceof Float)) {
      return new NumberValue(((Float)value).floatValue());
    }
    if ((value instanceof Double)) {
      return new NumberValue((Double)value);
    }
    if ((value instanceof com.drarorel.tika.asp.words.internal.DateValue)) {
      return new DateField((com.drarorel.tika.asp.words.internal.DateValue)value);
    }
    if ((value instanceof Date)) {
      return new DateField(com.drarorel.tika.asp.words.internal.DateValue.fromDate((Date)value));
    }
    if ((value instanceof BigDecimal)) {
      return new NumberValue(((BigDecimal)value).doubleValue());
    }
    if ((value instanceof byte[])) {
      return new StringResult(new String((byte[])value));
    }
    String strValue = value.toString();
    MailMerge mailMerge = getStart().getMainDocument().getMailMerge();
    if (mailMerge.getTrimWhitespaces()) {
      strValue = com.drarorel.tika.asp.words.internal.MessageFormatter.trim(strValue, new char[] { ' ', '\t' });
    }
    return new StringResult(strValue);
  }
  
  /**
   * Sources are tried in order: a shape from the args, then an image file name, an image buffer, a
   * bitmap and finally the data value. The first one present wins.
   */
  private FieldCommand buildImageResult(MailMergeRegion region, MailMerge mailMerge)
    throws Exception
  {
    Ref<ImageFieldMergingArgs> refArgs = new Ref(null);
    boolean exists = region.mergeImageField(this, refArgs);
    ImageFieldMergingArgs args = refArgs.get();
    Object fieldValue = args.getFieldValue();
    if (isDetached()) {
      return null;
    }
    if (args.getShape() != null)
    {
      NodeUtils.finishFieldMerge(this, mailMerge);
      return new ShapeInsertCommand(this, args.getShape());
    }
    com.drarorel.tika.asp.words.internal.InputSource imageStream = null;
    if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(args.getImageFileName()))
    {
      String fileName = args.getImageFileName();
      imageStream = com.drarorel.tika.asp.words.NodeUtils.loadImageFile(fileName, getStart().getDocument());
    }
    else if (args.getImageBuffer() != null)
    {
      imageStream = args.getImageBuffer();
    }
    else if (args.getImage() != null)
    {
      imageStream = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
      com.drarorel.tika.asp.words.internal.Bitmap.write(args.getImage(), imageStream);
    }
    else
    {
      // A field missing from the data source falls back to the empty result.
      if (!exists) {
        return buildEmptyResult(mailMerge);
      }
      // A null data value still produces an ImageInsertCommand, with a null stream.
      if ((fieldValue == null) || (com.drarorel.tika.asp.words.internal.NodeUtils.isNullValue(fieldValue))) {
        imageStream = null;
      } else {
        // Any load failure, including the type error from loadImage, is rethrown with the document
        // field name in the message.
        try
        {
          imageStream = loadImage(fieldValue, args);
        }
        catch (Exception ex)
        {
          throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("Cannot load image from field '{0}'. The field contains data in unsupported format. {1}", new Object[] {
          
            args.getDocumentFieldName(), ex.getMessage() }));
        }
        // Reached when the data value is an empty string.
        if (imageStream == null) {
          return buildEmptyResult(mailMerge);
        }
      }
    }
    NodeUtils.finishFieldMerge(this, mailMerge);
    return new ImageInsertCommand(this, imageStream, args.getImageWidth(), args.getImageHeight());
  }
  
  /**
   * A byte[] is wrapped directly. A non-empty string is loaded as a file name against the args
   * document, and an empty string yields null. Any other type throws.
   */
  private static com.drarorel.tika.asp.words.internal.InputSource loadImage(Object value, ImageFieldMergingArgs args)
    throws Exception
  {
    byte[] byteData;
    byteData = com.drarorel.tika.asp.words.internal.NodeUtils.asType(value, byte[].class);
    if (byteData != null) {
      return new com.drarorel.tika.asp.words.internal.ByteBuffer2(byteData);
    }
    String strData = com.drarorel.tika.asp.words.internal.NodeUtils.asType(value, String.class);
    if (strData != null)
    {
      if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(strData)) {
        return com.drarorel.tika.asp.words.NodeUtils.loadImageFile(strData, args.getDocument());
      }
      return null;
    }
    throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("The data field {0} is expected to be byte[] or string, but it was {1}.", new Object[] {
    
      args.getDocumentFieldName(), value.getClass() }));
  }
  
  /**
   * Always returns null; with cleanup option 4 (remove unused fields) the field is removed.
   */
  private FieldCommand buildEmptyResult(MailMerge mailMerge)
    throws Exception
  {
    if (mailMerge.isCleanupOptionFourSet()) {
      remove();
    }
    return null;
  }
  
  /**
   * Uses the region-aware resolver only when the field has a region and none of its switch names
   * is a general format switch (\*, \# or \@).
   */
  @Override
  final com.drarorel.tika.asp.words.internal.Resolver getTextDirection()
    throws Exception
  {
    com.drarorel.tika.asp.words.internal.Resolver defaultTable = super.getTextDirection();
    MailMergeRegion region = getMergeInfo();
    if (region == null) {
      return defaultTable;
    }
    for (FieldEntry field : getFieldCodeInfo().getSwitches()) {
      if (FieldTypes.isGeneralFormatSwitch(field.getName())) {
        return defaultTable;
      }
    }
    // Chosen only when a region is bound and no general format switch is present.
    return new SourceWithFallback(region, defaultTable);
  }
  
  @Override
  @ReservedForInternalUse
  @Deprecated
  public int getSwitchType(String switchName)
  {
    // Indices follow the order of the switches table: \m and \v give 1, \b and \f give 2, and any
    // other name gives 0.
    switch (switches.indexOf(switchName))
    {
    case 0: case 1: 
      return 1;
    case 2: case 3: 
      return 2;
    }
    return 0;
  }
  
  final MergeFieldImageDimension getImageWidth()
  {
    return dimensionOrDefault(imageWidth);
  }
  
  final MergeFieldImageDimension getImageHeight()
  {
    return dimensionOrDefault(imageHeight);
  }
  
  /**
   * Without a parsed dimension a fresh default is returned; otherwise the result of copy().
   */
  private static MergeFieldImageDimension dimensionOrDefault(MergeFieldImageDimension value)
  {
    if (value == null) {
      return new MergeFieldImageDimension();
    }
    return value.copy();
  }
  
  /**
   * True when the text contains ':' or '_', the same test parseMergeInfo uses to look for a
   * prefix.
   */
  static boolean hasSeparator2(String value)
  {
    if (com.drarorel.tika.asp.words.internal.MessageFormatter.indexOfAny(value, switchSeparators) == -1) {
      return false;
    }
    return true;
  }
  
  final boolean isRegionStart()
  {
    if (mergeMode == 3) {
      return true;
    }
    return false;
  }
  
  final boolean isRegionEnd()
  {
    if (mergeMode == 4) {
      return true;
    }
    return false;
  }
  
  final String getPrefix()
  {
    return input1;
  }
  
  public String getFieldNameNoPrefix()
  {
    return fieldName;
  }
  
  /**
   * Reads the raw first argument, prefix included, unlike getFieldNameNoPrefix.
   */
  public String getFieldName()
    throws Exception
  {
    return getFieldCodeInfo().resolveName(0);
  }
  
  public void setFieldName(String value)
    throws Exception
  {
    getFieldCodeInfo().setArgumentAt(0, value);
  }
  
  public String getTextBefore()
    throws Exception
  {
    // The \b switch text that createResult and buildTextResult put before the value.
    return getFieldCodeInfo().getText("\\b", false);
  }
  
  public void setTextBefore(String value)
    throws Exception
  {
    getFieldCodeInfo().setText("\\b", value);
  }
  
  public String getTextAfter()
    throws Exception
  {
    // The \f switch text placed after the value.
    return getFieldCodeInfo().getText("\\f", false);
  }
  
  public void setTextAfter(String value)
    throws Exception
  {
    getFieldCodeInfo().setText("\\f", value);
  }
  
  public boolean isMapped()
    throws Exception
  {
    // True when the \m switch is present in the field code.
    return getFieldCodeInfo().isKnown("\\m");
  }
  
  public void isMapped(boolean value)
    throws Exception
  {
    getFieldCodeInfo().setSwitchValue("\\m", value);
  }
  
  public boolean isVerticalFormatting()
    throws Exception
  {
    // True when the \v switch is present in the field code.
    return getFieldCodeInfo().isKnown("\\v");
  }
  
  public void isVerticalFormatting(boolean value)
    throws Exception
  {
    getFieldCodeInfo().setSwitchValue("\\v", value);
  }
  
  /**
   * Matches the whole text "image", optionally followed by a parenthesised "width;height" pair
   * whose units are pt, % or none.
   */
  private static com.drarorel.tika.asp.words.internal.RegexPattern imagePattern = new com.drarorel.tika.asp.words.internal.RegexPattern("\\Aimage(\\s*\\(\\s*(((.+?)\\s*(pt|%|)\\s*;\\s*(.+?)\\s*(pt|%|))|.*?)\\s*\\)\\s*)??\\z", 66);
  private static char[] switchSeparators = { ':', '_' };
  private static final com.drarorel.tika.asp.words.internal.KeywordTable switches = new com.drarorel.tika.asp.words.internal.KeywordTable(new String[] { "\\m", "\\v", "\\b", "\\f" });
}
