/*
 * Writes a DocumentProperties2 tree back out as nested frameset and frame elements through a
 * DomTreeBuilder, mirroring FramesetReader2. The root tree comes from the document's getVbaSigner.
 * Each child whose hasPendingChanges is true becomes a nested frameset; any other child becomes a
 * frame. A frame's data is stored through FrameFileSaver and referenced by file name in src.
 */
package tika.words;

import tika.words.internal.NumberUtil;
import tika.words.internal.PathUtils;
import tika.words.internal.StringHelper;
import tika.words.internal.StringUtil;

final class FramesetWriter {
  
  private DomTreeBuilder writer;
  private FrameFileSaver frameFileSaver;
  
  FramesetWriter(DomTreeBuilder writer, FrameFileSaver frameFileSaver) {
    this.writer = writer;
    this.frameFileSaver = frameFileSaver;
  }
  
  final void write(Document document) throws Exception {
    document.getVbaSigner();
    writeFrameset(document.getVbaSigner());
  }

  private void writeFrameset(DocumentProperties2 properties) throws Exception {
    properties.hasPendingChanges();
    writer.openElement("frameset", 0);
    // The element is kept so that rows or cols can be attached after its children are written,
    // once the full size list is known.
    ElementNode5 frameset = writer.getCurrentElement();
    String sizes = "";
    // Sizes are collected as a comma list in child order, so the nth entry lines up with the nth
    // written child.
    for (DocumentProperties2 frameProperties : properties.getChangeCounter()) {
      String size = formatSize(frameProperties);
      if (sizes.length() != 0) {
        sizes = StringHelper.concat(sizes, ",");
      }
      sizes = StringHelper.concat(sizes, size);
      if (frameProperties.hasPendingChanges()) {
        writeFrameset(frameProperties);
      } else {
        writeFrame(frameProperties);
      }
    }
    // Direction 0 writes rows and 1 writes cols; any other value writes neither, leaving the sizes
    // unused.
    switch (properties.getMarginLeft()) {
      case 0:
        frameset.getAttributeList().export(new TextAttribute("rows", sizes));
        break;
      case 1:
        frameset.getAttributeList().export(new TextAttribute("cols", sizes));
        break;
      default:
        break;
    }
    writer.closeNamedElement("frameset");
  }

  private void writeFrame(DocumentProperties2 properties) throws Exception {
    writer.openElement("frame", 1);
    if (StringUtil.hasText(properties.getTitle())) {
      writer.addProperty("title", properties.getTitle());
    }
    if (StringUtil.hasText(properties.getName())) {
      writer.addProperty("name", properties.getName());
    }
    // saveFrame may write a file or add a resource to the owner, and the name it returns is cut to
    // its last path segment for src.
    if (StringUtil.hasText(properties.getFileName())) {
      String url = frameFileSaver.saveFrame(properties);
      writer.addProperty("src", PathUtils.getFileName(url));
    }
    if (properties.getSectionStart() > 0) {
      writer.addIntProperty("marginwidth", properties.getSectionStart());
    }
    if (properties.getSectionEnd() > 0) {
      writer.addIntProperty("marginheight", properties.getSectionEnd());
    }
    // Both values must be set, as the reader does for frameborder=1.
    if (properties.getColumns() != 0 && properties.getLineCount() > 0) {
      writer.addIntProperty("frameborder", 1);
    }
    if (properties.isPrintable()) {
      writer.addProperty("noresize", "noresize");
    }
    // Value 0, which the reader uses for auto, and unknown values write no scrolling attribute.
    switch (properties.getMarginTop()) {
      case 1:
        writer.addProperty("scrolling", "yes");
        break;
      case 2:
        writer.addProperty("scrolling", "no");
        break;
      default:
        break;
    }
    writer.closeNamedElement("frame");
  }

  /**
   * Kind 0 writes the bare scale, 1 appends px and 2 appends %, for example kind 2 with scale 25
   * gives "25%"; kind 3 and any other value give "*".
   */
  private static String formatSize(DocumentProperties2 properties) {
    String result;
    switch (properties.getPageType()) {
      case 0:
        result = NumberUtil.format(properties.getPageScale());
        break;
      case 1:
        result = NumberUtil.format(properties.getPageScale()) + "px";
        break;
      case 2:
        result = NumberUtil.format(properties.getPageScale()) + "%";
        break;
      case 3:
        result = "*";
        break;
      default:
        result = "*";
        break;
    }
    return result;
  }

}
