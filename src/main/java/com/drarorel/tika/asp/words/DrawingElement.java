/*
 * Holds one drawing extension element, keyed by its URI, together with its stored raw XML and
 * optional parsed parts: shape properties, fill, line format, lock size, picture, effects and a
 * data-model blip, plus a map of embedded bytes. DrawingElementReader fills these parts, and
 * getOrCreate finds or inserts elements in a shared map. copy() makes a shallow clone and then
 * replaces each non-null part with its own copy. serialize returns the raw XML in strict or
 * transitional namespace form.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

final class DrawingElement implements Cloneable
{
    DrawingElement(String uri, String rawXml) {
        this.uri = uri;
        this.rawXml = rawXml;
    }
    final DrawingElement copy()
    {
        // Object.clone is shallow, so the copy shares the embedded map and the mapping with the
        // original; only the parts copied below get their own instances.
        DrawingElement result = (DrawingElement)memberwiseClone();
        if (shape != null) result.shape = shape.copy();
        if (fill != null) { FormatSource fillCopy = fill.copy(); DrawingElement clone = result; result.fill = fillCopy; }
        if (dataTable != null) result.dataTable = dataTable.copy();
        if (locks != null) result.locks = locks.copy();
        // The picture part is copied with copyDeep rather than copy.
        if (picture != null) result.picture = picture.copyDeep();
        if (effects != null) result.effects = effects.copy();
        if (dataModel != null) result.dataModel = dataModel.copy();
        return result;
    }

    /**
     * Returns the element already stored under s. Otherwise it creates one with no raw XML, stores
     * it under s and returns it, so later calls with the same key get the same instance.
     */
    final static DrawingElement getOrCreate(EndMarkerMap<DrawingElement> map, String s)
    {
        DrawingElement element;
        if ((element = map.get(s)) == null) { element = new DrawingElement(s, null); map.put(s, element); }
        return element;
    }

    /**
     * Wraps the bytes in a BlipData bound to the given document. It stores that blip under the
     * extension key that DrawingElementReader routes to setDataModel.
     */
    final static DrawingElement fromDataModel(byte[] data, DocumentBase base)
    {
        BlipData imageData;
        (imageData = new BlipData()).setDocument(base);
        imageData.setImageData(data);
        DrawingElement element = new DrawingElement("{96DAC541-7B7A-43D3-8B79-37D633B846F1}", null);
        DrawingElement first = element; BlipData dataModelRef = imageData; DrawingElement second = element; element.dataModel = dataModelRef;
        return first;
    }

    /**
     * An argument of 2 requests strict output. The stored text is returned unchanged only when its
     * namespace checks agree with the requested mode; otherwise it is re-written with its
     * namespaces mapped to the requested form.
     */
    final String serialize(int i)
    {
        InternalXmlReader xmlReader = new InternalXmlReader(rawXml, null);
        boolean strict = i == 2;
        // The flag is true when mapping the namespace to strict changes it. A transitional
        // namespace therefore sets it to true and a strict one leaves it false.
        boolean matchesStrict = !MessageFormatter.areEqual(xmlReader.getNamespaceURI(), OoxmlNamespaces.toStrict(xmlReader.getNamespaceURI()));
        // The text is kept as-is when exactly one of the two mappings changes the namespace and
        // the flag differs from the request. For example, a transitional namespace gives true and
        // false, and a transitional request (strict false) then returns rawXml untouched.
        if (matchesStrict != !MessageFormatter.areEqual(xmlReader.getNamespaceURI(), OoxmlNamespaces.toTransitional(xmlReader.getNamespaceURI())) && matchesStrict != strict) return rawXml;
        // Writes the full outer XML again, passing each namespace through a remapper set to the
        // requested mode.
        return xmlReader.readOuterXml(new NamespaceRemapper(strict)::remap);
    }

    final String getRawXml() { return rawXml; }

    final void setRawXml(String value) { rawXml = value; }

    final String getUri() { return uri; }

    final FormatSource getFill() { return fill; }

    final void setFill(FormatSource value) { fill = value; }

    final LineFormat getDataTable() { return dataTable; }

    final void setDataTable(LineFormat value) { dataTable = value; }

    final NonVisualDrawingProps getShape() { return shape; }

    final void setShape(NonVisualDrawingProps value) { shape = value; }

    final boolean isHidden() { return hidden; }

    final void setHidden(boolean value) { hidden = value; }

    final PageSize getLocks() { return locks; }

    final void setLocks(PageSize value) { locks = value; }

    final DataLabelProperties getPicture() { return picture; }

    final void setPicture(DataLabelProperties value) { picture = value; }

    /**
     * Creates the effects object on first use, so this getter never returns null, unlike the other
     * part getters. readImageRef depends on this.
     */
    final SeriesValues getEffects() { if (effects == null) effects = new SeriesValues(); return effects; }

    final ClassId getMapping() { return mapping; }

    final void setMapping(ClassId value) {mapping = value; }

    final String getRelId() { return relId; }

    final void setRelId(String value) { relId = value; }

    final BlipData getDataModel() { return dataModel; }

    final void setDataModel(BlipData value) { dataModel = value; }

    final OrderedMap<byte[]> getEmbedded() { return embedded; }

    private String rawXml;
    private String uri;
    private FormatSource fill;
    private LineFormat dataTable;
    private boolean hidden;
    private PageSize locks;
    private DataLabelProperties picture;
    private SeriesValues effects;
    /**
     * Defaults to ClassId.EMPTY instead of null.
     */
    private ClassId mapping = ClassId.EMPTY;
    private String relId;
    private BlipData dataModel;
    /**
     * Created eagerly and has no setter; callers fill it through getEmbedded.
     */
    private OrderedMap<byte[]> embedded = new OrderedMap<byte[]>();
    private NonVisualDrawingProps shape;

    /**
     * Object.clone throws CloneNotSupportedException only when Cloneable is not implemented; here
     * it is rethrown unchecked.
     */
    private Object memberwiseClone()
    {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
