/*
 * Tracks nested boxes while a document is walked and works out the collapsed spacing on each side
 * of the innermost box. enterElement builds a BorderSpec from the element's name, type and
 * properties and pushes it; exitElement pops it, so the two calls must stay paired. A floated
 * table also pushes a BoxContext, which exitElement pops when that table's box leaves. The
 * parent's row and column spans become the kinds of a new box's top and bottom edges, and sumSides
 * walks the stack combining edge lengths by kind. Results are cached and recomputed only after the
 * stacks change, and the vertical spacing of dirty boxes is carried forward as pending spacing
 * into the next block's top margin.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class TableLayoutBuilder
{
    /**
     * Seeds both stacks with a root box and a full-width context on it, so currentBox and
     * currentContext have an entry to peek at before any element is entered.
     */
    TableLayoutBuilder( int compatMode,
            boolean resolvesPercent, boolean fixedFontSize )
    {
        this.compatMode = compatMode;
        this.resolvesPercent = resolvesPercent;
        this.fixedFontSize = fixedFontSize;

        BorderSpec tf = new BorderSpec();

        boxStack.push( tf );
        contextStack.push( new BoxContext( tf, true ) );
    }

    final void enterElement( StyledElement element, PropertySet pset, int type )
    {
        // These steps change the parent, not the new box. The parent's spans are read below as the
        // kinds of the child's top and bottom edges. They decide whether the child's vertical
        // margin collapses onward (1), stops the walk (2) or closes a run (other values).
        if ( currentBox().isLocked() )
            currentBox().setRowSpan( 2 );
        if ( "body".equals( element.getLanguage() ) )
            currentBox().setRowSpan( 1 );
        if ( element.isFirstChild() && !currentBox().isHidden() )
            currentBox().setColSpan( currentBox().isEnabled() ? 1 : 0 );

        BorderSpec tf;
        final String name = element.getLanguage();

        // Order matters: td and th get a row box even when the type is 13, and table and caption
        // are caught before the block-level test.
        if ( "td".equals( name ) || "th".equals( name ) )
            tf = buildRowBox( element );
        else if ( type == 13 )
            tf = buildCellBox( element, pset );
        else if ( "table".equals( name ) )
            tf = buildTableBox( element, pset );
        else if ( "caption".equals( name ) )
            tf = buildCaptionBox( element, pset );
        else if ( isBlockLevel( type ) )
            tf = buildBlockBox( element, pset );
        else // non-block
            tf = buildEmptyBox( element );

        // Pending spacing is consumed once: buildBlockBox may already have folded it into the top
        // margin, and it is cleared whichever builder ran.
        currentContext().setPending( null );

        // Only a type 1 box without content is dirty; exitElement folds the vertical spacing of
        // such a box into the pending spacing.
        tf.setDirty( !element.hasContent()
                && type == 1 );

        final boolean floating = isFloatingTable( name, type, pset );

        // Once the parent has content, later siblings get top edges of kind 2 unless enterElement
        // resets the span. A floated table does not count as content here.
        if ( element.hasContent() && !floating )
            currentBox().setRowSpan( 2 );

        if ( element.isFirstChild() )
            currentBox().setColSpan( 1 );
        
        // a floating table opens a new spacing context

        if ( floating ) {
            // The context is pushed before its box. exitElement pops it only when the identical
            // box is the one leaving.
            BoxContext cx = new BoxContext(
                    tf,
                    isFullWidth( pset ) );

            contextStack.push( cx );
        }

        // computeBottom also checks this span: a read-only box with column span 2 gets EMPTY
        // bottom spacing.
        if ( element.isLastChild() )
            tf.setColSpan( 2 );
        
        boxStack.push( tf );
        dirty = true;
    }

    final void exitElement()
    {
        boxStack.size();

        // If the leaving box opened the current context, that context is popped and the outer one
        // records state 2 (full width) or 1. Otherwise the state resets to 0. computeTop reads
        // this state on the next refresh.
        if ( currentContext().getBox() == currentBox() ) {
            boolean full = currentContext().isFullWidth();
            
            contextStack.pop();
            contextStack.size();
            currentContext().setState( full
                    ? 2
                    : 1 );
        }
        else currentContext().setState( 0 );

        // The offset takes the baseline left by the last computeBottom, before the refresh below
        // writes a new one. In state 1, computeTop subtracts it: with an offset of 12, a top of 20
        // becomes 8 and a top of 10 becomes 0.
        currentContext().setOffset( currentContext().getBaseline() );
        
        // merge the vertical spacing of a dirty box into the
        // pending spacing of the current context

        if ( currentBox().isDirty() ) {
            // This runs while the leaving box is still on top, so the spacing measured is that
            // box's own.
            refresh();

            // The top and bottom of the box collapse to the larger value, then merge with any
            // pending spacing the same way. Example: top 10 and bottom 16 give 16, and an existing
            // pending 20 stays 20.
            Defaults spacing = new Defaults(
                    Math.max(
                            topSpace.getValue(),
                            bottomSpace.getValue() ),
                    topSpace.isDefined()
                    || bottomSpace.isDefined() );
            
            if ( currentContext().getPending() == null )
                 currentContext().setPending( spacing );
            else currentContext().setPending( new Defaults(
                    Math.max(
                            currentContext().getPending().getValue(),
                            spacing.getValue() ),
                            currentContext().getPending().isDefined()
                            || spacing.isDefined() ) );
        }
        boxStack.pop();
        dirty = true;
    }

    /**
     * Skip 1 leaves the first entry of the walk out. The method only asks whether any remaining
     * left edge is declared, and it neither reads nor updates the cached sides.
     */
    final boolean hasLeftSpacing()
    {
        return sumSides( 1, 0, true ).isDefined();
    }

    final boolean hasRightSpacing()
    {
        return sumSides( 1, 1, true ).isDefined();
    }

    /**
     * Each getter refreshes first, so the first call after a stack change recomputes all four
     * sides and later calls reuse them.
     */
    final Defaults getLeft()
    {
        refresh();
        return leftSpace;
    }

    final Defaults getRight()
    {
        refresh();
        return rightSpace;
    }

    final Defaults getTop()
    {
        refresh();
        return topSpace;
    }

    final Defaults getBottom()
    {
        refresh();
        return bottomSpace;
    }

    /**
     * Returns a new object holding the resolved spacing of the current box
     * on all four sides.
     */
    final MarginSpacing toBoxValues()
    {
        // Only the first getter call here can trigger a recompute; MarginSpacing takes its values
        // in top, right, bottom, left order.
        MarginSpacing mo = new MarginSpacing(
                getTop().getValue(),
                getRight().getValue(),
                getBottom().getValue(),
                getLeft().getValue() );

        mo.setHasTop( getTop().isDefined() );
        mo.setHasRight( getRight().isDefined() );
        mo.setHasBottom( getBottom().isDefined() );
        mo.setHasLeft( getLeft().isDefined() );

        return mo;
    }

    private static boolean isBlockLevel( int type )
    {
        boolean block;
        
        switch ( type ) {
        case 0:
        case 8:
        case 11:
        case 12:
        case 13:
        case 14:
            block = false;
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 10:
        case 15:
            block = true;
            break;
        // Any code not listed, such as 16 or a negative value, counts as non-block, so
        // enterElement gives it an empty box.
        default:
            block = false;
        }
        return block;
    }

    /**
     * computeBottom runs last and stores the bottom value as the context baseline, which
     * exitElement later copies into the offset.
     */
    private void refresh()
    {
        if ( dirty ) {
            computeLeft();
            computeRight();
            computeTop();
            computeBottom();

            dirty = false;
        }
    }

    /**
     * Recomputes the left spacing of the current box-frame.
     */
    private void computeLeft()
    {
        leftSpace = sumSides( 0, 0, true );
    }

    /**
     * Recomputes the right spacing of the current box-frame.
     */
    private void computeRight()
    {
        rightSpace = sumSides( 0, 1, true );
    }

    /**
     * Recomputes the top spacing of the current box-frame, reduced by the
     * offset of an enclosing floating table context.
     */
    private void computeTop()
    {
        // Top spacing is suppressed only for a read-only box whose row span is 2.
        boolean enabled = !currentBox().isReadOnly()
                || currentBox().getRowSpan() != 2;

        if ( enabled ) {
            topSpace = sumSides( 0, 2, false );
        
	        // Negative totals were already clamped to 0. In state 1 the offset is subtracted and
	        // the result clamped at 0, so top 15 with offset 6 gives 9. In state 2 the top is
	        // zeroed. Both cases keep the defined flag.
	        if ( currentContext().getState() == 1 ) {
	            double gap, offset;

	            gap = topSpace.getValue() - currentContext().getOffset();
	            offset = Math.max( gap, 0.0 );
	
	            topSpace = new Defaults( offset, topSpace.isDefined() );
	        }
	        else if ( currentContext().getState() == 2 )
	            topSpace = new Defaults( 0.0, topSpace.isDefined() );
        }
        else topSpace = Defaults.EMPTY;
    }

    /**
     * Recomputes the bottom spacing of the current box-frame and stores
     * it as the baseline of the current context.
     */
    private void computeBottom()
    {
        // Mirrors computeTop but uses the column span. The baseline is written even when the
        // spacing is EMPTY.
        boolean enabled = !currentBox().isReadOnly()
                || currentBox().getColSpan() != 2;

        if ( enabled )
            bottomSpace = sumSides( 0, 3, false );
        else bottomSpace = Defaults.EMPTY;
        currentContext().setBaseline( bottomSpace.getValue() );
    }

    /**
     * Returns a new <code>Defaults</code> object holding the collapsed
     * spacing for the specified side of the box stack. Positive and negative
     * values are collapsed separately while edges connect to the next entry.
     * @param skip The stack depth at which computation begins.
     * @param side The side value to interpret.
     * @param allowNegative Whether a negative total is kept.
     */
    private Defaults sumSides( int skip, int side, boolean allowNegative )
    {
        double value = 0.0;
        double left = 0.0, right = 0.0;
        boolean mixed = false, defined = false;
        // For the top side, a trailing run with no declared nonzero length is dropped. A kind 2
        // edge that ends the walk replaces this rule with its own fixed flag.
        boolean ignorable = side == 2;
        int baseline = -1;
        SideSpec td;

        for ( BorderSpec tf : boxStack ) {
            if ( ++baseline >= skip ) {
                td = tf.getEdge( side );

                // defined records any declared length in the walk. mixed marks a declared nonzero
                // length in the current run, because undeclared lengths can still carry default
                // values such as the em-based margin.
                if ( td.getLength().isDefined() ) {
                    if ( !DoubleUtil.isZero( td.getLength().getValue() ) )
                        mixed = true;
                    defined = true;
                }
                // Within a run, the largest positive and the most negative lengths are kept apart
                // and summed when the run closes. Example: 12, -4 and 8 collapse to 12 + -4 = 8.
                if ( td.getLength().getValue() > 0.0 ) {
                    if ( td.getLength().getValue() > left )
                        left = td.getLength().getValue();
                }
                else if ( td.getLength().getValue() < 0.0 ) {
                    if ( td.getLength().getValue() < right )
                        right = td.getLength().getValue();
                }
                // Kind 2 ends the walk with its run still open, including this entry's own length.
                if ( td.getKind() == 2 ) {
                    ignorable = td.isFixed();
                    break;
                }
                // Kind 1 keeps the run open so the next entry collapses with it; any other kind
                // adds the run to the total and starts a new run.
                if ( td.getKind() != 1 ) {
                    value += left + right;
                    left = right = 0.0;
                    mixed = false;
                }
            }
        }
        if ( ignorable && !mixed )
            left = right = 0.0;

        value += left + right;

        if ( !allowNegative && value < 0.0 )
            value = 0.0;
        return new Defaults( value, defined );
    }

    private BorderSpec buildBlockBox( StyledElement element, PropertySet pset )
    {
        // Horizontal sides add margin, padding and border width. They count as declared only when
        // margin or padding is set without importance; a border alone does not make them declared.
        Defaults sleft = new Defaults(
                sumMarginPaddingBorder( "margin-left", "padding-left", "border-left", pset ),
                hasEitherProperty( "margin-left", "padding-left", pset ) );
        Defaults sright = new Defaults(
                sumMarginPaddingBorder( "margin-right", "padding-right", "border-right", pset ),
                hasEitherProperty( "margin-right", "padding-right", pset ) );
        // Vertical sides use only the margin, with the em-based default when it is undeclared. Any
        // declaration, important or not, marks them as declared.
        Defaults stop = new Defaults(
                lengthOrEm( "margin-top", element, pset ),
                isDeclared( "margin-top", pset ) );
        Defaults sbot = new Defaults(
                lengthOrEm( "margin-bottom", element, pset ),
                isDeclared( "margin-bottom", pset ) );

        // Larger pending spacing from preceding dirty boxes replaces the top margin, including its
        // flag. Example: pending 18 replaces a top of 12.
        if ( currentContext().getPending() != null
                && currentContext().getPending().getValue() > stop.getValue() )
            stop = currentContext().getPending();

        // A nonzero default bottom margin on an element with content, inside a visible parent,
        // counts as declared. The exception is a preformatted element in compatMode 2 when the
        // parent's column span is not 2.
        if ( currentBox().isVisible()
                && !sbot.isDefined()
                && !DoubleUtil.isZero( sbot.getValue() ) && element.hasContent()
                && ( !isPreformatted( element )
                        || compatMode != 2
                        || currentBox().getColSpan() == 2 ) )
            sbot = new Defaults( sbot.getValue(), true );

        CssDeclaration p;
        boolean tborder = ( p = pset.get( "border-top-style" ) ) != null
                && !p.getValue().matchesSingle( CssValue.NONE )
                && !p.getValue().matchesSingle( CssValue.HIDDEN );
        boolean bborder = ( p = pset.get( "border-bottom-style" ) ) != null
                && !p.getValue().matchesSingle( CssValue.NONE )
                && !p.getValue().matchesSingle( CssValue.HIDDEN );

        SideSpec sl = new SideSpec( sleft, 0, false );
        SideSpec sr = new SideSpec( sright, 0, false );
        SideSpec st = new SideSpec( stop, currentBox().getRowSpan(), false );
        SideSpec sb = new SideSpec( sbot, currentBox().getColSpan(), false );

        BorderSpec tf = new BorderSpec( sl, sr, st, sb,
                element.isLeadingNonCollapsible(), element.isTrailingNonCollapsible(),
                !bborder, currentBox().isVisible(), true );

        // This box's spans become the edge kinds of boxes built inside it. A visible border
        // therefore sets them to 0, so those edges close their run instead of collapsing across
        // the border.
        if ( tborder )
            tf.setRowSpan( 0 );
        if ( bborder )
            tf.setColSpan( 0 );
        return tf;
    }

    /**
     * Non-block elements declare no spacing on any side, but they pass the parent's spans on as
     * their own top and bottom kinds.
     */
    private BorderSpec buildEmptyBox( StyledElement element )
    {
        SideSpec sl = new SideSpec( Defaults.EMPTY, 0, false );
        SideSpec sr = new SideSpec( Defaults.EMPTY, 0, false );
        SideSpec st = new SideSpec( Defaults.EMPTY, currentBox().getRowSpan(), false );
        SideSpec sb = new SideSpec( Defaults.EMPTY, currentBox().getColSpan(), false );
      
        return new BorderSpec( sl, sr, st, sb,
                element.isLeadingNonCollapsible(), element.isTrailingNonCollapsible(),
                true, currentBox().isVisible(), true );
    }
    
    /**
     * Every caption edge has kind 2, so a walk reaching a caption stops there. Left and right
     * always count as declared; top and bottom count as declared only when nonzero, and being
     * fixed, they drop a run without declared nonzero lengths.
     */
    private BorderSpec buildCaptionBox( StyledElement element, PropertySet pset )
    {
        double sideLen, length;
        
        length = explicitLength( "margin-left", pset );
        sideLen = length;
        Defaults sleft = new Defaults( sideLen, true );
        SideSpec sl = new SideSpec( sleft, 2, false );
        
        length = explicitLength( "margin-right", pset );
        sideLen = length;
        Defaults sright = new Defaults( sideLen, true );
        SideSpec sr = new SideSpec( sright, 2, false );
        
        length = explicitLength( "margin-top", pset );
        sideLen = length;
        Defaults stop = new Defaults( sideLen, !DoubleUtil.isZero( sideLen ) );
        SideSpec st = new SideSpec( stop, 2, true );
        
        length = explicitLength( "margin-bottom", pset );
        sideLen = length;
        Defaults sbot = new Defaults( sideLen, !DoubleUtil.isZero( sideLen ) );
        SideSpec sb = new SideSpec( sbot, 2, true );
        
        return new BorderSpec( sl, sr, st, sb,
                element.isLeadingNonCollapsible(), element.isTrailingNonCollapsible(),
                true, currentBox().isVisible(), true );
    }
    
    /**
     * Tables use explicit margins only, with no em default. Left and right close their run at the
     * table, while top and bottom take the parent's spans and are fixed.
     */
    private BorderSpec buildTableBox( StyledElement element, PropertySet pset )
    {
        double sideLen, length;
        
        length = explicitLength( "margin-left", pset );
        sideLen = length;
        Defaults sleft = new Defaults( sideLen, true );
        SideSpec sl = new SideSpec( sleft, 0, false );
        
        length = explicitLength( "margin-right", pset );
        sideLen = length;
        Defaults sright = new Defaults( sideLen, true );
        SideSpec sr = new SideSpec( sright, 0, false );
        
        length = explicitLength( "margin-top", pset );
        sideLen = length;
        Defaults stop = new Defaults( sideLen, !DoubleUtil.isZero( sideLen ) );
        SideSpec st = new SideSpec( stop, currentBox().getRowSpan(), true );
        
        length = explicitLength( "margin-bottom", pset );
        sideLen = length;
        Defaults sbot = new Defaults( sideLen, !DoubleUtil.isZero( sideLen ) );
        SideSpec sb = new SideSpec( sbot, currentBox().getColSpan(), true );
        
        return new BorderSpec( sl, sr, st, sb,
                element.isLeadingNonCollapsible(), element.isTrailingNonCollapsible(),
                true, currentBox().isVisible(), false );
    }
    
    /**
     * Every td and th edge stops the walk without declared spacing. The top edge is unfixed, which
     * keeps the run it ends, only when compatMode is not 2 and the cell has content.
     */
    private BorderSpec buildRowBox( StyledElement element )
    {
        SideSpec sl = new SideSpec( Defaults.EMPTY, 2, false );
        SideSpec sr = new SideSpec( Defaults.EMPTY, 2, false );
        SideSpec st = compatMode != 2
                && element.hasContent()
                ? sl : new SideSpec( Defaults.EMPTY, 2, true );
        SideSpec sb = new SideSpec( Defaults.EMPTY, 2, true );
        
        
        return new BorderSpec(
                sl, sr, st, sb,
                element.isLeadingNonCollapsible(), element.isTrailingNonCollapsible(), true, true, true );
    }

    /**
     * Type 13 boxes count padding plus border horizontally, declared only when padding is set
     * without importance. The top edge stops the walk unfixed, and the bottom edge stops it fixed.
     */
    private static BorderSpec buildCellBox( StyledElement element, PropertySet pset )
    {
        Defaults left = new Defaults(
                sumPaddingBorder( "padding-left", "border-left", pset ),
                hasProperty( "padding-left", pset ) );
        Defaults right = new Defaults(
                sumPaddingBorder( "padding-right", "border-right", pset ),
                hasProperty( "padding-right", pset ) );
        SideSpec sl = new SideSpec( left, 0, false );
        SideSpec sr = new SideSpec( right, 0, false );
        SideSpec st = new SideSpec( Defaults.EMPTY, 2, false );
        SideSpec sb = new SideSpec( Defaults.EMPTY, 2, true );

        return new BorderSpec(
                sl, sr, st, sb,
                element.isLeadingNonCollapsible(), element.isTrailingNonCollapsible(), true, true, true );
    }

    /**
     * Returns <code>true</code> if either of the named properties is set
     * and not flagged important.
     */
    private static boolean hasEitherProperty(
            String name1, String name2, PropertySet pset )
    {
        if ( !hasProperty( name1, pset )
                && !hasProperty( name2, pset ) )
            return false;
        return true;
    }

    private static boolean hasProperty( String name, PropertySet pset )
    {
        CssDeclaration p;

        StringUtil2.checkNotEmpty( name );
        if ( ( p = pset.get( name ) ) != null
                && !pset.isImportant( name ) )
            return true;
        return false;
    }

    /**
     * Unlike hasProperty, an important declaration still counts here.
     */
    private static boolean isDeclared( String name, PropertySet pset )
    {
        if ( pset.get( name ) != null )
            return true;
        return false;
    }
    
    /**
     * Returns the sum of the specified margin, padding, and border attributes.
     */
    private static double sumMarginPaddingBorder(
            String margin, String padding, String border, PropertySet pset )
    {
        return numberValue( pset, margin )
                + lengthValue( pset, padding )
                + borderWidthOf( pset, border );
    }
    
    /**
     * Returns the sum of the specified padding and border attributes.
     */
    private static double sumPaddingBorder(
            String padding, String border, PropertySet pset )
    {
        return lengthValue( pset, padding ) + borderWidthOf( pset, border );
    }

    /**
     * Returns the border width for the specified border property prefix.
     * Borders without a <code>-style</code> value, or whose style is
     * <code>none</code>, return 0.
     */
    private static double borderWidthOf( PropertySet pset, String pname )
    {
        MessageFormatter.checkNotNull( pname );

        CssDeclaration p;

        if ( ( p = pset.get( pname + "-style" ) ) != null
                && !p.getValue().matchesSingle( CssValue.NONE )
                && ( p = pset.get( pname + "-width" ) ) != null )
            return StyleValueHelper.getBorderWidth( p.getValue() );
        return 0.0;
    }

    /**
     * Returns the value for the specified padding property, or 0 if it
     * is not set.
     */
    private static double lengthValue( PropertySet pset, String name )
    {
        MessageFormatter.checkNotNull( name );

        CssDeclaration p;

        if ( ( p = pset.get( name ) ) != null )
            return AbstractPaddingProperty.readPaddingValue( p.getValue() );
        return 0.0;
    }

    /**
     * Returns the used length value for the indicated named property, or 0
     * if a <i>css-value</i> is not discovered.
     */
    private static double numberValue( PropertySet pset, String name )
    {
        MessageFormatter.checkNotNull( name );

        CssDeclaration p;

        if ( ( p = pset.get( name ) ) != null )
            return MarginLengthRule.parseLength( p.getValue() );
        return 0.0;
    }

    /**
     * Returns the used length value for the indicated named property. If
     * no <i>css-value</i> is set, the element's spacing factor scaled by
     * the font size is returned.
     */
    private double lengthOrEm( String name, StyledElement element, PropertySet pset )
    {
        CssDeclaration p;

        // Example: a spacing factor of 0.5 with fixedFontSize gives 0.5 * 12.0 = 6.0. When
        // resolvesPercent is false, the fallback is 0.
        if ( ( p = pset.get( name ) ) != null )
            return MarginLengthRule.parseLength( p.getValue() );
        else return emSize( element ) * ( fixedFontSize
                ? 12.0
                : StyleValueHelper.getFontSize( pset ) );
    }

    /**
     * Returns the used length value for the indicated named property. This
     * method returns 0.0 if a <i>css-value</i> is not discovered.
     */
    private static double explicitLength( String name, PropertySet pset )
    {
        CssDeclaration p;

        if ( ( p = pset.get( name ) ) != null )
            return MarginLengthRule.parseLength( p.getValue() );
        return 0.0;
    }

    /**
     * Returns the default spacing factor for the element, or 0 if
     * default spacing is not resolved.
     */
    private double emSize( StyledElement element )
    {
        if ( !resolvesPercent )
             return 0.0;
        else return BlockSpacingUtil.spacingFactor( element );
    }
    
    /**
     * Returns <code>true</code> if the specified element is a preformatted
     * text-block. The P-elements are included in the test.
     */
    private static boolean isPreformatted( StyledElement element )
    {
        if ( "p".equals( element.getLanguage() )
                || "pre".equals( element.getLanguage() )
                || "listing".equals( element.getLanguage() )
                || "xmp".equals( element.getLanguage() )
                || "plaintext".equals( element.getLanguage() ) )
            return true;
        return false;
    }
    
    /**
     * Returns <code>true</code> if the specified element is a table
     * floated to the left or right.
     */
    private static boolean isFloatingTable(
            String name, int type, PropertySet pset )
    {
        // Only a table element of type 5 qualifies; a missing float, or a float other than left or
        // right, does not.
        if ( "table".equals( name )
                && type == 5 ) {
            CssDeclaration prop;
            CssPropertyValue value;
            
            if ( ( prop = pset.get( "float" ) ) == null )
                return false;
            else if ( ( value = prop.getValue() ).matchesSingle( CssValue.LEFT )
                	|| value.matchesSingle( CssValue.RIGHT ) )
                return true;
            else return false;
        }
        else return false;
    }    
    
    /**
     * Returns <code>true</code> if the width property is 100%.
     */
    private static boolean isFullWidth( PropertySet pset )
    {
        CssDeclaration prop;
        
        // Only a single 100% value matches. Any other width leaves the context non-full-width, so
        // closing it sets state 1.
        if ( ( prop = pset.get( "width" ) ) != null
                && prop.getValue().matchesSingle( new PercentValue( 100.0 ) ) )
            return true;
        else return false;
    }
    
    /**
     * Both stacks start with a root entry from the constructor, so peeking has something to return
     * while enter and exit calls stay paired.
     */
    private BorderSpec currentBox()
    {
        boxStack.size();
        return boxStack.peek();
    }
    
    private BoxContext currentContext()
    {
        contextStack.size();
        return contextStack.peek();
    }


    /**
     * A value of 2 changes how td and th tops and preformatted bottom margins are treated.
     */
    private int compatMode;
    private boolean resolvesPercent;
    /**
     * When set, em-based defaults use 12.0 instead of the font size from the properties.
     */
    private boolean fixedFontSize;
    private ObjectStack<BorderSpec> boxStack = new ObjectStack<BorderSpec>();
    private ObjectStack<BoxContext> contextStack = new ObjectStack<BoxContext>();
    /**
     * Set by enterElement and exitElement and cleared by refresh; while it is false, the four
     * cached sides are reused.
     */
    private boolean dirty;
    private Defaults leftSpace = Defaults.EMPTY;
    private Defaults rightSpace = Defaults.EMPTY;
    private Defaults topSpace = Defaults.EMPTY;
    private Defaults bottomSpace = Defaults.EMPTY;
}
