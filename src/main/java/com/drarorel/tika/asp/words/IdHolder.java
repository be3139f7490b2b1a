/*
 * Gets and sets an internal int id and the internal id of a parent.
 */
package com.drarorel.tika.asp.words;

interface IdHolder
{
    int getIdInternal();

    void setIdInternal(int idInternal);

    int getParentIdInternal();

    void setParentIdInternal(int value);
}
