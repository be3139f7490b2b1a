/*
 * Models a junction point in a grid of border lines, linked to neighbouring junctions through top,
 * right, left and bottom references and holding a packed x/y point plus the borders that meet
 * there. computeJoin compares the four borders around the point (this junction's top and left, the
 * right neighbour's top and the bottom neighbour's left). It stores which of them connect in a
 * bitmask and a join kind, and the hasFlag*, countSides and isKind* queries later read those.
 * insertRightAt and insertLeftAt build rows while keeping the right links and the top links (which
 * they point at the junction to the left) in step. findLeftEdge and findBottomEdge walk the links
 * according to each junction's type.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import gti.cn.tika.words.ref.RefBoolean;

final class BorderJunction
{
    /**
     * Each adjacent pair that matches sets the bits of both its borders: 1 for the top, 4 for the
     * left, 2 for the right neighbour's top and 8 for the bottom neighbour's left. failedJoin
     * takes the conflict result of the last pair that matched. For example, a lone top-left match
     * gives flags 5 and joinKind 1 or 2 depending on that one conflict result.
     */
    final void computeJoin()
    {
        boolean failedJoin = false;
        flags = 0;

        RefBoolean isConflict = new RefBoolean(false);
        boolean joinTopLeft = getTopBorder().matchesWithConflict(getLeftBorder(), isConflict);
        boolean conflict = isConflict.get();
        if (joinTopLeft)
        {
            flags |= 1;
            flags |= 4;
            failedJoin = conflict;
        }

        // The shared flag carries the latest conflict result into the next pair check.
        isConflict.set(conflict);
        boolean joinLeftRight = getLeftBorder().matchesWithConflict(getRightTopBorder(), isConflict);
        conflict = isConflict.get();
        if (joinLeftRight)
        {
            flags |= 4;
            flags |= 2;
            failedJoin = conflict;
        }

        isConflict.set(conflict);
        boolean joinRightBottom = getRightTopBorder().matchesWithConflict(getBottomLeftBorder(), isConflict);
        conflict = isConflict.get();
        if (joinRightBottom)
        {
            flags |= 2;
            flags |= 8;
            failedJoin = conflict;
        }

        isConflict.set(conflict);
        boolean joinBottomTop = getBottomLeftBorder().matchesWithConflict(getTopBorder(), isConflict);
        conflict = isConflict.get();
        if (joinBottomTop)
        {
            flags |= 8;
            flags |= 1;
            failedJoin = conflict;
        }

        // Any pair match decides the kind here: 2 when the last matching pair reported a conflict,
        // else 1. The visibility checks below run only when no pair matched.
        if (flags != 0)
        {
            joinKind = failedJoin ? 2 : 1;
            return;
        }

        // With no pair match, kind 3 means the top border continues into the right neighbour's
        // top, and kind 4 means the left continues into the bottom neighbour's left.
        if (getTopBorder().matchesVisible(getRightTopBorder()))
        {
            joinKind = 3;
            if (getLeftBorder().matchesVisible(getBottomLeftBorder()))
            {
                // When both continue, the left line wins only if it has the top's style and a
                // strictly larger extent; equal extents keep kind 3.
                boolean joinExtents = getLeftBorder().getLineStyle() == getTopBorder().getLineStyle() && getLeftBorder().getLineExtent() > getTopBorder().getLineExtent();
                if (joinExtents)
                {
                    joinKind = 4;
                }
            }
        }
        else if (getLeftBorder().matchesVisible(getBottomLeftBorder()))
        {
            joinKind = 4;
        }
        else
        {
            joinKind = 0;
        }
    }

    final long getPoint()
    {
        return point;
    }

    final void setPoint(long value)
    {
        point = value;
    }

    final boolean lacksTop()
    {
        return top == null;
    }

    final boolean lacksRight()
    {
        return right == null;
    }

    final boolean lacksLeft()
    {
        return left == null;
    }

    final boolean lacksBottom()
    {
        return bottom == null;
    }

    /**
     * Falls back to the default border whenever the top link is null, even if topBorder itself was
     * set.
     */
    final Border getTopBorder()
    {
        return lacksTop() ? Border.defaultBorder : topBorder;
    }

    final void setTopBorder(Border value)
    {
        topBorder = value;
    }

    /**
     * Taken from the right neighbour's own top border, so this junction never stores it.
     */
    final Border getRightTopBorder()
    {
        return (lacksRight()) ? Border.defaultBorder : right.getTopBorder();
    }

    final Border getLeftBorder()
    {
        return lacksLeft() ? Border.defaultBorder : leftBorder;
    }

    final void setLeftBorder(Border value)
    {
        leftBorder = value;
    }

    final Border getBottomLeftBorder()
    {
        return (lacksBottom()) ? Border.defaultBorder : bottom.getLeftBorder();
    }

    /**
     * Yields the default unless both horizontal neighbours exist and the left neighbour's type is
     * neither 1 nor 2.
     */
    final Border getRightBorder()
    {
        if (lacksLeft() || lacksRight() || left.type == 1 || left.type == 2)
        {
            return Border.defaultBorder;
        }

        return rightBorder;
    }

    final void setRightBorder(Border value)
    {
        rightBorder = value;
    }

    /**
     * Yields the default unless the bottom and right neighbours exist and this junction's own type
     * is neither 2 nor 3.
     */
    final Border getBottomBorder()
    {
        if (lacksBottom() || lacksRight() || type == 3 || type == 2)
        {
            return Border.defaultBorder;
        }

        return bottomBorder;
    }

    final void setBottomBorder(Border value)
    {
        bottomBorder = value;
    }

    /**
     * Starting at the left neighbour, skips leftward over junctions of type 2 or 3, stopping at
     * the first other type or at one with no left link. It then moves right via findRightmost, and
     * returns null without both horizontal neighbours.
     */
    final BorderJunction findLeftEdge()
    {
        if (lacksLeft() || lacksRight())
        {
            return null;
        }

        BorderJunction ancestor = left;

        while (ancestor != null && !ancestor.lacksLeft())
        {
            if (ancestor.type == 3 || ancestor.type == 2)
            {
                ancestor = ancestor.left;
            }
            else
            {
                break;
            }
        }

        ancestor = findRightmost(ancestor);

        return ancestor;
    }

    /**
     * Walks down from this junction while the type is 1 or 2, moves right via findRightmost, and
     * returns that junction's bottom link, which is null when the chain ended on a junction
     * without one.
     */
    final BorderJunction findBottomEdge()
    {
        if (lacksBottom() || lacksRight())
        {
            return null;
        }

        BorderJunction ancestor = this;

        while (ancestor != null && !ancestor.lacksBottom())
        {
            if (ancestor.type == 1 || ancestor.type == 2)
            {
                ancestor = ancestor.bottom;
            }
            else
            {
                break;
            }
        }

        ancestor = findRightmost(ancestor);
        if (ancestor != null)
        {
            ancestor = ancestor.bottom;
        }

        return ancestor;
    }

    final BorderJunction getTop()
    {
        return top;
    }

    final void setTop(BorderJunction value)
    {
        top = value;
    }

    final BorderJunction getRight()
    {
        return right;
    }

    final void setRight(BorderJunction value)
    {
        right = value;
    }

    final void setLeft(BorderJunction value)
    {
        left = value;
    }

    final BorderJunction getBottom()
    {
        return bottom;
    }

    final void setBottom(BorderJunction value)
    {
        bottom = value;
    }

    /**
     * Scans the right chain after the given junction and returns the first junction with a bottom
     * link, or the last junction reached if none has one. The starting junction itself is never
     * tested, and null passes straight through.
     */
    private static BorderJunction findRightmost(BorderJunction ancestor)
    {
        BorderJunction z = ancestor;

        if (z != null)
        {
            for (; z.right != null; z = z.right)
            {
                if (z.right.bottom != null)
                {
                    z = z.right;
                    break;
                }
            }

            ancestor = z;
        }
        return ancestor;
    }

    final boolean hasFlagEight()
    {
        return (flags & 8) != 0;
    }

    final boolean hasFlagFour()
    {
        return (flags & 4) != 0;
    }

    final boolean hasFlagTwo()
    {
        return (flags & 2) != 0;
    }

    final boolean hasFlagOne()
    {
        return (flags & 1) != 0;
    }

    /**
     * Only kinds 1 and 2 come from pair matches, so only they give the side bits meaning.
     */
    final boolean hasKind()
    {
        return joinKind == 1 || joinKind == 2;
    }

    /**
     * Counts distinct sides taking part in a join; e.g. top-left plus left-right matches set flags
     * 1|4|2 and give 3.
     */
    final int countSides()
    {
        if (!hasKind())
        {
            return 0;
        }

        int result = 0;
        if (hasFlagOne())
        {
            ++result;
        }
        if (hasFlagTwo())
        {
            ++result;
        }
        if (hasFlagFour())
        {
            ++result;
        }
        if (hasFlagEight())
        {
            ++result;
        }
        return result;
    }

    final boolean isKindTwo()
    {
        return joinKind == 2;
    }

    final boolean isKindThree()
    {
        return joinKind == 3;
    }

    final boolean isKindFour()
    {
        return joinKind == 4;
    }

    /**
     * The low 32 bits of point hold x as float bits, y comes from PackedPoint, and both shifted
     * values are packed again.
     */
    final void offset(float x, float y)
    {
        point = PackedPoint.packFloats(Float.intBitsToFloat((int) point) + x, PackedPoint.unpackY(point) + y);
    }

    /**
     * Inserts a new junction at x only when x lies strictly between this junction's x and the
     * right neighbour's x, or beyond this x with no right neighbour; an equal or NaN x returns
     * null. E.g. with this at 10 and right at 20, x=15 links the new junction between them, its
     * top pointing to this and the old right's top repointed to it.
     */
    final BorderJunction insertRightAt(float x)
    {
        BorderJunction ancestor = this;
        BorderJunction e = right;

        boolean canInsert = Float.intBitsToFloat((int) point) < x && (lacksRight() || x < Float.intBitsToFloat((int) right.point));
        if (!canInsert)
        {
            return null;
        }

        ancestor = new BorderJunction();
        ancestor.setPoint(PackedPoint.packFloats(x, PackedPoint.unpackY(point)));
        ancestor.setRight(e);
        ancestor.setTop(this);

        right = ancestor;

        if (e != null)
        {
            e.top = ancestor;
        }
        return ancestor;
    }

    /**
     * With a top link the work is handed to that junction, so it succeeds only between it and its
     * right neighbour. Without one, a new head is created to the left, whose own top stays null.
     */
    final BorderJunction insertLeftAt(float x)
    {
        if (!lacksTop())
        {
            return top.insertRightAt(x);
        }

        boolean canInsert = x < Float.intBitsToFloat((int) point);
        if (!canInsert)
        {
            return null;
        }

        BorderJunction ancestor = new BorderJunction();
        ancestor.setPoint(PackedPoint.packFloats(x, PackedPoint.unpackY(point)));
        ancestor.setRight(this);

        top = ancestor;

        return ancestor;
    }

    /**
     * Follows top links to the junction that has none, which is the head of a chain built by the
     * insert methods.
     */
    final BorderJunction getTopmost()
    {
        BorderJunction ancestor = this;
        BorderJunction last;

        do
        {
            last = ancestor;
        } while ((ancestor = ancestor.top) != null);
        return last;
    }

    final void setType(int value)
    {
        type = value;
    }

    /**
     * x is stored as float bits in the low 32 bits, and y is read through PackedPoint.unpackY.
     */
    private long point = 0;
    private Border topBorder;
    private Border leftBorder;
    private Border rightBorder;
    private Border bottomBorder;
    private BorderJunction top;
    private BorderJunction right;
    private BorderJunction left;
    private BorderJunction bottom;
    /**
     * 0 to 4, as set by computeJoin.
     */
    private int joinKind;
    /**
     * Bitmask of sides in a matching pair: 1 top, 2 right neighbour's top, 4 left, 8 bottom
     * neighbour's left.
     */
    private int flags;
    /**
     * Set from outside; it steers findLeftEdge and findBottomEdge and which borders getRightBorder
     * and getBottomBorder yield as the default.
     */
    private int type;
}
