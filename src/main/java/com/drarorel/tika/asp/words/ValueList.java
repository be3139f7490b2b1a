/*
 * Holds an ordered list of CSS values and supports copying, slicing, value-based equality and
 * rendering to CSS text. Equality compares items pairwise by position with matches. The hash code
 * combines each item's own hashCode. toCssString joins the items with spaces.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

class ValueList implements Iterable<CssValue>
{
  private ArrayList<CssValue> items = new ArrayList<CssValue>();

  ValueList()
  {
  }

  ValueList( ValueList vl )
  {
    this();
    com.drarorel.tika.asp.words.internal.NodeUtils.addAll( this.items, vl.items );
  }

  ValueList( CssValue... values )
  {
    this();
    com.drarorel.tika.asp.words.internal.NodeUtils.addArray( this.items, values );
  }

  @Override
  public Iterator<CssValue> iterator()
  {
    return items.iterator();
  }

  @Override
  public int hashCode()
  {
    int r = 0;
    for( Object cv : items )
    {
      // Multiplies before XOR, so order counts: hashes 1 then 2 give 1, then 1*397^2 = 399. An
      // empty list hashes to 0.
      r = r * 397 ^ cv.hashCode();
    }
    return r;
  }

  @Override
  public boolean equals( Object o )
  {
    if( com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals( null, o ) )
    {
      return false;
    }
    if( com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals( this, o ) )
    {
      return true;
    }
    ValueList vl;
    if( (vl = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( o, ValueList.class )) == null )
    {
      return false;
    }
    return equalsList( vl );
  }

  final boolean equalsList( ValueList vl )
  {
    if( com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals( null, vl ) )
    {
      return false;
    }
    if( com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals( this, vl ) )
    {
      return true;
    }
    ValueList cp = this;
    // Lists of different lengths never match. Otherwise items are compared by position, so the
    // same values in another order are unequal.
    if( cp.items.size() != vl.items.size() )
    {
      return false;
    }
    for( int i = 0; i < items.size(); i++ )
    {
      if( !items.get( i ).matches( vl.get( i ) ) )
      {
        return false;
      }
    }
    return true;
  }

  final boolean equalsValues( CssValue... values )
  {
    return equalsList( new ValueList( values ) );
  }

  final int add( CssValue v )
  {
    com.drarorel.tika.asp.words.internal.NodeUtils.addItem( this.items, v );
    // Returns the index the new value took, which is the count before adding.
    return this.items.size() - 1;
  }

  final void removeAt( int index )
  {
    this.items.remove( index );
  }

  final boolean containsValue( CssValue value )
  {
    for( int i = 0; i < this.items.size(); i++ )
    {
      if( get( i ).matches( value ) )
      {
        return true;
      }
    }
    return false;
  }

  final ValueList subList( int start, int count )
  {
    ValueList ret = new ValueList();
    // A count of -1 means everything from start to the end: with 5 items and start 2, count
    // becomes 3 and indices 2 to 4 are copied.
    if( count == -1 )
    {
      count = this.items.size() - start;
    }

    for( int d = 0; d < count; d++ )
    {
      ret.add( get( start + d ) );
    }
    return ret;
  }

  final String toCssString()
  {
    StringBuilder sb = new StringBuilder();
    for( CssValue entry : this.items )
    {
      // Puts a space before every item except the first and any comma separator, so a comma
      // attaches to the value before it.
      if( sb.length() > 0 && !(entry instanceof CommaSeparator) )
      {
        com.drarorel.tika.asp.words.internal.NodeUtils.append( sb, " " );
      }
      entry.appendTo( sb );
    }
    return sb.toString();
  }


  final int getCount()
  {
    return this.items.size();
  }

  final CssValue get( int index )
  {
    return this.items.get( index );
  }


}
