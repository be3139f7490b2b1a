/*
 * Holds the properties of one element, keyed by a uri string, with raw XML text and optional
 * nested format and image objects. Instances are fetched from or registered in a cache by
 * getOrCreate, or built from image bytes by createFromBytes. copy duplicates the nested objects,
 * and formatText renders the stored XML again for a requested mode.
 */
package tika.words;

final class ElementProperties implements Cloneable {
  private String uri;
  private String text;
  private Fill2 fill;
  private boolean hidden;
  private LineFormat outline;
  private DrawingProps shadow;
  private ChartSpec glow;
  private DataLabelOptions scene;
  private SeriesData textBody;
  private String altText;
  private PictureData image;
  ElementProperties(String s, String s1) {
    uri = s;
    text = s1;
  }

  final ElementProperties copy() {
    ElementProperties diagramPart;
    diagramPart = (ElementProperties) memberwiseClone();
    // The clone shares references, so each non-null nested object is replaced by its own copy;
    // strings, hidden, bounds and rawBytes are kept as they are, so the copy shares the same
    // rawBytes map.
    if (shadow != null)
      diagramPart.shadow = shadow.copy();
    if (fill != null)
      diagramPart.fill = fill.duplicate();
    if (outline != null)
      diagramPart.outline = outline.copy();
    if (glow != null)
      diagramPart.glow = glow.copy();
    if (scene != null)
      diagramPart.scene = scene.copy();
    if (textBody != null)
      diagramPart.textBody = textBody.copy();
    if (image != null)
      diagramPart.image = image.copy();
    return diagramPart;
  }

  static ElementProperties getOrCreate(tika.words.internal.ExtensionList<ElementProperties> cache, String s) {
    ElementProperties diagramPart;
    diagramPart = cache.get(s);
    // On a miss, a new instance with this uri and null text is created and stored under the same
    // key, so later lookups with s find it.
    if (diagramPart == null) {
      diagramPart = new ElementProperties(s, null);
      cache.set(s, diagramPart);
    }
    return diagramPart;
  }

  static ElementProperties createFromBytes(byte bytes[], DocumentBase document) {
    ElementProperties diagramPart;
    PictureData imageInfo;
    imageInfo = new PictureData();
    imageInfo.setDocument(document);
    imageInfo.setImageData(bytes);
    // The part is registered under a fixed identifier and holds only the image, which is attached
    // to the given document.
    diagramPart = new ElementProperties("{96DAC541-7B7A-43D3-8B79-37D633B846F1}", null);
    diagramPart.image = imageInfo;
    return diagramPart;
  }

  final String formatText(int i) {
    tika.words.internal.XmlReader z;
    boolean flag;
    boolean flag1;
    z = new tika.words.internal.XmlReader(text, null);
    // With mode 2 the text is returned untouched only when its namespace matches the strict
    // mapping but not the transitional one; with any other mode, only in the reverse case. Every
    // other case renders the parsed XML again through a ModeStringMapper for the mode.
    flag = i == 2;
    flag1 = !tika.words.internal.MessageFormatter.matches(z.getNamespaceURI(), OoxmlNamespaces.toTransitional(z.getNamespaceURI()));
    if (flag1 != !tika.words.internal.MessageFormatter.matches(z.getNamespaceURI(), OoxmlNamespaces.toStrict(z.getNamespaceURI())) && flag1 == flag)
      return text;
    else
      return z.render(new ModeStringMapper(flag), null);
  }

  final String getText() {
    return text;
  }

  final void setText(String s) {
    text = s;
  }

  final String getUri() {
    return uri;
  }

  final Fill2 getFill() {
    return fill;
  }

  final void setFill(Fill2 fill2) {
    fill = fill2;
  }

  final LineFormat getOutline() {
    return outline;
  }

  final void setOutline(LineFormat hyperlinkPart) {
    outline = hyperlinkPart;
  }

  final DrawingProps getShadow() {
    return shadow;
  }

  final void setShadow(DrawingProps shapeProperties) {
    shadow = shapeProperties;
  }

  final boolean isHidden() {
    return hidden;
  }

  final void setHidden(boolean flag) {
    hidden = flag;
  }

  final ChartSpec getGlow() {
    return glow;
  }

  final void setGlow(ChartSpec spec) {
    glow = spec;
  }

  final DataLabelOptions getScene() {
    return scene;
  }

  final void setScene(DataLabelOptions chartTextFormat) {
    scene = chartTextFormat;
  }

  final SeriesData getTextBody() {
    // Created on first access, so this never returns null, but calling it adds a text body that
    // copy will then duplicate.
    if (textBody == null)
      textBody = new SeriesData();
    return textBody;
  }

  final tika.words.internal.BinaryAttrValue getBounds() {
    return bounds;
  }

  final void setBounds(tika.words.internal.BinaryAttrValue hyperlink) {
    bounds = hyperlink;
  }

  final String getAltText() {
    return altText;
  }

  final void setAltText(String s) {
    altText = s;
  }

  final PictureData getImage() {
    return image;
  }

  final void setImage(PictureData imageInfo) {
    image = imageInfo;
  }

  final tika.words.internal.AttrMap<byte[]> getRawBytes() {
    return rawBytes;
  }

  private tika.words.internal.BinaryAttrValue bounds;
  private tika.words.internal.AttrMap<byte[]> rawBytes;

  private Object memberwiseClone() {
    try {
      return clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  {
    // This initializer runs for every constructor, so each new instance starts with the default
    // bounds and its own empty byte map.
    bounds = tika.words.internal.BinaryAttrValue.DEFAULT;
    rawBytes = new tika.words.internal.AttrMap<byte[]>();
  }
}
