/*
 * One box edge: its spacing, a kind code and a fixed flag. In sumSides, kind 1 keeps collapsing,
 * kind 2 stops the walk with fixed deciding what is kept, and any other kind closes a run.
 */
package com.drarorel.tika.asp.words;

final class SideSpec
{
    SideSpec( Defaults length, int kind, boolean fixed )
    {
        this.length = length;
        this.kind = kind;
        this.fixed = fixed;
    }
    
    final Defaults getLength()
    {
        return length;
    }
    
    final int getKind()
    {
        return kind;
    }
    
    final boolean isFixed()
    {
        return fixed;
    }
    

    private Defaults length;
    private int kind;
    private boolean fixed;
}
