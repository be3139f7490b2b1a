/*
 * Evaluates the parts of a diagram layout condition. evaluate computes the function's value for a
 * data point, and parseFunctionType turns the condition's val text into the same int scale.
 * compare then applies the operator to the two. The position, sibling and depth functions walk the
 * RenderContext2 data map through transitions. var reads the DiagramVariableList through keyword
 * tables mapped onto VAR_KEYWORDS codes. The factory holds only the context, and every result is
 * computed afresh on each call.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Evaluates the conditions of a diagram layout's if branches (func, arg, op, val). The function
 * codes are those of Alignments.parseFunction (0 cnt, 1 depth, 2 maxDepth, 3 pos, 4 posEven,
 * 5 posOdd, 6 revPos, 7 var), the argument codes those of Alignments.parseArgument (0 animLvl,
 * 1 animOne, 2 bulEnabled, 3 chMax, 4 chPref, 5 dir, 6 hierBranch, 7 none, 8 orgChart,
 * 9 resizeHandles) and the operators those of Alignments.parseConditionOperator (0 equ, 1 gt,
 * 2 gte, 3 lt, 4 lte, 5 neq).
 * <p>
 * Results and condition values share one int scale: numbers as they are, true/false as 1/0, and
 * the keywords a layout variable may hold (dir, hierBranch, animOne, animLvl, resizeHandles) as
 * codes below KEYWORD_BASE, so that a variable's keyword equals the same keyword written in val.
 */
final class FunctionFactory
{
    FunctionFactory(RenderContext2 context)
    {
        this.context = context;
    }

    /**
     * The value of a condition's function for the current data point.
     *
     * @param function    the func code
     * @param argument    the arg code (used by var only)
     * @param adjustments the points the condition selects (used by cnt)
     * @param current     the current data point
     * @param variables   the layout variables in force at the current shape
     */
    final int evaluate(int function, int argument, AxisSelector adjustments, DiagramNode current,
                       DiagramVariableList variables)
    {
        switch (function)
        {
            case 0:
            {
                // A null target list counts as 0.
                ArrayList<DiagramNode> targets = context.getStyleResolver().resolveTargets(adjustments, current);
                return targets == null ? 0 : targets.size();
            }
            case 1:
                return context.getDataMap().getDepth(current);
            case 2:
                return maxDepth(current);
            case 3:
                return position(current);
            case 4:
                // posEven and posOdd use the 1-based position, so the first sibling is odd and the
                // second even.
                return position(current) % 2 == 0 ? 1 : 0;
            case 5:
                return position(current) % 2 != 0 ? 1 : 0;
            case 6:
                // revPos counts from the end: with 4 siblings, the first has 4 - 1 + 1 = 4 and the
                // last has 1.
                return siblings(current).size() - position(current) + 1;
            case 7:
                return variable(argument, variables);
            default:
                // An unknown function code throws rather than yielding a value that compares
                // false.
                throw new IllegalStateException("Unexpected function type.");
        }
    }

    /**
     * A condition's val on the scale evaluate returns: an integer, true/false as 1/0, or a
     * variable keyword's code. A value that is none of these gives Integer.MIN_VALUE, which no
     * result equals.
     */
    static int parseFunctionType(String value)
    {
        if (value == null)
            return Integer.MIN_VALUE;

        String text = value.trim();
        // true and false are matched exactly after trimming. "True" falls through, is neither a
        // keyword nor a number, and gives Integer.MIN_VALUE.
        if ("true".equals(text))
            return 1;
        if ("false".equals(text))
            return 0;

        int keyword = indexOf(VAR_KEYWORDS, text);
        // For example, "rev" has index 1 and becomes -1001, the same code keyword(DIRECTION, 1)
        // produces for a variable.
        if (keyword >= 0)
            return KEYWORD_BASE - keyword;

        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            try
            {
                // Decimals are truncated toward zero: "2.7" gives 2 and "-2.7" gives -2.
                return (int) Double.parseDouble(text);
            }
            catch (NumberFormatException e2)
            {
                return Integer.MIN_VALUE;
            }
        }
    }

    /** Applies the operator to the function result (value) and the condition value (type). */
    static boolean compare(int operator, int value, int type)
    {
        switch (operator)
        {
            case 0:
                return value == type;
            case 1:
                return value > type;
            case 2:
                return value >= type;
            case 3:
                return value < type;
            case 4:
                return value <= type;
            case 5:
                return value != type;
            default:
                throw new IllegalStateException("Unexpected function operator.");
        }
    }

    /**
     * A layout variable on the shared scale (the variables as ChartCategoryParser reads them into
     * the DiagramVariableList); unset child counts (-1) stay -1.
     */
    private static int variable(int argument, DiagramVariableList variables)
    {
        // Without a variable list, every argument gives Integer.MIN_VALUE, the lowest int.
        if (variables == null)
            return Integer.MIN_VALUE;

        switch (argument)
        {
            case 0:
                return keyword(ANIMATION_LEVEL, variables.getCapStyle());
            case 1:
                return keyword(ANIMATION_ONE, variables.getJoinStyle());
            case 2:
                return variables.isOutlined() ? 1 : 0;
            case 3:
                return variables.getBeginCap() == null ? -1 : variables.getBeginCap().getValue();
            case 4:
                return variables.getEndCap() == null ? -1 : variables.getEndCap().getValue();
            case 5:
                return keyword(DIRECTION, variables.getDirection());
            case 6:
                return keyword(HIERARCHY_BRANCH, variables.getLineWidth());
            // Argument 7 (none) has no case and falls to the default Integer.MIN_VALUE.
            case 8:
                return variables.isEnabled() ? 1 : 0;
            case 9:
                return keyword(RESIZE_HANDLES, variables.getDashStyle());
            default:
                return Integer.MIN_VALUE;
        }
    }

    private static int keyword(String[] names, int code)
    {
        // A code outside the table, such as DIRECTION code 2, gives Integer.MIN_VALUE rather than
        // an index error.
        if (code < 0 || code >= names.length)
            return Integer.MIN_VALUE;
        // The name is looked up again in VAR_KEYWORDS so that a keyword in several tables gets one
        // code. "none" is index 8, so ANIMATION_ONE code 1 and ANIMATION_LEVEL code 2 both give
        // -1008.
        return KEYWORD_BASE - indexOf(VAR_KEYWORDS, names[code]);
    }

    private static int indexOf(String[] names, String name)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equals(name))
                return i;
        }
        return -1;
    }

    /** The 1-based position of the point among its siblings; 1 for a point without parent. */
    private int position(DiagramNode point)
    {
        ArrayList<DiagramNode> siblings = siblings(point);
        int index = siblings.indexOf(point);
        return index < 0 ? 1 : index + 1;
    }

    /**
     * The children of the point's parent, in order; the point alone when it has no parent.
     */
    private ArrayList<DiagramNode> siblings(DiagramNode point)
    {
        ArrayList<DiagramNode> siblings = new ArrayList<>();
        DataModel model = context.getDataMap();
        // A point of type 1 is treated as having no parent, so it is its own only sibling.
        Transition incoming = point.getType() == 1 ? null : model.getIncomingTransition(point.getOwner());
        if (incoming == null)
        {
            siblings.add(point);
            return siblings;
        }

        // Siblings are the targets of the parent's outgoing transitions, in the order the model
        // returns them. A target with no point is skipped.
        for (Transition link : model.getOutgoingTransitions(incoming.getSource()))
        {
            DiagramNode child = model.findPoint(link.getTarget());
            if (child != null)
                siblings.add(child);
        }
        // If the links do not reach the point it is appended last, so position then gives the list
        // size.
        if (!siblings.contains(point))
            siblings.add(point);
        return siblings;
    }

    /** The greatest depth among the point and the points below it. */
    private int maxDepth(DiagramNode point)
    {
        DataModel model = context.getDataMap();
        int max = model.getDepth(point);
        // Each child's subtree is searched recursively, and a link back to the point itself is
        // skipped. A point without children returns its own depth.
        for (Transition link : model.getOutgoingTransitions(point.getOwner()))
        {
            DiagramNode child = model.findPoint(link.getTarget());
            if (child != null && child != point)
                max = Math.max(max, maxDepth(child));
        }
        return max;
    }

    /** Codes of keyword values start here and go down, away from any count or depth. */
    private static final int KEYWORD_BASE = -1000;

    /** Every keyword a layout variable can hold; a keyword's code is KEYWORD_BASE minus its index. */
    private static final String[] VAR_KEYWORDS = { "norm", "rev", "hang", "init", "l", "r", "std", "branch",
            "none", "one", "ctr", "lvl", "exact", "rel" };

    // The keywords in the order of Alignments' tables (their codes).
    private static final String[] DIRECTION = { "norm", "rev" };
    /**
     * A table's index is the code the variable list holds: HIERARCHY_BRANCH code 4 is "std", index
     * 6 in VAR_KEYWORDS, so -1006.
     */
    private static final String[] HIERARCHY_BRANCH = { "hang", "init", "l", "r", "std" };
    private static final String[] ANIMATION_ONE = { "branch", "none", "one" };
    private static final String[] ANIMATION_LEVEL = { "ctr", "lvl", "none" };
    private static final String[] RESIZE_HANDLES = { "exact", "rel" };

    private final RenderContext2 context;
}
