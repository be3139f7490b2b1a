/*
 * Groups getter and setter pairs for several property objects plus an integer page count. The
 * footer has only a setter and the margins only a getter, while notes are held as an ExtensionList
 * of ElementProperties.
 */
package tika.words;

import tika.words.internal.ExtensionList;

/**
 * Provides access to a group of related property objects.
 */
interface DocumentSettings2
{
    ShapeTransform getPageSetup();
    
    void setPageSetup(ShapeTransform p0);
    
    int getPageCount();
    
    void setPageCount(int p0);
    
    Geometry getHeader();
    
    void setHeader(Geometry p0);
    
    void setFooter(Fill2 p0);
    
    StyleRefs getMargins();
    
    PropertyList getBorders();
    
    void setBorders(PropertyList p0);
    
    Scene3D getColumns();
    
    void setColumns(Scene3D p0);
    
    EffectFormat getShading();
    
    void setShading(EffectFormat p0);
    
    ExtensionList<ElementProperties> getNotes();
    
    void setNotes(ExtensionList<ElementProperties> p0);
}
