package com.drarorel.tika.asp.words;

/**
 * The declaration a CascadeMap keeps for one property name, with what it needs to weigh a later
 * declaration of the same name against it.
 */
final class FieldRange
{
    /**
     * The declared property.
     */
    CssDeclaration spec;

    /**
     * The origin of the declaration; 2 marks it flagged when written out.
     */
    int offset;

    /**
     * The version of the declaration, which settles ties of origin weight.
     */
    Version bounds;

    /**
     * The flags the declaring property set holds for the name.
     */
    int length;
}
