/*
 * A named style that keeps a list's settings as plain strings, which the final accessors store and
 * return without parsing or checking them.
 */
package com.drarorel.tika.asp.words;

class ListStyle extends OdfNamedStyle {
    final String getListId() { return listId; }
    final void setListId(String value) { listId = value; }

    final String getLevelName() { return levelName; }
    final void setLevelName(String value) { levelName = value; }

    final String getBulletName() { return bulletName; }
    final void setBulletName(String value) { bulletName = value; }

    final String getNumberFormat() { return numberFormat; }
    final void setNumberFormat(String value) { numberFormat = value; }

    final String getPrefix() { return prefix; }
    final void setPrefix(String value) { prefix = value; }

    final String getSuffix() { return suffix; }
    final void setSuffix(String value) { suffix = value; }

    /**
     * Every field is null until its setter runs, and the getters apply no default.
     */
    private String listId;
    private String levelName;
    private String bulletName;
    private String numberFormat;
    private String prefix;
    private String suffix;
}
