/*
 * Converts shorthand terms into declarations for each side and back again. resolveValue handles a
 * lone inherit or unset term itself and passes any other term list to resolveSides. mergeInto
 * replaces the side properties in a map with one shorthand property built by buildValue. Both
 * directions rely on the ordered side handles from getSides.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 *Base class of shorthand properties that expand into the properties of a
 *number of sides, and that can merge those properties back into one shorthand
 *property.
 */
abstract class ShorthandProperty extends AbstractStyle {
    /**
     *Creates a ShorthandProperty with a given name.
     *@param name The name of the Property to create
     */
    protected ShorthandProperty(String name, boolean allowStar) {
        super(name, allowStar);
    }
    
    @Override
    final CssDeclarations resolveValue(RenderContext3 terms, boolean allowStar) {
        if(terms.getCount() == 0) {
            return null;
        }
        CssDeclarations sheet = null;
        // A single inherit term expands to each side's getFirst declarations, with later sides
        // replacing earlier ones of the same name.
        if(terms.getCount() == 1 && terms.get(0).matchesSingle(ItemSink.INHERIT)) {
            CopyOnWritePropertyMap pm = new CopyOnWritePropertyMap();
            for(SymbolHandle side : getSides()) {
                pm.replaceAll(side.getFirst(allowStar));
            }
            sheet = pm.toImmutable();
        } else if(terms.getCount() == 1 && terms.get(0).matchesSingle(ItemSink.UNSET)) {
            CopyOnWritePropertyMap pm = new CopyOnWritePropertyMap();
            for(SymbolHandle side : getSides()) {
                CssDeclarations src = side.getLast(allowStar);
                if(src != null) {
                    pm.replaceAll(src);
                }
            }
            sheet = pm.toImmutable();
        } else {
            sheet = resolveSides(terms, allowStar);
        }
        // An empty result counts as failure, so callers get null rather than an empty declaration
        // set.
        if(sheet == null || sheet.getCount() == 0) {
            return null;
        }
        return sheet;
    }
    
    protected abstract SymbolHandle[] getSides();
    
    protected abstract CssDeclarations resolveSides(RenderContext3 terms, boolean allowStar);

    final boolean isSatisfiedBy(CssDeclarations sheet) {
        boolean gotSome = false;
        // Returns true when at least one side is declared and no missing side is read-only; a
        // missing read-only side fails at once.
        for(SymbolHandle side : getSides()) {
            if(sheet.getDeclaration(side.getName3()) != null) {
                gotSome = true;
            } else if(side.isReadOnly()) {
                //cannot map to anything
                return false;
            }
        }
        return gotSome;
    }

    protected abstract PropertyValue buildValue(CssDeclarations sheet);
    
    void mergeInto(CopyOnWritePropertyMap props) {
        SymbolHandle[] sides = getSides();
        ArrayList<Segment2D> props2 = new ArrayList<Segment2D>(sides.length);
        int specialCount = 0;
        int importantCount = 0;
        for(int i=0; i<sides.length; i++) {
            sides[i].getName3();
            Segment2D cur = props.getProperty(sides[i].getName3());
            // If any side lacks a property, the map is left unchanged.
            if(cur == null) {
                return;
            }
            CollectionUtil.add(props2, cur);
            if(cur.isImportant()) {
                importantCount++;
            }
            if(cur.getValue().isAllSpecial()) {
                specialCount++;
            }
        }
        // With one side or none there is nothing to merge.
        if(props2.size() <= 1) {
            return;
        }
        //merge only when all sides agree on importance and special values
        if(importantCount != 0 && importantCount != props2.size()) {
            return;
        }
        // Special values follow the same rule: for four sides, specialCount must be 0 or 4.
        if(specialCount != 0 && specialCount != props2.size()) {
            return;
        }
        // The side properties are removed before the shorthand is added, so the map never holds
        // both.
        for(Segment2D cur : props2) {
            props.remove(cur.getName());
        }
        PropertyValue value = buildValue(new CssDeclarations(props2));
        // The shorthand is important only when every side is, which the checks above guarantee.
        props.replace(new Property(getName(), value, importantCount != 0));
    }
}
