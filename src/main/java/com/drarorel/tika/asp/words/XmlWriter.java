/*
 * Writes WordprocessingML XML into the stream of one package part: root elements with namespace
 * declarations, revision marks, borders, shading, on/off values and DrawingML points and
 * rectangles. The format given at construction selects the URI set through OoxmlNamespaces and,
 * via isTransitional and isStrict, which declarations each root gets, while wordVersion adds the
 * w16 family and extends the mc:Ignorable list to match. Revision writers share
 * startRevisionElement for the id, author and date attributes, then either close the element by
 * name or leave it open for writeRevisionEnd. Warnings go to the optional callback, and the writer
 * also carries a lazily created list of pending IDs and a current name for its callers.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PartHandle;
import java.util.ArrayList;

/**
 * Writes the XML parts of a WordprocessingML package. format 0 declares no mc or w14-and-later
 * namespaces, and format 2 makes OoxmlNamespaces and the property roots use the Strict URIs.
 */
final class XmlWriter extends WordXmlWriter {
   /**
    * The part being written: its stream receives the output and its content type decides
    * isStrictMode.
    */
   private PartHandle document;
   /**
    * Format code read by isTransitional (any value but 0) and isStrict (only 2), so format 2
    * passes both tests and gets the extended declarations with Strict URIs.
    */
   private int format;
   /**
    * Application version: 16 or more adds w16cid and w16se, 17 or more also adds w16 and w16cex,
    * both as declarations and in mc:Ignorable.
    */
   private int wordVersion;
   private IWarningCallback warningCallback;
   private OoxmlNamespaces namespaces;
   private ArrayList<String> pendingIds;
   private String currentName;

   /**
    * The last super argument is true only for format 0; the namespace set is built once here, with
    * Strict URIs exactly when format is 2.
    */
   XmlWriter(PartHandle document, boolean noCompact, int format, int wordVersion, IWarningCallback warningCallback) throws Exception {
      super(document.getStream(), Encodings.getDefault(), noCompact, format == 0);
      this.document = document;
      this.format = format;
      this.wordVersion = wordVersion;
      this.namespaces = new OoxmlNamespaces(this.format == 2);
      this.warningCallback = warningCallback;
   }

   /**
    * Declares on the caller-named root the prefixes the body may use; format 0 gets ve for the
    * markup compatibility namespace in place of mc, and only this root declares wp14, so only it
    * passes true to put wp14 into mc:Ignorable.
    */
   final void writeDocumentRoot(String root) {
      this.startInlineElement(root);
      if (this.isTransitional()) {
         this.writeAttribute("xmlns:wpc", this.namespaces.getWordprocessingCanvasNamespace());
         this.writeChartNamespaces();
         this.writeMcNamespace();
      } else {
         this.writeAttribute("xmlns:ve", this.namespaces.getMarkupCompatibilityNamespace());
      }

      this.writeAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
      this.writeAttribute("xmlns:r", this.namespaces.getRelationshipsNamespace());
      this.writeAttribute("xmlns:m", this.namespaces.getMathNamespace());
      this.writeAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
      if (this.isTransitional()) {
         this.writeAttribute("xmlns:wp14", this.namespaces.getWordprocessingDrawing2010Namespace());
      }

      this.writeAttribute("xmlns:wp", this.namespaces.getWordprocessingDrawingNamespace());
      this.writeAttribute("xmlns:w10", "urn:schemas-microsoft-com:office:word");
      this.writeAttribute("xmlns:w", this.namespaces.getMainNamespace());
      if (this.isTransitional()) {
         this.writeW14W15Namespaces();
      }

      this.writeAttribute("xmlns:wne", this.namespaces.getWordmlNamespace());
      if (this.isTransitional()) {
         this.writeW16Namespaces();
         this.writeAttribute("xmlns:wpg", this.namespaces.getWordprocessingGroupNamespace());
         this.writeAttribute("xmlns:wpi", this.namespaces.getWordprocessingInkNamespace());
         this.writeAttribute("xmlns:wps", this.namespaces.getWordprocessingShapeNamespace());
         // Must follow every declaration above, since each prefix it lists has to be declared on
         // this element; with wordVersion 17 it writes w14 w15 wp14 w16se w16cid w16 w16cex.
         this.writeIgnorableAttribute(true);
      }

   }

   private void writeW16Namespaces() {
      if (this.wordVersion >= 16) {
         // The two checks are cumulative, so version 17 writes all four declarations and a version
         // below 16 writes none.
         this.writeAttribute("xmlns:w16cid", this.namespaces.getCidNamespace());
         this.writeAttribute("xmlns:w16se", this.namespaces.getSymExNamespace());
      }

      if (this.wordVersion >= 17) {
         this.writeAttribute("xmlns:w16", this.namespaces.getWordml2018Namespace());
         this.writeAttribute("xmlns:w16cex", this.namespaces.getWordmlCexNamespace());
      }

   }

   final void writeFontsRoot() {
      this.startInlineElement("w:fonts");
      this.writeCommonNamespaces();
   }

   final void writeExtendedPropertiesRoot() {
      this.startInlineElement("Properties");
      if (this.isStrict()) {
         // Property parts use a default namespace instead of a w prefix; Strict takes the first
         // pair of URIs for both xmlns and xmlns:vt, every other format the second.
         this.writeAttribute("xmlns", "http://purl.oclc.org/ooxml/officeDocument/extendedProperties");
         this.writeAttribute("xmlns:vt", "http://purl.oclc.org/ooxml/officeDocument/docPropsVTypes");
      } else {
         this.writeAttribute("xmlns", "http://schemas.openxmlformats.org/officeDocument/2006/extended-properties");
         this.writeAttribute("xmlns:vt", "http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
      }

   }

   final void writeCustomPropertiesRoot() {
      this.startInlineElement("Properties");
      if (this.isStrict()) {
         this.writeAttribute("xmlns", "http://purl.oclc.org/ooxml/officeDocument/customProperties");
         this.writeAttribute("xmlns:vt", "http://purl.oclc.org/ooxml/officeDocument/docPropsVTypes");
      } else {
         this.writeAttribute("xmlns", "http://schemas.openxmlformats.org/officeDocument/2006/custom-properties");
         this.writeAttribute("xmlns:vt", "http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
      }

   }

   final void writeSettingsRoot() {
      this.startInlineElement("w:settings");
      // Settings declare mc but not wp, wne or the chart prefixes, so mc:Ignorable is written
      // without wp14.
      if (this.isTransitional()) {
         this.writeMcNamespace();
      }

      this.writeAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
      this.writeAttribute("xmlns:r", this.namespaces.getRelationshipsNamespace());
      this.writeAttribute("xmlns:m", this.namespaces.getMathNamespace());
      this.writeAttribute("xmlns:v", "urn:schemas-microsoft-com:vml");
      this.writeAttribute("xmlns:w10", "urn:schemas-microsoft-com:office:word");
      this.writeAttribute("xmlns:w", this.namespaces.getMainNamespace());
      if (this.isTransitional()) {
         this.writeW14W15Namespaces();
         this.writeW16Namespaces();
      }

      this.writeAttribute("xmlns:sl", this.namespaces.getSchemaLibraryNamespace());
      if (this.isTransitional()) {
         this.writeIgnorableAttribute(false);
      }

   }

   final void writeWebSettingsRoot() {
      this.startInlineElement("w:webSettings");
      this.writeCommonNamespaces();
   }

   final void writeStylesRoot() {
      this.startInlineElement("w:styles");
      this.writeCommonNamespaces();
   }

   /**
    * Shared by the fonts, webSettings and styles roots, which need only r and w plus the extended
    * extras; wp14 is not declared, hence false for Ignorable.
    */
   private void writeCommonNamespaces() {
      if (this.isTransitional()) {
         this.writeMcNamespace();
      }

      this.writeAttribute("xmlns:r", this.namespaces.getRelationshipsNamespace());
      this.writeAttribute("xmlns:w", this.namespaces.getMainNamespace());
      if (this.isTransitional()) {
         this.writeW14W15Namespaces();
         this.writeW16Namespaces();
         this.writeIgnorableAttribute(false);
      }

   }

   private void writeMcNamespace() {
      this.writeAttribute("xmlns:mc", this.namespaces.getMarkupCompatibilityNamespace());
   }

   private void writeW14W15Namespaces() {
      this.writeAttribute("xmlns:w14", this.namespaces.getWordml2010Namespace());
      this.writeAttribute("xmlns:w15", this.namespaces.getWordml2012Namespace());
   }

   private void writeChartNamespaces() {
      this.writeAttribute("xmlns:cx", this.namespaces.getChartEx2014Namespace());
      this.writeAttribute("xmlns:cx1", this.namespaces.getChartEx2015Namespace());
      this.writeAttribute("xmlns:cx2", this.namespaces.getChartEx2015_10Namespace());
      this.writeAttribute("xmlns:cx3", this.namespaces.getChartEx2016_5_9Namespace());
      this.writeAttribute("xmlns:cx4", this.namespaces.getChartEx2016_5_10Namespace());
      this.writeAttribute("xmlns:cx5", this.namespaces.getChartEx2016_5_11Namespace());
   }

   private void writeIgnorableAttribute(boolean needWp14) {
      // Uses the same version thresholds as writeW16Namespaces; for example wordVersion 16 without
      // wp14 gives w14 w15 w16se w16cid.
      this.writeAttribute("mc:Ignorable", new StringBuilder("w14 w15").append(needWp14 ? " wp14" : "").append(this.wordVersion >= 16 ? " w16se w16cid" : "").append(this.wordVersion >= 17 ? " w16 w16cex" : "").toString());
   }

   @Override
   protected final void writeBorderBody(String tagName, Border border) {
      this.writeElementWithAttrs(tagName, "w:val", SdtEnumParser.formatLineStyle(border.getLineStyle()), "w:sz", Integer.valueOf(border.getRawLineWidth()), "w:space", Integer.valueOf(border.getRawDistance()), "w:color", border.getColorValue(), "w:themeColor", border.getArtId(), "w:themeShade", border.getArtFileName(), "w:themeTint", border.getArtFontName(), "w:shadow", this.nullIfFalse(border.getShadow()), "w:frame", this.nullIfFalse(border.isFrame()));
   }

   @Override
   final void writeShading(Shading shading) {
      // Null or inherited shading writes no element.
      if (shading != null && !shading.isInherited()) {
         this.writeElementWithAttrs("w:shd", "w:val", EnumParser.formatTexture(shading.getTexture(), true), "w:color", shading.getForegroundPatternColorData(), "w:fill", shading.getBackgroundPatternColorData(), "w:themeColor", shading.getForegroundThemeColor(), "w:themeShade", shading.getForegroundThemeTint(), "w:themeTint", shading.getForegroundThemeShade(), "w:themeFill", shading.getBackgroundThemeColor(), "w:themeFillShade", shading.getBackgroundThemeTint(), "w:themeFillTint", shading.getBackgroundThemeShade());
      }
   }

   @Override
   final void writeOnOffElement(String tagName, boolean value) {
      // Always explicit, 1 or 0, unlike writeBooleanValue, which writes true as a bare element
      // whose presence means on.
      this.writeStringValue(tagName, value ? "1" : "0");
   }

   @Override
   final void writeBooleanValue(String tagName, boolean value) {
      if (value) {
         this.writeEmptyElement(tagName);
      } else {
         this.writeStringValue(tagName, "0");
      }

   }

   @Override
   final void writeBooleanAttribute(String attributeName, boolean value) {
      this.writeAttribute(attributeName, value ? "1" : "0");
   }

   @Override
   final void writeTrueAttribute(String attributeName, boolean value) {
      // False writes no attribute at all, unlike writeBooleanAttribute, which writes 0.
      if (value) {
         this.writeAttribute(attributeName, "1");
      }

   }

   @Override
   final void writeRevisionStart(RevisionInfo revisionInfo, String elementName, int id) {
      this.startRevisionElement(elementName, id, revisionInfo.getAuthor(), revisionInfo.getDateTime());
   }

   @Override
   final void writeInsertDeleteStart(InsertDeleteRevision revision, int id) {
      this.startRevisionElement(revision.getType() == 0 ? "w:ins" : "w:del", id, revision.getAuthor(), revision.getDateTime());
   }

   @Override
   final void writeMoveStart(MoveRevision revision, int id) {
      this.startRevisionElement(revision.getType() == 1 ? "w:moveTo" : "w:moveFrom", id, revision.getAuthor(), revision.getDateTime());
   }

   @Override
   final void writeRevisionEnd() {
      // Closes the element left open by writeRevisionStart, writeInsertDeleteStart or
      // writeMoveStart; each of those needs one matching call here.
      this.endElement();
   }

   @Override
   final void writeNumberingChange(ListLevelProperties props, int id) {
      String elementName = props.getLegalNumbering() ? "w:ins" : "w:numberingChange";
      // Strict documents have no numberingChange element, so it is dropped with a warning.
      if ("w:numberingChange".equals(elementName) && this.format == 2) {
         this.emitWarning(65536, MessageFormatter.format("The element '{0}' is not supported by Strict Open XML Document format, discarded.", "numberingChange"));
      } else {
         this.startRevisionElement(elementName, id, props.getAuthor(), props.getDateTime());
         // w:original is added only when props has a non-default style, holding the number format
         // text from SdtLockMode.
         if (props.hasNonDefaultStyle()) {
            this.writeAttribute("w:original", SdtLockMode.describeNumberFormat(props));
         }

         // Unlike writeRevisionStart, this closes the element itself, so no writeRevisionEnd call
         // follows.
         this.closeElementNamed(elementName);
      }

   }

   @Override
   final void writeInsertDeleteRevision(InsertDeleteRevision revision, int id) {
      this.writeRevisionElement(revision.getType() == 0 ? "w:ins" : "w:del", revision, id);
   }

   @Override
   final void writeMoveRevision(MoveRevision revision, int id) {
      // A move of type 2 writes nothing, here and in both custom XML move range methods.
      if (revision.getType() != 2) {
         this.writeRevisionElement(revision.getType() == 0 ? "w:moveFrom" : "w:moveTo", revision, id);
      }

   }

   @Override
   final void writeCellInsertDeleteRevision(InsertDeleteRevision revision, int id) {
      this.writeRevisionElement(revision.getType() == 0 ? "w:cellIns" : "w:cellDel", revision, id);
   }

   @Override
   final void writeCustomXmlInsertDeleteRangeStart(InsertDeleteRevision revision, int id) {
      this.writeRevisionElement(revision.getType() == 0 ? "w:customXmlInsRangeStart" : "w:customXmlDelRangeStart", revision, id);
   }

   @Override
   final void writeCustomXmlMoveRangeStart(MoveRevision revision, int id) {
      if (revision.getType() != 2) {
         this.writeRevisionElement(revision.getType() == 0 ? "w:customXmlMoveFromRangeStart" : "w:customXmlMoveToRangeStart", revision, id);
      }

   }

   @Override
   final void writeCustomXmlInsertDeleteRangeEnd(InsertDeleteRevision revision, int id) {
      String elementName = revision.getType() == 0 ? "w:customXmlInsRangeEnd" : "w:customXmlDelRangeEnd";
      // Range ends pass an empty author and DateValue.MIN_VALUE; the latter makes
      // startRevisionElement leave out w:date.
      this.startRevisionElement(elementName, id, "", DateValue.MIN_VALUE);
      this.closeElementNamed(elementName);
   }

   @Override
   final void writeCustomXmlMoveRangeEnd(MoveRevision revision, int id) {
      if (revision.getType() != 2) {
         String elementName = revision.getType() == 0 ? "w:customXmlMoveFromRangeEnd" : "w:customXmlMoveToRangeEnd";
         this.startRevisionElement(elementName, id, "", DateValue.MIN_VALUE);
         this.closeElementNamed(elementName);
      }

   }

   /**
    * A DrawingML path point (a:pt); x and y are ST_AdjCoordinate values: a number or a guide name.
    */
   final void writePoint(NumPair point) {
      this.writeElementWithAttrs("a:pt", "x", point.getX().getValue(), "y", point.getY().getValue());
   }

   final void writeRelativeRect(RectTransform transform, String localName, String prefix, boolean alwaysWrite) {
      // With alwaysWrite and an empty transform the element is written with no attributes; without
      // alwaysWrite an empty transform writes nothing.
      if (!transform.isEmpty() || alwaysWrite) {
         // The tag joins the two arguments with a colon in the order given, localName first.
         String tag = MessageFormatter.format("{0}:{1}", localName, prefix);
         this.writeStartElement(tag);
         if (!transform.isEmpty()) {
            this.writePercentAttribute(localName, "l", transform.getScaleX());
            this.writePercentAttribute(localName, "t", transform.getOffsetY());
            this.writePercentAttribute(localName, "r", transform.getScaleY());
            this.writePercentAttribute(localName, "b", transform.getOffsetX());
         }

         this.closeElementNamed(tag);
      }
   }

   // Zero values are not written.
   private void writePercentAttribute(String sNS, String name, double percentage) {
      // The test runs on the fixed-point form, so a percentage whose fixed-point value has sign 0
      // is left out as well.
      if (DoubleUtil.sign(PercentConverter.toFixedPoint(percentage)) != 0) {
         boolean isStrict = this.format == 2;
         // sNS becomes the attribute prefix via qualifyName, and the value text depends on whether
         // format is 2.
         this.writeAttributeIfNotEmpty(DrawingMlNamespaces.qualifyName(sNS, name), PercentConverter.formatScale(percentage, isStrict));
      }

   }

   final void emitWarning(int warningType, String message) {
      // With no callback the warning is dropped; every warning is tagged with WarningSource.DOCX.
      if (this.warningCallback != null) {
         this.warningCallback.warning(new WarningInfo(warningType, WarningSource.DOCX, message));
      }

   }

   private void writeRevisionElement(String elementName, RevisionContainer info, int id) {
      this.startRevisionElement(elementName, id, info.getAuthor(), info.getDateTime());
      this.closeElementNamed(elementName);
   }

   /**
    * Writes w:id even when zero, w:author through writeAttributeIfNotEmpty, and w:date unless the
    * date is MIN_VALUE; the element stays open for the caller to close.
    */
   private void startRevisionElement(String name, int id, String author, DateValue date) {
      this.writeStartElement(name);
      this.writeIntAttribute("w:id", id);
      this.writeAttributeIfNotEmpty("w:author", author);
      if (!DateValue.areEqual(date, DateValue.MIN_VALUE)) {
         this.writeAttributeIfNotEmpty("w:date", IntParser.formatDateTime(date));
      }

   }

   @Override
   final boolean isStrictMode() {
      // True only when this part's content type equals the styles content type.
      return "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml".equals(this.document.getContentType());
   }

   final void writeRelationshipId(String elementName, String rId) {
      this.writeStartElement(elementName);
      // The r prefix must already be declared by an enclosing root; writeDocumentRoot,
      // writeSettingsRoot and writeCommonNamespaces declare it.
      this.writeAttribute("r:id", rId);
      this.endElement();
   }

   static String formatVersionKey(Color2 versionColor) {
      // Red, green and blue hex strings are concatenated in that order with no separator, each as
      // IntParser.toHexString renders it.
      return MessageFormatter.format("{0}{1}{2}", IntParser.toHexString(versionColor.getRed()), IntParser.toHexString(versionColor.getGreen()), IntParser.toHexString(versionColor.getBlue()));
   }

   final PartHandle getDocument() {
      return this.document;
   }

   final ArrayList<String> getPendingIds() {
      // Created on first request and reused afterwards, so every caller adds to and reads the same
      // list.
      if (this.pendingIds == null) {
         this.pendingIds = new ArrayList();
      }

      return this.pendingIds;
   }

   final String getCurrentName() {
      return this.currentName;
   }

   final void setCurrentName(String value) {
      this.currentName = value;
   }

   final int getFormat() {
      return this.format;
   }

   private boolean isTransitional() {
      return this.format != 0;
   }

   private boolean isStrict() {
      return this.format == 2;
   }
}
