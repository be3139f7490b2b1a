/*
 * Walks the runs of a page from its first child, keeping a running vertical position. When it
 * meets a part of type 8, it continues at the left-edge cell of the enclosing table row. It stops
 * if that row is missing or the cell's first span has a text kind. moveNext must return true
 * before getCurrentRun, getCurrentPosition or getNextPosition give meaningful values. advanceToEnd
 * leaves the last reachable run current.
 */
package tika.words;

final class RunIterator
{
    RunIterator(PageLayout page)
        throws Exception
    {
        LayoutNode2 row = (LayoutNode2)page.getFirstChild();

        // A cell layout continues at the left edge cell of its table row.
        if (row.getPartType() == 8)
        {
            Container container = (Container)row;

            TableRow line = NodeUtils.findTableRow((TableCell)((ElementHolder)container.getOwner()).getOwner());

            // If no usable row cell is found, m_firstRun stays null and the first moveNext returns
            // false.
            if (line != null &&
                !CharKindTable.isTextKind(((Span)line.getLeftEdgeCell().getFirstChild()).getTypeCode()))
                m_firstRun = line.getLeftEdgeCell();
        }
        else
            m_firstRun = (BorderBox)row;
    }

    final boolean moveNext()
        throws Exception
    {
        if (m_firstRun == null)
            return false;

        // The first call starts at the first run's top; later calls add the previous run's height.
        // For example, a top of 100 and a height of 20 place the second run at 120.
        if (m_currentRun == null)
        {
            m_currentRun = m_firstRun;
            m_currentPosition = m_currentRun.getTop();
        }
        else
        {
            DocumentNode entity = m_currentRun.getNextPart();
            // The height is read before m_currentRun is replaced, because it belongs to the run
            // being left.
            int offset = m_currentRun.getHeight();

            if (entity == null)
                return false;

            if (entity.getPartType() == 8)
            {
                Container container = (Container)entity;

                TableRow line = NodeUtils.findTableRow((TableCell)((ElementHolder)container.getOwner()).getOwner());

                // A missing row or a text-kind left cell ends iteration. In that case the current
                // run and position stay unchanged.
                if (line != null &&
                    !CharKindTable.isTextKind(((Span)line.getLeftEdgeCell().getFirstChild()).getTypeCode()))
                    m_currentRun = line.getLeftEdgeCell();
                else
                    return false;
            }
            else
                m_currentRun = (BorderBox)entity;

            m_currentPosition += offset;
        }

        return true;
    }

    final void advanceToEnd()
        throws Exception
    {
        while (moveNext())
        {

        }
    }

    final BorderBox getCurrentRun()
    {
        return m_currentRun;
    }

    final int getCurrentPosition()
    {
        return m_currentPosition;
    }

    final int getNextPosition()
        throws Exception
    {
        // Gives the bottom of the current run; a null m_currentRun here would fail, so call it
        // only after a successful moveNext.
        return m_currentPosition + m_currentRun.getHeight();
    }

    /**
     * Start of the walk, fixed at construction.
     */
    private BorderBox m_firstRun;
    private BorderBox m_currentRun;
    private int m_currentPosition;
}
