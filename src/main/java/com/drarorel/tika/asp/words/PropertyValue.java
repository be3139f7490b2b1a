/*
 * A declaration bound to one Property. Each apply method passes the declaration's current value to
 * the matching Property method for a table, row, cell format, document, shape, shape fill or page
 * setup. The name comes from the property, and a separate default value is kept alongside the
 * value.
 */
package com.drarorel.tika.asp.words;

class PropertyValue extends CssDeclaration
{
    //region Fields

    private Property property;

    /**
     * ComputedStyleResolver stores the declared, unresolved value here.
     */
    private CssPropertyValue defaultValue;

    //endregion


    //region Construction

    PropertyValue(Property property, CssPropertyValue value, boolean important, CssPropertyValue defaultValue)
    {
        super(value, important);
        this.property = property;
        this.defaultValue = defaultValue;
    }

    //endregion


    //region API

    final void applyToTable(Table value) throws Exception {
        // getValue() is the value held by the base declaration, not defaultValue, so the stored
        // default never reaches the targets through these methods.
        property.applyToTable(getValue(), value);
    }
    final void applyToRow(Row value) throws Exception {
        property.applyToRow(getValue(), value);
    }
    final void applyToCell(CellFormat value) throws Exception {
        property.applyToCellFormat(getValue(), value);
    }
    /**
     * Unlike the table, row, cell and shape paths, the document and page setup paths declare no
     * checked exception.
     */
    final void applyToDocument(Document value) {
        property.applyToDocument(getValue(), value);
    }
    final void applyToShape(Shape value) throws Exception {
        property.applyToShape(getValue(), value);
    }
    final void applyToShapeFill(Shape value) throws Exception {
        property.applyToShapeLate(getValue(), value);
    }
    final void applyToPageSetup(PageSetup value) { property.applyToPageSetup(getValue(), value); }
    final CssPropertyValue getDefaultValue() { return defaultValue; }

    //endregion


    //region CssDeclaration Overrides

    @Override
    final String getName() { return property.getName(); }

    //endregion
}
