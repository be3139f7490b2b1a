/*
 * Holds, for one layout, the maps that intern property sets, plus objects shared by every run of
 * that layout. A property class looks up a content-equal instance in the map for its kind. When it
 * finds none, it stores itself as both key and value, so later equal sets resolve to that first
 * instance. Keys are hashed by content, so a set must not change after it is stored.
 * printerMetrics starts null and is created by the first run format that asks for it.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;
import java.util.Map;

/**
 * Layout-wide store shared by the property sets of one document layout (the owner of every
 * PropertiesBase). Property sets hash and compare by content, so each pool maps a set to the one
 * instance kept for all equal sets: the layout holds a single copy of each and can compare them by
 * reference. The fields are read and written directly by the property classes.
 */
final class LayoutPropertyPools
{
    LayoutPropertyPools()
    {
    }

    // Interned property sets, one pool per kind.
    final Map<LayoutRunFormat, LayoutRunFormat> canonicalCache = new HashMap<LayoutRunFormat, LayoutRunFormat>();
    final Map<LayoutParagraphFormat, LayoutParagraphFormat> paragraphFormatPool = new HashMap<LayoutParagraphFormat, LayoutParagraphFormat>();
    final Map<LayoutSectionFormat, LayoutSectionFormat> internCache = new HashMap<LayoutSectionFormat, LayoutSectionFormat>();
    final Map<LayoutTableFormat, LayoutTableFormat> rowFormatPool = new HashMap<LayoutTableFormat, LayoutTableFormat>();
    /**
     * Filled by LayoutRowFormat.normalize. Each key maps to itself, and nothing in these classes
     * removes entries.
     */
    final Map<LayoutRowFormat, LayoutRowFormat> rowFormatCache = new HashMap<LayoutRowFormat, LayoutRowFormat>();
    final Map<LayoutCellFormat, LayoutCellFormat> cellFormatPool = new HashMap<LayoutCellFormat, LayoutCellFormat>();
    final Map<FloatingShapeProperties, FloatingShapeProperties> frameCache = new HashMap<FloatingShapeProperties, FloatingShapeProperties>();
    final Map<BorderStyle, BorderStyle> borderStyleCache = new HashMap<BorderStyle, BorderStyle>();
    final Map<Borders, Borders> bordersPool = new HashMap<Borders, Borders>();
    final Map<TextureState, TextureState> cache = new HashMap<TextureState, TextureState>();
    final Map<ListIds, ListIds> listIdsPool = new HashMap<ListIds, ListIds>();
    final Map<ParagraphListLevel, ParagraphListLevel> listLevelCache = new HashMap<ParagraphListLevel, ParagraphListLevel>();
    final Map<StyleKeyBundle, StyleKeyBundle> propertyCache = new HashMap<StyleKeyBundle, StyleKeyBundle>();

    /**
     * Text effect renderers keyed by the run properties they were made for, so runs with equal
     * properties share one renderer.
     */
    final Map<RunKey, TextEffectRenderer> metricsCache = new HashMap<RunKey, TextEffectRenderer>();

    /**
     * Created on first use by the run properties that need printer metrics.
     */
    PrinterMetrics printerMetrics;
}
