/*
 * Writes a node's extension map as a "<prefix>:extLst" element through the visitor's current
 * XmlWriter. The URI of each entry is looked up in a fixed table, and its position picks a writer
 * that rebuilds a typed child element from the entry's own fields. URIs not in the table are
 * written as the entry's stored raw XML, with its relationship ids remapped. Some typed writers
 * fall back to that raw path, or write nothing, when the field they need is missing. Every helper
 * writes to ctx.getCurrentWriter(), so output is appended inside whatever element that writer has
 * open.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;
import java.util.Map;

final class ExtensionListWriter {
   /**
    * Uses the default "a" prefix and declares no namespace, so the prefix must already be declared
    * by an enclosing element.
    */
   static void writeExtensionList(com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> extensions, OoxmlExportVisitor ctx) throws Exception {
      writeExtensionListNs("a", null, extensions, ctx);
   }

   /**
    * Same as the default overload but with a caller-chosen prefix, e.g. "c" gives "c:extLst".
    * Again no xmlns is written.
    */
   static void writeExtensionList(String prefix, com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> extensions, OoxmlExportVisitor ctx) throws Exception {
      writeExtensionListNs(prefix, null, extensions, ctx);
   }

   /**
    * "name" is the prefix, not a full element name. A null or empty map writes nothing at all, not
    * even an empty extLst element.
    */
   static void writeExtensionListNs(String name, String namespace, com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement> extensions, OoxmlExportVisitor ctx) throws Exception {
      if (extensions != null && extensions.getCount() != 0) {
         String elementName = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}:extLst", name);
         XmlWriter writer = ctx.getCurrentWriter();
         writer.writeStartElement(elementName);
         if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(namespace)) {
            // This comes right after the start tag, so the declaration lands on the extLst element
            // itself and binds the prefix for every child.
            writer.writeAttributeIfNotEmpty(com.drarorel.tika.asp.words.internal.MessageFormatter.format("xmlns:{0}", name), namespace);
         }

         // Null values are skipped, and entries are written in the map's iteration order.
         for(DrawingElement theEntry : extensions.values()) {
            if (theEntry != null) {
               // The case number is the URI's position in extensionUris, and any URI not in the
               // table takes the default raw path. Cases 4, 5, 6 and 9 receive the list prefix and
               // open "<prefix>:ext". The other cases always open "a:ext".
               switch(extensionUris.indexOf(theEntry.getUri())) {
                  case 0:
                     writeDiagramCnvPrExt(ctx, theEntry);
                     break;
                  case 1:
                     writeHiddenFillExt(ctx, theEntry);
                     break;
                  case 2:
                     writeUseLocalDpiExt(ctx, theEntry);
                     break;
                  case 3:
                     writeHiddenLineExt(ctx, theEntry);
                     break;
                  case 4:
                     writeChartPictureExt(theEntry, ctx, name);
                     break;
                  case 5:
                     writeDataLabelsRangeExt(theEntry, ctx, name);
                     break;
                  case 6:
                     writeUniqueIdExt(theEntry, ctx, name);
                     break;
                  case 7:
                     writeWebVideoExt(theEntry, ctx);
                     break;
                  case 8:
                     writeDataModelExt(theEntry, ctx);
                     break;
                  case 9:
                     writeSvgBlipExt(theEntry, ctx, name);
                     break;
                  default:
                     writeRawExtension(theEntry, ctx);
               }
            }
         }

         // Closes by the same computed name that was opened, so the tag pair matches for any
         // prefix.
         writer.closeElementNamed(elementName);
      }
   }

   /**
    * Opens a:ext with its uri and then adds xmlns:a to that open tag before the child starts. The
    * dsp:dataModelExt child carries only attributes: a version value, the relationship id from
    * getRelId(), and its own namespace declaration.
    */
   private static void writeDataModelExt(DrawingElement theElement, OoxmlExportVisitor ctx) {
      XmlWriter writer = ctx.getCurrentWriter();
      writer.writeAttributesIfAny("a:ext", "uri", theElement.getUri());
      writer.writeAttributeIfNotEmpty("xmlns:a", OoxmlNamespaces.lookupNamespace(6, false));
      writer.writeStartElement("dsp:dataModelExt");
      writer.writeAttribute("minVer", OoxmlNamespaces.lookupNamespace(8, false));
      writer.writeAttribute("relId", theElement.getRelId());
      writer.writeAttributeIfNotEmpty("xmlns:dsp", OoxmlNamespaces.lookupNamespace(24, false));
      writer.closeElementNamed("dsp:dataModelExt");
      writer.closeElementNamed("a:ext");
   }

   /**
    * Without a PageSize from getLocks() the entry goes out as raw XML. Otherwise the PageSize name
    * becomes embeddedHtml, and its height and width are rounded to whole numbers by Math.round,
    * e.g. 240.6 becomes "241" and 240.4 becomes "240".
    */
   private static void writeWebVideoExt(DrawingElement theElement, OoxmlExportVisitor ctx) throws Exception {
      XmlWriter writer = ctx.getCurrentWriter();
      if (theElement.getLocks() == null) {
         writeRawExtension(theElement, ctx);
      } else {
         writer.writeAttributesIfAny("a:ext", "uri", theElement.getUri());
         writer.writeAttributesIfAny("wp15:webVideoPr", "xmlns:wp15", "http://schemas.microsoft.com/office/word/2012/wordprocessingDrawing");
         PageSize src = theElement.getLocks();
         writer.writeAttribute("embeddedHtml", src.getName());
         writer.writeAttribute("h", com.drarorel.tika.asp.words.internal.IntParser.toText(Math.round(src.getHeight())));
         writer.writeAttribute("w", com.drarorel.tika.asp.words.internal.IntParser.toText(Math.round(src.getWidth())));
         writer.closeElementNamed("wp15:webVideoPr");
         writer.closeElementNamed("a:ext");
      }
   }

   /**
    * If getEffects() has no source, the stored raw XML is written when it is non-empty; otherwise
    * the entry is silently dropped. With a source, the formula reference text goes in c15:f and
    * its value cache is written as c15:dlblRangeCache.
    */
   private static void writeDataLabelsRangeExt(DrawingElement theElement, OoxmlExportVisitor ctx, String prefix) throws Exception {
      XmlWriter writer = ctx.getCurrentWriter();
      if (theElement.getEffects().getSource() == null) {
         if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(theElement.getRawXml())) {
            writeRawExtension(theElement, ctx);
         }
      } else {
         writer.writeAttributesIfAny(prefix + ":ext", "uri", theElement.getUri());
         writer.writeAttributeIfNotEmpty("xmlns:c15", "http://schemas.microsoft.com/office/drawing/2012/chart");
         writer.writeStartElement("c15:datalabelsRange");
         writer.writeElementString("c15:f", theElement.getEffects().getSource().getFormulaRef().getValue());
         SfntReader.writeValueCache("c15:dlblRangeCache", theElement.getEffects().getSource().getValueCache(), ctx, false);
         writer.closeElementNamed("c15:datalabelsRange");
         writer.closeElementNamed(prefix + ":ext");
      }
   }

   /**
    * An EMPTY mapping means there is no id to write: raw XML is used if present, else nothing.
    * Otherwise the id is formatted with the "B" format and upper-cased with Locale.ROOT, so the
    * text does not change with the default locale.
    */
   private static void writeUniqueIdExt(DrawingElement theElement, OoxmlExportVisitor ctx, String prefix) throws Exception {
      XmlWriter writer = ctx.getCurrentWriter();
      if (com.drarorel.tika.asp.words.internal.ClassId.areEqual(theElement.getMapping(), com.drarorel.tika.asp.words.internal.ClassId.EMPTY)) {
         if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(theElement.getRawXml())) {
            writeRawExtension(theElement, ctx);
         }
      } else {
         writer.writeAttributesIfAny(prefix + ":ext", "uri", theElement.getUri());
         writer.writeAttributeIfNotEmpty("xmlns:c16", "http://schemas.microsoft.com/office/drawing/2014/chart");
         writer.writeElementWithAttrs("c16:uniqueId", "val", theElement.getMapping().format("B").toUpperCase(java.util.Locale.ROOT));
         writer.closeElementNamed(prefix + ":ext");
      }
   }

   /**
    * The element is serialized for the current compliance mode. Then each embedded entry's exact
    * text ` r:embed="key"` is swapped for one using the id that ctx.resolveBytes gives for the
    * entry's bytes. For example, key "rId3" whose bytes resolve to "rId7" becomes `
    * r:embed="rId7"`. A null value removes the whole attribute, leading space included. Only that
    * exact spacing and quoting is matched. The result goes out as a raw string with no escaping.
    */
   private static void writeRawExtension(DrawingElement theElement, OoxmlExportVisitor ctx) throws Exception {
      String txt = theElement.serialize(ctx.getCompliance());
      Iterator iterator = theElement.getEmbedded().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         String token = com.drarorel.tika.asp.words.internal.MessageFormatter.format(" r:embed=\"{0}\"", entry.getKey());
         String replace = entry.getValue() == null ? "" : com.drarorel.tika.asp.words.internal.MessageFormatter.format(" r:embed=\"{0}\"", ctx.resolveBytes((byte[])entry.getValue()));
         txt = txt.replace(token, replace);
      }

      ctx.getCurrentWriter().writeRawString(txt);
   }

   /**
    * The xmlns:asvg declaration follows the svgBlip start tag, so it binds on that element. Its
    * content is the element's data model, written by DrawingMLWriter.
    */
   private static void writeSvgBlipExt(DrawingElement theElement, OoxmlExportVisitor ctx, String prefix) throws Exception {
      XmlWriter writer = ctx.getCurrentWriter();
      writer.writeAttributesIfAny(prefix + ":ext", "uri", theElement.getUri());
      writer.writeStartElement("asvg:svgBlip");
      writer.writeAttributeIfNotEmpty("xmlns:asvg", "http://schemas.microsoft.com/office/drawing/2016/SVG/main");
      DrawingMLWriter.writeDataModel(theElement.getDataModel(), ctx);
      writer.closeElementNamed("asvg:svgBlip");
      writer.closeElementNamed("a:ext");
   }

   /**
    * The content is label-visibility data from getPicture(), written under the c15 prefix declared
    * on the ext element just above.
    */
   private static void writeChartPictureExt(DrawingElement theElement, OoxmlExportVisitor ctx, String prefix) throws Exception {
      XmlWriter writer = ctx.getCurrentWriter();
      writer.writeAttributesIfAny(prefix + ":ext", "uri", theElement.getUri());
      writer.writeAttributeIfNotEmpty("xmlns:c15", "http://schemas.microsoft.com/office/drawing/2012/chart");
      SfntReader.writeLabelVisibility("c15", theElement.getPicture(), ctx);
      writer.closeElementNamed(prefix + ":ext");
   }

   /**
    * The line data comes from getDataTable() and is wrapped in the shared a:ext header and end.
    */
   private static void writeHiddenLineExt(OoxmlExportVisitor ctx, DrawingElement theElement) throws Exception {
      writeExtensionHeader(ctx, theElement);
      NodeUtils.writeLine("a14:hiddenLine", theElement.getDataTable(), ctx);
      writeExtensionEnd(ctx);
   }

   /**
    * The boolean val attribute is taken from isHidden().
    */
   private static void writeUseLocalDpiExt(OoxmlExportVisitor ctx, DrawingElement theElement) {
      XmlWriter writer = ctx.getCurrentWriter();
      writeExtensionHeader(ctx, theElement);
      writer.writeAttributesIfAny("a14:useLocalDpi", "xmlns:a14", "http://schemas.microsoft.com/office/drawing/2010/main");
      writer.writeBooleanAttribute("val", theElement.isHidden());
      writer.closeElementNamed("a14:useLocalDpi");
      writeExtensionEnd(ctx);
   }

   /**
    * Opens a:ext with its uri and an xmlns:a declaration in one call. Under ISO_29500_2008_STRICT
    * compliance the strict variant of the namespace is chosen. Every call must be paired with
    * writeExtensionEnd.
    */
   private static void writeExtensionHeader(OoxmlExportVisitor ctx, DrawingElement theElement) {
      String ns = OoxmlNamespaces.lookupNamespace(6, ctx.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
      ctx.getCurrentWriter().writeAttributesIfAny("a:ext", "uri", theElement.getUri(), "xmlns:a", ns);
   }

   private static void writeExtensionEnd(OoxmlExportVisitor ctx) {
      ctx.getCurrentWriter().closeElementNamed("a:ext");
   }

   /**
    * With no fill, nothing is written, not even raw XML, so the entry is dropped from the output.
    */
   private static void writeHiddenFillExt(OoxmlExportVisitor ctx, DrawingElement theElement) throws Exception {
      if (theElement.getFill() == null) {
         return;
      }

      FormatSource fill = theElement.getFill();
      XmlWriter writer = ctx.getCurrentWriter();
      writeExtensionHeader(ctx, theElement);
      writer.writeAttributesIfAny("a14:hiddenFill", "xmlns:a14", "http://schemas.microsoft.com/office/drawing/2010/main");
      NodeUtils.writeFill(fill, ctx, false);
      writer.closeElementNamed("a14:hiddenFill");
      writeExtensionEnd(ctx);
   }

   /**
    * With no shape, nothing is written. The id and name attributes must be written before the
    * optional hlinkClick and hlinkHover children, because attributes can only go on the open tag.
    * Each hyperlink carries its own nested extensions.
    */
   private static void writeDiagramCnvPrExt(OoxmlExportVisitor ctx, DrawingElement theElement) throws Exception {
      if (theElement.getShape() == null) {
         return;
      }

      NonVisualDrawingProps pr = theElement.getShape();
      writeExtensionHeader(ctx, theElement);
      XmlWriter writer = ctx.getCurrentWriter();
      writer.writeAttributesIfAny("dgm14:cNvPr", "xmlns:dgm14", "http://schemas.microsoft.com/office/drawing/2010/diagram");
      writer.writeAttribute("id", Integer.toString(pr.getId()));
      writer.writeAttribute("name", pr.getName());
      Hyperlink click = pr.getHyperlinkClick();
      if (click != null) {
         DrawingMLWriter.writeHyperlink("a:hlinkClick", click.getId(), click.getTgtFrame(), click.getTooltip(), click.getExtensions(), ctx);
      }

      Hyperlink hover = pr.getHyperlinkHover();
      if (hover != null) {
         DrawingMLWriter.writeHyperlink("a:hlinkHover", hover.getId(), hover.getTgtFrame(), hover.getTooltip(), hover.getExtensions(), ctx);
      }

      writer.closeElementNamed("dgm14:cNvPr");
      writeExtensionEnd(ctx);
   }

   /**
    * A position in this table is a case number in the switch above. Inserting, removing or
    * reordering entries changes which writer handles each URI, so the switch must be updated in
    * the same change.
    */
   private static final com.drarorel.tika.asp.words.internal.KeywordTable extensionUris = new com.drarorel.tika.asp.words.internal.KeywordTable(
      new String[]{
         "{E40237B7-FDA0-4F09-8148-C483321AD2D9}",
         "{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}",
         "{28A0092B-C50C-407E-A947-70E740481C1C}",
         "{91240B29-F687-4F45-9708-019B960494DF}",
         "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}",
         "{02D57815-91ED-43cb-92C2-25804820EDAC}",
         "{C3380CC4-5D6E-409C-BE32-E72D297353CC}",
         "{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}",
         "http://schemas.microsoft.com/office/drawing/2008/diagram",
         "{96DAC541-7B7A-43D3-8B79-37D633B846F1}"
      }
   );
}
