/*
 * Gives access to the PropertySet that an object carries.
 */
package com.drarorel.tika.asp.words;

interface FormatHolder {
    PropertySet getPropertySet();
}
