package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class OfficeMathConverter
{
    static void unwrapMath(OfficeMath math) throws Exception
    {
        new OfficeMathConverter(math).unwrapNested();
    }

    static void wrapMath(OfficeMath math) throws Exception
    {
        new OfficeMathConverter(math).wrapInMath();
    }

    static void replaceShapeWithMath(Shape shape, IWarningCallback callback) throws Exception
    {
        byte[] equation = getShapeBytes(shape);
        if (shape.isTopLevel() && equation != null)
        {
            MathXmlLoader loader = new MathXmlLoader();
            OfficeMath math = loader.load(equation, shape.getMainDocument().getOriginalLoadFormat());
            if (math != null)
            {
                Node importedMath = shape.getDocument().importNode(math, true);
                shape.getParentNode().insertBefore(importedMath, shape);
                shape.remove();
            }
            else
            {
                com.drarorel.tika.asp.words.NodeUtils.reportWarning(callback, 1, 17,
                        "Aspose.Words failed to load OfficeMath XML for equation.");
            }
        }
    }

    static byte[] getShapeBytes(Shape shape)
    {
        return NodeUtils.cast(shape.getShapeAttrs().get(780), byte[].class);
    }

    static boolean isConvertible(OfficeMath math)
    {
        OfficeMath topMostMath = math.getTopMostOfficeMath();
        switch (topMostMath.getMathObjectType())
        {
            case 0:
            case 1:
                return hasSurroundingText(topMostMath);

            default:
                return false;
        }
    }

    private OfficeMathConverter(OfficeMath math)
    {
        this.math = math;
    }

    private void unwrapNested() throws Exception
    {
        if (math.isTopLevel() && math.getMathObject().getMathObjectType() == 1)
        {
            OfficeMath wrapper = (OfficeMath) math.getFirstChild();
            math.setMathObject(wrapper.getMathObject());
            while (wrapper.hasChildNodes())
                math.appendChild(wrapper.getFirstChild());

            wrapper.remove();
            trimBreaks();
        }
    }

    private void wrapInMath() throws Exception
    {
        if (math.isTopLevel())
        {
            AbstractMathProperties property = math.getMathObject();
            if (property.getMathObjectType() != 1)
            {
                MathPropsRoot root = new MathPropsRoot();
                OfficeMath wrapper = new OfficeMath(math.getDocument(), property);
                math.setMathObject(root);
                while (math.hasChildNodes())
                    wrapper.appendChild(math.getFirstChild());

                math.appendChild(wrapper);
                addLineBreak(wrapper, true);
                addLineBreak(wrapper, false);
            }
        }
    }

    private void trimBreaks() throws Exception
    {
        Run nextRun = getNextRun();
        Run prevRun = getPreviousRun();
        if (math.getLastChild().getNodeType() == NodeType.RUN)
        {
            Run lastRun = (Run) math.getLastChild();
            if (endsWithVerticalTab(lastRun))
                removeLastChar(lastRun);

            Run runWithSpace = new Run(math.getDocument(), ControlChar.SPACE);
            runWithSpace.setRunProperties((RunAttrCollection) lastRun.getRunProperties().deepClone());
            if (nextRun == null || !startsWithSpace(nextRun))
                math.getParentNode().insertAfter(runWithSpace, math);
        }

        if (prevRun != null && endsWithVerticalTab(prevRun))
        {
            removeLastChar(prevRun);
            if (prevRun.getText().length() == 0 && prevRun.getPreviousSibling() != null
                    && prevRun.getPreviousSibling().getNodeType() == NodeType.RUN)
            {
                Run prevPrevRun = (Run) prevRun.getPreviousSibling();
                if (!endsWithSpace(prevPrevRun))
                    prevRun.setText(prevRun.getText() + ControlChar.SPACE);
            }
            else
            {
                prevRun.setText(prevRun.getText() + ControlChar.SPACE);
            }
        }
    }

    private void addLineBreak(OfficeMath wrapper, boolean after) throws Exception
    {
        Node sibling = after ? math.getNextSibling() : math.getPreviousSibling();
        if (sibling != null)
        {
            switch (sibling.getNodeType())
            {
                case NodeType.RUN:
                {
                    Run newRun = new Run(math.getDocument(), ControlChar.LINE_BREAK);
                    Run node = (Run) sibling;
                    newRun = (Run) node.deepClone(false);
                    newRun.setText(ControlChar.LINE_BREAK);
                    if (startsWithSpace(node) && after)
                        removeFirstChar(node);

                    if (endsWithSpace(node) && !after)
                        removeLastChar(node);

                    insertRun(wrapper, newRun, after);
                    break;
                }

                case NodeType.SHAPE:
                {
                    Run newRun = new Run(math.getDocument(), ControlChar.LINE_BREAK);
                    insertRun(wrapper, newRun, after);
                    break;
                }

                case NodeType.GROUP_SHAPE:
                {
                    Run newRun = new Run(math.getDocument(), ControlChar.LINE_BREAK);
                    insertRun(wrapper, newRun, after);
                    break;
                }
            }
        }
    }

    private void insertRun(OfficeMath wrapper, Run run, boolean afterMath) throws Exception
    {
        if (afterMath)
            wrapper.appendChild(run);
        else
            math.getParentNode().insertBefore(run, math);
    }

    private Run getNextRun()
    {
        return NodeUtils.cast(math.getNextSibling(), Run.class);
    }

    private Run getPreviousRun()
    {
        return NodeUtils.cast(math.getPreviousSibling(), Run.class);
    }

    private static boolean endsWithSpace(Run run)
    {
        return run != null && run.getText().length() > 0 &&
                run.getText().charAt(run.getText().length() - 1) == ' ';
    }

    private static boolean startsWithSpace(Run run)
    {
        return run != null && run.getText().length() > 0 && run.getText().charAt(0) == ' ';
    }

    private static boolean endsWithVerticalTab(Run run)
    {
        return run != null && run.getText().length() > 0 &&
                run.getText().charAt(run.getText().length() - 1) == '\u000b';
    }

    private static boolean startsWithVerticalTab(Run run)
    {
        return run != null && run.getText().length() > 0 &&
                run.getText().charAt(0) == '\u000b';
    }

    private static void removeLastChar(Run run) throws Exception
    {
        if (run != null && run.getText().length() > 0)
            run.setText(run.getText().substring(0, run.getText().length() - 1));
    }

    private static void removeFirstChar(Run run) throws Exception
    {
        if (run != null && run.getText().length() > 0)
            run.setText(run.getText().substring(1));
    }

    private static boolean hasSurroundingText(OfficeMath math)
    {
        if (math.isProcessed() || math.getParentParagraph() == null)
            return false;

        int start = findBoundary(math, true);
        int end = findBoundary(math, false);
        for (int i = start; i < end; i++)
        {
            Node sibling = math.getParentParagraph().getChildNodes().get(i);
            if (com.drarorel.tika.asp.words.NodeUtils.isSearchBoundary(sibling))
                return true;

            Run run = NodeUtils.cast(sibling, Run.class);
            if (run != null && StringUtil2.isNotBlank(run.getText()))
                return true;
        }

        return false;
    }

    private static int findBoundary(OfficeMath math, boolean start)
    {
        int mathPos = math.getParentParagraph().getChildNodes().indexOf(math);
        int fallback = start ? 0 : math.getParentParagraph().getChildNodes().getCount();
        int inBoundary = start ? mathPos + 1 : mathPos;
        if (hasTextAtEdge(math, start))
            return inBoundary;

        Node sibling = start ? math.getPreviousSibling() : math.getNextSibling();
        if (hasTextAtEdge(sibling, !start))
            return inBoundary;

        return fallback;
    }

    private static boolean hasTextAtEdge(Node sibling, boolean after)
    {
        if (sibling == null)
            return false;

        boolean hasText = false;
        switch (sibling.getNodeType())
        {
            case NodeType.RUN:
            {
                hasText = checkRunEdge(sibling, after);
                break;
            }

            case NodeType.OFFICE_MATH:
            {
                OfficeMath math = (OfficeMath)sibling;
                if (math.hasChildNodes())
                {
                    Node edge = after ? math.getFirstChild() : math.getLastChild();
                    hasText = hasTextAtEdge(edge, after);
                }
            }
        }

        return hasText;
    }

    private static boolean checkRunEdge(Node sibling, boolean after)
    {
        Run run = NodeUtils.cast(sibling, Run.class);
        return after ? startsWithVerticalTab(run) : endsWithVerticalTab(run);
    }

    private OfficeMath math;
}
