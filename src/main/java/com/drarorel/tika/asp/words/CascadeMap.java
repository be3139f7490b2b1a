/*
 * Resolves competing declarations per property name. addDeclarations keeps the winning declaration
 * for each name, along with its origin, version and the set's flags. A newcomer wins when its
 * origin weight is higher. On equal weight it wins when its version does not compare lower.
 * writeTo copies the winners into a builder, and clear empties the map for reuse.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.HashMap;

final class CascadeMap
{
    private HashMap<String, FieldRange> entries = new HashMap<String, FieldRange>();


    final void addDeclarations( PropertySet pset, int origin, Version spec )
    {
        for ( CssDeclaration p : pset ) {
            FieldRange m;
            boolean accept;
            
            if ( ( m = NodeUtils.get( entries, p.getName() ) ) == null ) {
                m = new FieldRange();
                NodeUtils.put( entries, p.getName(), m );
                accept = true;
            }
            else {
                int ptest = getOriginWeight( m.offset, m.spec.isImportant() );
                int qtest = getOriginWeight( origin, p.isImportant() );

                if ( qtest > ptest )
                    accept = true;
                else if ( qtest == ptest )
                    accept = spec.compare( (AbstractVersion) m.bounds ) >= 0;
                else // qtest < ptest
                    accept = false;
            }
            if ( accept ) {
                m.spec = p;
                m.offset = origin;
                m.bounds = spec;
                m.length = pset.getFlags( p.getName() );
            }
        }
    }

    final void clear()
    {
        entries.clear();
    }

    final void writeTo( PropertyMapBuilder target )
    {
        String pname;

        for ( FieldRange m : entries.values() ) {
            target.replace( m.spec );
            pname = m.spec.getName();
            target.setFlags( pname, m.length );
            if ( m.offset == 2 )
                target.setFlagged( pname );
        }
    }

    /**
     * Every important declaration outranks every normal one. Example: origin 2 normal (10) loses
     * to origin 0 normal (30), but origin 2 important (60) beats origin 0 important (40). Unknown
     * origins weigh 0.
     */
    private static int getOriginWeight( int origin, boolean important )
    {
        int w;
        
        switch ( origin ) {
        default:
            w = 0;
            break;
        case 0:
            w = important ? 40 : 30;
            break;
        case 1:
            w = important ? 50 : 20;
            break;
        case 2:
            w = important ? 60 : 10;
            break;            
        }
        return w;
    }
}
