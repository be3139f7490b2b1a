/*
 * Turns the stored result of an automatic-numbering field into runs or a run range, and separately
 * writes DOCX text-box shape markup and the RTF latent-styles group. The field helpers use
 * createContext to look up the result that ListNumberState recorded on the document for a field
 * start. They give empty or null output when that result is absent or its text is empty.
 * FieldContext carries the result with the start node, field and document into TextInserter,
 * supplying direction and run properties. writeShapeStart and writeShapeEnd must be called as a
 * pair around the shape's content, since the end call closes what the start call opened.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.ArrayUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

class AutoNumHelper
{
	int lphaMode;

	/**
	 * Four type codes count as numbering fields; ListNumberState computes results only for these.
	 */
	static boolean isNumberingField(int fieldType)
	{
		switch (fieldType)
		{
			case 52:
			case 53:
			case 54:
			case 90:
				return true;
			
			default:
				return false;
		}
	}
	
	/**
	 * Only the first character is used, so "-)" yields '-'; an empty string keeps the default '.'.
	 */
	static char getSeparatorChar(String separatorCharacter)
	{
		char ch = '.';
		if (StringUtil.isNotEmpty(separatorCharacter))
			ch = separatorCharacter.charAt(0);
		
		return ch;
	}

	static ArrayList<Run> getRuns(Field field) throws Exception
	{
		return buildRuns(field.getStart(), field);
	}
  
	/**
	 * The result is looked up by startNode, which may differ from the field's own start, but the
	 * document always comes from the field's start; no stored text gives an empty list, not null.
	 */
	public static ArrayList<Run> buildRuns(FieldStart startNode, Field field) throws Exception
	{
		FieldContext ctx = createContext(startNode, field);
		if (ctx == null)
			return new ArrayList<Run>();
    
		FieldResult fieldResult = ctx.getResult();
		ArrayList<Run> list = TextInserter.createRuns(fieldResult.getText(), ctx.getDocument(), ctx, ctx.isBidi());
		return list;
	}
	
	static FieldRange getFieldResult(Field field) throws Exception
	{
		FieldContext ctx = createContext(field.getStart(), field);
		if (ctx == null)
			return null;
    
		FieldResult fieldResult = ctx.getResult();
		FieldRange fldRun = TextInserter.createRunRange(fieldResult.getText(), ctx.getDocument(), ctx, ctx.isBidi());
		return fldRun;
	}

	/**
	 * Null both when no result is stored and for results built without list info, such as the
	 * main-document-only error text.
	 */
	static ListCounterState getListPosition(Field field)
	{
		FieldContext ctx = createContext(field.getStart(), field);
		if (ctx == null)
			return null;
		
		FieldResult fieldResult = ctx.getResult();
		return fieldResult.getListInfo();
	}
  
	private static FieldContext createContext(FieldStart start, Field field)
	{
		field.getType();
		field.getStart();

		// The document is taken from the field's own start node
		Document doc = field.getStart().getMainDocument();
		start.getMainDocument();

		FieldResult fieldResult;
		// A result with empty text is treated as absent.
		if ((fieldResult = doc.getAutoNumberResult(start)) != null && fieldResult.hasText())
			return new FieldContext(fieldResult, start, field, doc);
  
		return null;
	}
	
	/**
	 * Handed to TextInserter along with the result text and its computed direction.
	 */
	static final class FieldContext implements StyleSupplier
	{
		private FieldStart start;
		private Field field;
		private Document document;
		private FieldResult result;
		
		FieldContext(FieldResult result, FieldStart start, Field field, Document doc)
		{
			this.result = result;
			this.start = start;
			this.field = field;
			this.document = doc;
		}
		
		/**
		 * False whenever the field options do not support bidi text on update. Types 0, 2 and 3
		 * resolve attribute 265 on the start's run properties, type 13 is never bidi, numbering
		 * fields follow their paragraph, and other types throw.
		 */
		final boolean isBidi()
		{
			boolean bidi = false; 
			if (document.getFieldOptions().isBidiTextSupportedOnUpdate())
			{
				switch (field.getType())
				{
					case 0:
					case 2:
					case 3:
					{
						boolean isRtl = false;
						isRtl = (Boolean) start.getRunPr().getResolver().resolve(start, 265); 
						bidi  = isRtl;
					}	break;
					
					case 13:
						bidi = false;
						break;
						
					default:
						if (AutoNumHelper.isNumberingField(field.getType()))
							bidi = field.getStart().getParentParagraph().getParagraphFormat().getBidi();
						else
							throw new IllegalStateException("Invalid reference field type for the operation.");
				}
			}
			return bidi;
		}

		@Override
		public final PropertyCollection2 getRunProperties()
		{
			// Numbering fields resolve properties at the start node; others clone the field
			// start's properties and, except type 13, overlay this start's. The result's
			// formatting is copied last, over both.
			PropertyCollection2 props;
			if (AutoNumHelper.isNumberingField(field.getType()))
				props = NodeUtils.resolveRunProperties(start, 1);
			else
			{
				props = (PropertyCollection2) field.getStart().getRunPr().deepClone();
				if (field.getType() != 13)
					start.getRunPr().copyTo(props);
			}

			if (result.hasFormatting())
				result.getFormatting().copyTo(props);

			return props;
		}
		
		final FieldResult getResult()
		{
			return result;
		}
		
		final Document getDocument()
		{
			return document;
		}
	}
	
	AutoNumHelper()
	{
	}

	/**
	 * Stays the shared empty array unless the two-argument constructor supplies one.
	 */
	byte[] mage = ArrayUtil.EMPTY_BYTES;

  AutoNumHelper(int lphaMode, byte[] mage)
  {
    this.lphaMode = lphaMode;
    this.mage = mage;
  }

  static void writeShapeStart(ShapeBase shape, DocxWriter writer)
    throws Exception
  {
    ShapeWrapper2 dmlNode = shape.getTextBoxLink();
    // Only DML kinds 0, 8 and 1 are accepted; anything else throws before output begins.
    if ((dmlNode.getKind() != 0) && (dmlNode.getKind() != 8) && (dmlNode.getKind() != 1))
      throw new IllegalArgumentException("Unexpected Dml node type.");
    DmlTypedShape typedShape = (DmlTypedShape)dmlNode;
    String prefix;
    String elementName;
    // Compliance 2 switches text-box elements to wp and wne prefixes; otherwise kind 8 uses wps
    // and declares that namespace on its own element.
    boolean useWpPrefix = writer.getCompliance() == 2;
    switch (typedShape.getKind())
    {
    case 0:
      prefix = "a";
      elementName = "a:sp";
      break;
    case 8:
      prefix = useWpPrefix ? "wp" : "wps";
      elementName = MessageFormatter.format("{0}:wsp", prefix);
      break;
    case 1:
      prefix = "a";
      elementName = "a:cxnSp";
      break;
    default:
      throw new IllegalArgumentException("Unexpected Dml node type.");
    }
    DocxPartWriter partWriter = writer.getCurrentWriter();
    partWriter.startElement(elementName);
    if ((typedShape.getKind() == 8) && (!useWpPrefix))
      partWriter.writeAttribute("xmlns:wps", DrawingNamespaces.getNamespace(8, false));
    NodeUtils.writeShapeHeader(prefix, (ShapeWrapper2)typedShape, writer);
    NodeUtils.writeShapeBody((AbstractDmlShape)typedShape, writer);
    // Kind 0 writes its typed-shape data here, before the text box; kind 8 does so in
    // writeShapeEnd, after it.
    if (shape.getTextBoxLink().getKind() == 0)
      NodeUtils.writeTypedShape((DmlTypedShape)shape.getTextBoxLink(), writer);
    OfficeXmlWriter.write(typedShape, writer);
    // With content, txbx and txbxContent stay open for it; without content but with a positive top
    // offset, a closed linkedTxbx carrying id and seq is written instead.
    if (shape.hasChildNodes())
    {
      partWriter.startElement(useWpPrefix ? "wp:txbx" : "wps:txbx");
      partWriter.writeAttr("id", shape.getLeftOffset());
      partWriter.startElement(useWpPrefix ? "wne:txbxContent" : "w:txbxContent");
    }
    else if (shape.getTopOffset() > 0)
    {
      String linkedElement = useWpPrefix ? "wp:linkedTxbx" : "wps:linkedTxbx";
      partWriter.startElement(linkedElement);
      partWriter.writeAttr("id", shape.getTopOffset());
      partWriter.writeAttr("seq", shape.getDepthIndex());
      partWriter.endElementNamed(linkedElement);
    }
  }

  /**
   * Closes in reverse order what writeShapeStart opened: the text-box pair when the shape has
   * children, then the shape element.
   */
  static void writeShapeEnd(ShapeBase shape, DocxWriter writer)
    throws Exception
  {
    DocxPartWriter partWriter = writer.getCurrentWriter();
    boolean useWpPrefix = writer.getCompliance() == 2;
    if (shape.hasChildNodes())
    {
      partWriter.endElementNamed(useWpPrefix ? "wne:txbxContent" : "w:txbxContent");
      partWriter.endElementNamed(useWpPrefix ? "wp:txbx" : "wps:txbx");
    }
    if (shape.getTextBoxLink().getKind() == 8)
      NodeUtils.writeTypedShape((DmlTypedShape)shape.getTextBoxLink(), writer);
    partWriter.endElement();
  }

  /**
   * Writes document-wide defaults, then an lsdlockedexcept group holding one entry per style with
   * a non-empty name.
   */
  static void writeLatentStyles(RtfContext2 context)
    throws Exception
  {
    RtfWriter rtfWriter = context.getWriter();
    DocumentProperties latentStyles = context.getDocument().getStyles().getLatentStyles();
    rtfWriter.openGroupWithControl("\\*\\latentstyles");
    rtfWriter.writeControlWordValue("\\lsdstimax", latentStyles.getStyleLimit());
    rtfWriter.writeBooleanValue("\\lsdlockeddef", latentStyles.isFirstRow());
    rtfWriter.writeBooleanValue("\\lsdsemihiddendef", latentStyles.isFirstColumn());
    rtfWriter.writeBooleanValue("\\lsdunhideuseddef", latentStyles.isLastColumn());
    rtfWriter.writeBooleanValue("\\lsdqformatdef", latentStyles.isLastRow());
    rtfWriter.writeControlWordValue("\\lsdprioritydef", latentStyles.getBaseStyleIndex());
    rtfWriter.openGroupWithControl("\\lsdlockedexcept");
    for (int i = 0; i < latentStyles.getStyles().getCount(); i++)
    {
      StyleProperties styleProperties = latentStyles.getStyles().getByIndex(i);
      String styleName;
      if (StringUtil.isNotEmpty(styleName = ValueParser.toStyleName(styleProperties.getStyleIdentifier(), "")))
      {
        // Only values that differ from the defaults are written
        if (styleProperties.isQuickStyle() != latentStyles.isFirstColumn())
          rtfWriter.writeBooleanValue("\\lsdsemihidden", styleProperties.isQuickStyle());
        if (styleProperties.isLocked() != latentStyles.isLastColumn())
          rtfWriter.writeBooleanValue("\\lsdunhideused", styleProperties.isLocked());
        if (styleProperties.isSemiHidden() != latentStyles.isLastRow())
          rtfWriter.writeBooleanValue("\\lsdqformat", styleProperties.isSemiHidden());
        if (styleProperties.getUiPriority() != latentStyles.getBaseStyleIndex())
          rtfWriter.writeControlWordValue("\\lsdpriority", styleProperties.getUiPriority());
        if (styleProperties.isCustom() != latentStyles.isFirstRow())
          rtfWriter.writeBooleanValue("\\lsdlocked", styleProperties.isCustom());
        // The name and semicolon end the entry after its override control words.
        rtfWriter.writeEscapedWithFlags(styleName, 0);
        rtfWriter.writeSemicolon();
      }
    }
    // Closes lsdlockedexcept, then latentstyles.
    rtfWriter.closeGroup();
    rtfWriter.closeGroup();
  }
}
