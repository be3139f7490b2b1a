package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;

/**
 * An object whose borders are stored as attributes by key: a font, a paragraph, a row, a cell, a
 * page setup or a conditional style. Borders read and write through it and inherit from it.
 */
interface BorderAttributeHost {
    /**
     * The border attribute set on the object itself, or null.
     */
    Object getDirectBorderAttr(int key);

    /**
     * The border attribute the object inherits from its styles and defaults.
     */
    Object fetchInheritedBorderAttr(int key);

    void setBorderAttr(int key, Object value) throws Exception;

    /**
     * Maps each border type the object has to the key of that border.
     */
    ChangeMap<Integer, Integer> getPossibleBorderKeys();
}
