/*
 * Turns the fields found under a node into a list of named mail merge regions. parseRegions
 * collects every field and passes each one, in order, to handleField. handleField classifies a
 * field as a region start, a region end or neither. Starts push their name onto mRegionNames and
 * ends pop a name and compare it, so regions must nest like brackets. Only an outermost start/end
 * pair becomes a MailMergeRegion, with its start field remembered in mStartField. checkRegions
 * must run after the last field: it rejects a start left open, then compares every pair of
 * collected regions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles mail merge regions identified within a Word Field.
 */
final class MailMergeRegionBuilder
{
    MailMergeRegionBuilder()
    {
        mRegions = new MailMergeRegionList();
    }
    
    /**
     * Deals with the specified Field.
     * Returns whether the field was handled as part of a mail merge region or not.
     */
    final boolean handleField(Field field)
    {
        // NodeUtils.getRegionKind yields 0 for a field that marks no region, 1 for a region start
        // and 2 for a region end. The casts below assume kinds 1 and 2 only come from
        // FieldMergeField instances. Any other kind stops the scan.
        switch (NodeUtils.getRegionKind(field))
        {
            case 0:
                return false;
                
            case 1:
                startRegion(((FieldMergeField)field).getFieldNameNoPrefix(), field);
                return true;
            
            case 2:
                endRegion(((FieldMergeField)field).getFieldNameNoPrefix(), field);
                return true;
            
            default:
                throw new java.lang.IllegalStateException();
        }
    }

    private void startRegion(String regionName, Field fieldStart)
    {
        // Only the outermost start is remembered. A nested start while another region is open just
        // pushes its name, so with A and then B open, mStartField still holds A's field.
        if (!hasOpenRegion())
            mStartField = fieldStart;

        mRegionNames.push(regionName);
    }

    private void endRegion(String regionName, Field fieldEnd)
    {
        if (!hasOpenRegion())
            throw new java.lang.IllegalStateException(MessageFormatter.format("Found end of mail merge region '{0}' without matching start.", regionName));

        // The name is popped before the comparison, so the stack has already shrunk when a
        // mismatch is thrown. For example, start A followed by end B fails with a message naming B
        // and A.
        String topRegion = mRegionNames.pop();
        if (!MessageFormatter.areEqual(regionName, topRegion))
            throw new java.lang.IllegalStateException(MessageFormatter.format("Found end of mail merge region '{0}' that does not match start of mail merge region '{1}'.", regionName, topRegion));

        // A region is recorded only when the stack becomes empty. So start A, start B, end B, end
        // A yields a single region A, spanning A's start field to A's end field, and nothing is
        // added for B.
        if (!hasOpenRegion())
            addRegionDetails(regionName, mStartField, fieldEnd);
    }

    /**
     * Called when all regions from the document were scanned.
     */
    final void checkRegions()
    {
        checkUnclosedRegion();
        checkOverlaps();
    }

    private void checkUnclosedRegion()
    {
        if (!hasOpenRegion())
            return;

        // Only the innermost unclosed name appears in the message.
        String topRegion = mRegionNames.pop();
        throw new java.lang.IllegalStateException(MessageFormatter.format("Found start of mail merge region '{0}' without matching end.", topRegion));
    }

    private void checkOverlaps()
    {
        // Each unordered pair is compared once because j starts after i. With regions R0, R1 and
        // R2 the pairs are (0,1), (0,2) and (1,2).
        for (int i = 0; i < mRegions.getCount(); i++)
        {
            MailMergeRegion firstRegion = mRegions.getRegion(i);

            for (int j = i + 1; j < mRegions.getCount(); j++)
            {
                MailMergeRegion secondRegion = mRegions.getRegion(j);

                // The scan stops at the first pair for which MailMergeRegion.isCompatible returns
                // true.
                if (MailMergeRegion.isCompatible(firstRegion, secondRegion))
                    throw new java.lang.IllegalStateException(MessageFormatter.format("Mail merge regions '{0}' and '{1}' overlap. Two regions cannot start/end in the same paragraph or occupy the same table row.",
                            firstRegion.getName(), secondRegion.getName()));
            }
        }
    }

    /**
     * Scans the specified node range for mail merge regions.
     */
    static MailMergeRegionList parseRegions(Node startNode)
    {
        MailMergeRegionBuilder builder = new MailMergeRegionBuilder();

        // Build a list of Field objects over the range of nodes.
        ArrayList nodes = FieldMatchingVisitor.collectAllFields(startNode);

        // Iterate over the nodes and handle any region start/end positions.
        for (Iterator iterator = nodes.iterator(); iterator.hasNext();)
        {
            Field currentField = (Field)iterator.next();
            // The handled/unhandled result is ignored. Fields of kind 0 pass through without
            // changing any state.
            builder.handleField(currentField);
        }

        // Validate collected data.
        builder.checkRegions();

        // The list is returned only after both checks passed; any failure surfaces as an
        // IllegalStateException instead.
        return builder.mRegions;
    }
    
    private void addRegionDetails(String name, Field fieldStart, Field fieldEnd)
    {
        MailMergeRegion region = new MailMergeRegion(name, fieldStart, fieldEnd);
        mRegions.addRegion(region);
    }
    
    final boolean hasOpenRegion()
    {
        // A region is open when at least one start has not yet met its end.
        if (mRegionNames.size() > 0)
            return true;
        else
            return false;
    }

    final MailMergeRegionList getRegions()
    {
        return mRegions;
    }

    /**
     * Names of currently open regions, innermost on top. The stack is empty between outermost
     * regions.
     */
    private ObjectStack<String> mRegionNames = new ObjectStack<>();
    private MailMergeRegionList mRegions;
    /**
     * Start field of the outermost open region. It keeps its old value after that region closes,
     * until the next outermost start replaces it.
     */
    private Field mStartField;
}
