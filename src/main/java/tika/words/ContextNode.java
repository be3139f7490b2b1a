/*
 * Declares color transformation, a child link, a level and named property setting.
 */
package tika.words;

interface ContextNode {
    tika.words.internal.ColorValue apply(tika.words.internal.ColorValue color);
    ContextNode getChild();
    int getLevel();
    void setProperty(String name, DocxPartWriter value);
}
