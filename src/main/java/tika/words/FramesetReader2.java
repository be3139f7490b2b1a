/*
 * Reads an HTML frameset element tree into a tree of DocumentProperties2 objects and passes the
 * root to document.export. readFrameset takes its split direction from cols or rows and pairs each
 * size entry with the next frame or frameset child. It recurses into nested framesets and adds
 * each child's properties to the parent's getChangeCounter collection. readFrameAttributes copies
 * a frame's attributes and fetches its src bytes through the resolver, relative to the base URL.
 * setFrameType converts each size entry into a kind and an integer scale.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.StringHelper;
import tika.words.internal.Units;

final class FramesetReader2 {
  
  private Document document;
  private String baseUrl;
  private ResourceResolver urlResolver;
  
  FramesetReader2(Document document, String baseUrl, ResourceResolver urlResolver) {
    this.document = document;
    this.baseUrl = baseUrl;
    this.urlResolver = urlResolver;
  }
  
  /**
   * The root properties hold only the outer frameset's direction and children, and they are
   * exported once the whole tree has been read.
   */
  final void read(Element4 root) throws Exception {
    root.getName();
    DocumentProperties2 properties = 
      new DocumentProperties2();
    readFrameset(root, properties);
    document.export(properties);
  }

  private void readFrameset(Element4 frameset, DocumentProperties2 parentProperties) throws Exception {
    String[] sizes = new String[0];
    String cols;
    if (!StringHelper.areEqual(cols = frameset.getAttributes().getAttributeValue("cols", ""), "")) {
      // cols is checked first, so a frameset carrying both attributes is read as a column split
      // (1); rows gives 0, and FramesetWriter turns these values back into the matching attribute.
      parentProperties.setMarginLeft(1);
      sizes = StringHelper.split(cols, ',');
    } else {
      String rows;
      if (!StringHelper.areEqual(
        rows = frameset.getAttributes().getAttributeValue("rows", ""), "")) {
        parentProperties.setMarginLeft(0);
        sizes = StringHelper.split(rows, ',');
      }
    }
    // With neither attribute present, a single '*' entry still reads one child, so the first frame
    // fills the frameset.
    if (sizes.length == 0) {
      sizes = new String[] { "*" };
    }
    // index is kept across sizes, so each size consumes a distinct child, and children that are
    // not elements or have other tags are passed over.
    int index = 0;
    for (String size : sizes) {
      Element4 frameSource = null;
      // Take the next child element that is a frame or a nested frameset.
      for (; index < frameset.getChildren5().getCount() && frameSource == null; index++) {
        Element4 child;
        if ((child = Units.as(frameset.getChildren5().get(index), Element4.class)) != null
            && ("frame".equals(child.getName()) || "frameset".equals(child.getName()))) {
          frameSource = child;
        }
      }
      // When there are more sizes than matching children, the remaining sizes are dropped; for
      // example cols="*,*,*" with two frames yields two entries.
      if (frameSource == null) {
        return;
      }
      DocumentProperties2 frameProperties = 
        new DocumentProperties2();
      parentProperties.getChangeCounter().add(frameProperties);
      setFrameType(size, frameProperties);
      // The child search only accepts frame or frameset, so only the first two cases can occur.
      switch (tagNames.indexOf(frameSource.getName())) {
        case 0: // frame
          readFrameAttributes(frameSource, frameProperties);
          break;
        case 1: // frameset
          readFrameset(frameSource, frameProperties);
          break;
        default:
          break;
      }
    }
  }

  private void readFrameAttributes(Element4 frame, DocumentProperties2 properties) throws Exception {
    properties.setTitle(frame.getAttributes().getAttributeValue("title", ""));
    properties.setName(frame.getAttributes().getAttributeValue("name", ""));
    properties.setSectionStart(frame.getAttributes().getIntAttribute("marginwidth", 0));
    properties.setSectionEnd(frame.getAttributes().getIntAttribute("marginheight", 0));
    // Only frameborder exactly 1 is recorded, as a column count of 1 plus a line count of 4.5 cm
    // in units; FramesetWriter needs both in order to write the border back.
    if (frame.getAttributes().getIntAttribute("frameborder", 0) == 1) {
      properties.setColumns(1);
      properties.setLineCount(Units.cmToUnits(4.5));
    }
    // Set only when the attribute's value is the word noresize, as in noresize="noresize".
    properties.setPrintable("noresize".equals(frame.getAttributes().getAttributeValue("noresize", "")));
    // This reuses the tag keyword table, where indices 2 to 4 are yes, no and auto; any other
    // value leaves the scrolling field unset.
    switch (tagNames.indexOf(frame.getAttributes().getAttributeValue("scrolling", ""))) {
      case 2: // yes
        properties.setMarginTop(1);
        break;
      case 3: // no
        properties.setMarginTop(2);
        break;
      case 4: // auto
        properties.setMarginTop(0);
        break;
      default:
        break;
    }
    String url;
    if (!StringHelper.areEqual(
      url = frame.getAttributes().getAttributeValue("src", ""), "")) {
      properties.setFileName(url);
      // The bytes are loaded at read time, so an exception from the resolver ends the whole read.
      properties.setData(urlResolver.loadBytes(baseUrl, url));
    }
  }

  /**
   * A plain number (value type 3) or a length (type 4) gives kind 1, with the value cut to an int.
   * A percentage (type 5) gives kind 2; for example "25%" gives kind 2 with scale 25.
   */
  private static void setFrameType(String number, DocumentProperties2 properties) {
    CssValue val;
    if ((val = CssValueParser.parseSingle(StringHelper.trim(number))) != null) {
      switch (val.getValueType()) {
        case 3:
          properties.setPageType(1);
          properties.setPageScale(
            (int) ((NumberValue) val).getValue());
          return;
        case 4:
          properties.setPageType(1);
          properties.setPageScale(
            (int) ((LengthValue2) val).getValue());
          return;
        case 5:
          properties.setPageType(2);
          properties.setPageScale(
            (int) ((PercentValue) val).getValue());
          return;
        default:
          break;
      }
    }
    // Reached for text that does not parse and for any other value type; kind 3 sets no scale.
    properties.setPageType(3);
  }

  /**
   * The order of the words fixes the indices that both switches rely on.
   */
  private static final KeywordTable tagNames = new KeywordTable(
    "frame","frameset","yes","no","auto");

}
