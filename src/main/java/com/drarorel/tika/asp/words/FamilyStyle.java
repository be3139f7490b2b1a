/*
 * Holds the settings shared by every style family that StyleImporter reads: family, master page,
 * parent style and data style names, each kept as a string behind final accessors.
 */
package com.drarorel.tika.asp.words;

class FamilyStyle extends OdfNamedStyle {
    final String getFamily() { return family; }
    final void setFamily(String value) { family = value; }

    final String getMasterPageName() { return masterPageName; }
    final void setMasterPageName(String value) { masterPageName = value; }

    final String getParentStyleName() { return parentStyleName; }
    final void setParentStyleName(String value) { parentStyleName = value; }

    final String getDataStyleName() { return dataStyleName; }
    final void setDataStyleName(String value) { dataStyleName = value; }

    private String family;
    /**
     * StyleImporter stores this value, the parent name and the data style name after
     * FieldUtils.decodeEscapedChars. It stores the family as read.
     */
    private String masterPageName;
    private String parentStyleName;
    private String dataStyleName;
}
