/*
 * Draws one border run between two border junctions onto a render stack. configure sorts the pair
 * into a border type from 0 to 7, then works out and adjusts the endpoints, then adds one shape
 * per drawn band. For types 0 and 2 with the shadow flag set, it also adds a shadow line. The
 * float coordinate fields are shared working state: adjustEndpoints, extendForCorners and
 * addLineWidthToY must run in that order before drawSegments. drawSegments shifts those fields
 * band by band, which is why drawEndCap reloads them. Types 6 and 7 are diagonal; offsets along
 * the run apply to Y for 1, 2 and 5 and to X for 0, 3 and 4.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.Canvas2;
import tika.words.internal.ColorValue;
import tika.words.internal.Glyph2;
import tika.words.internal.HsbColor;
import tika.words.internal.ImageSource;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.ShapeElement;
import tika.words.internal.StrokeStyle;
import tika.words.internal.TypeSubstitution;

/**
 * Segment joiner between border junction nodes.
 * Joins two points with a line and applies appropriate decoration style.
 */
final class SegmentJoiner {

    /**
     * The junction the run starts at; getBorder always reads the border from this junction, never
     * from secondCell.
     */
    private BorderJunction firstCell;
    private BorderJunction secondCell;

    /**
     * Working endpoint coordinates. configure seeds them from the junction points, then every
     * adjustment and shift step changes them in place.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * Code 0 to 7 from classifyBorderType. It picks the branch in almost every helper, and helpers
     * with no case for it throw IllegalStateException.
     */
    private int borderType;
    /**
     * When true, adjustEndpoints runs, and needsEndExtension is blocked for types 1, 2 and 5.
     */
    private boolean joined;

    /**
     * End-trim tables indexed by band index. Each entry says how many trailing entries of the
     * end's dash array sumDashes adds up to push that band's endpoint back; odd slots are gaps and
     * hold 0. The three-way tables serve patterns of length 3 and the four-way ones length 5;
     * selectPattern picks A, B or C.
     */
    private static int[] threeWayPatternA = new int[] { 3, 0, 1 };
    private static int[] threeWayPatternB = new int[] { 1, 0, 3 };
    private static int[] threeWayPatternC = new int[] { 1, 0, 1 };

    private static int[] fourWayPatternA = new int[] { 5, 0, 3, 0, 1 };
    private static int[] fourWayPatternB = new int[] { 1, 0, 3, 0, 5 };
    private static int[] fourWayPatternC = new int[] { 1, 0, 3, 0, 1 };

    /**
     * Configures joiner by specified border junctions.
     *
     * @param start edge cell to start from, non null.
     * @param end edge cell to end at, non null.
     * @param isJoined if true the end points are adjusted to the joined borders.
     */
    final void configure(
        BorderJunction start,
        BorderJunction end,
        boolean isJoined,
        RenderStateStack canvas) {

        this.firstCell = start;
        this.secondCell = end;
        // Classification must come before the coordinate steps, because every one of them branches
        // on borderType.
        this.borderType = classifyBorderType(start, end);
        this.joined = isJoined;
        this.startX = PackedPoint.unpackX(firstCell.getPoint());
        this.startY = PackedPoint.unpackY(firstCell.getPoint());
        this.endX = PackedPoint.unpackX(secondCell.getPoint());
        this.endY = PackedPoint.unpackY(secondCell.getPoint());

        // Order matters: joined adjustment, then corner extension, then the type 4 Y shift.
        // drawSegments uses the resulting coordinates and leaves them shifted.
        adjustEndpoints();
        extendForCorners();
        addLineWidthToY();
        drawSegments(canvas);

        if (hasShadow()) {
            drawEndCap(canvas);
        }
    }

    /**
     * Type 4 only: adds the full line extent to both Y values, so extent 1.5 turns y 20 into 21.5.
     */
    private void addLineWidthToY() {
        if (borderType != 4) {
            return;
        }
        startY += getBorder().getLineExtent();
        endY += getBorder().getLineExtent();
    }

    /**
     * Applies only to joined runs. For types 0, 3 and 4 it first pushes each X outward by half the
     * junction's edge offset, so start x 10 with a crossing border 4 wide becomes 8. It then
     * shifts by the border's own extent: half of it along X for 1, 2 and 5. For type 0 it sets
     * startY to endY before adding the full extent to both.
     */
    private void adjustEndpoints() {
        if (!joined) {
            return;
        }
        if (isCentered()) {
            long ptStart = startPoint(getEdgeOffset(firstCell) / 2.0f);
            startX = PackedPoint.unpackX(ptStart);
            startY = PackedPoint.unpackY(ptStart);

            long ptEnd = endPoint(getEdgeOffset(secondCell) / 2.0f);
            endX = PackedPoint.unpackX(ptEnd);
            endY = PackedPoint.unpackY(ptEnd);
        }
        switch (borderType) {
            case 1:
                startX -= getBorder().getLineExtent() / 2.0f;
                endX -= getBorder().getLineExtent() / 2.0f;
                break;
            case 0:
                startY = endY;
                startY += getBorder().getLineExtent();
                endY += getBorder().getLineExtent();
                break;
            case 2:
                startX += getBorder().getLineExtent() / 2.0f;
                endX += getBorder().getLineExtent() / 2.0f;
                break;
            case 5:
                // A type 5 run whose end junction has no bottom link but has flag two takes its
                // end Y from the right neighbour's point instead.
                if (secondCell.lacksBottom() && secondCell.hasFlagTwo()) {
                    endY = PackedPoint.unpackY(secondCell.getRight().getPoint());
                }
                startX += getBorder().getLineExtent() / 2.0f;
                endX += getBorder().getLineExtent() / 2.0f;
                break;
            // Types 3, 4, 6 and 7 are left as they are.
        }
    }

    /**
     * Moves each end by the edge offset with the sign flipped from adjustEndpoints. startPoint(-w)
     * raises the start coordinate and endPoint(-w) lowers the end one, so type 1 with w 2 moves
     * startY from 10 to 12. Diagonal runs instead add the widest top-side border found from their
     * junction: to startY for type 6, to endY for type 7.
     */
    private void extendForCorners() {
        if (needsStartExtension()) {
            long ptStart = startPoint(-getEdgeOffset(firstCell));
            this.startX = PackedPoint.unpackX(ptStart);
            this.startY = PackedPoint.unpackY(ptStart);
        }
        if (needsEndExtension()) {
            long ptEnd = endPoint(-getEdgeOffset(secondCell));
            this.endX = PackedPoint.unpackX(ptEnd);
            this.endY = PackedPoint.unpackY(ptEnd);

        }
        if (borderType == 6) {
            float h = maxLineWidth(firstCell);
            startY += h;
        }
        if (borderType == 7) {
            float h = maxLineWidth(secondCell);
            endY += h;
        }
    }

    /**
     * Walks two chains from the same junction, up through getTop and right through getRight,
     * keeping the largest top or right-top border extent. The start junction is checked in both
     * walks, missing borders are skipped, and if none are present the result is 0.
     */
    private static float maxLineWidth(BorderJunction start) {
        float result = 0.0f;
        for (BorderJunction current = start;
            current != null; current = current.getTop()) {
            if (current.getTopBorder() != null) {
                result = Math.max(result,
                        current.getTopBorder().getLineExtent());
            }
        }
        for (BorderJunction current = start;
            current != null; current = current.getRight()) {
            if (current.getRightTopBorder() != null) {
                result = Math.max(result,
                        current.getRightTopBorder().getLineExtent());
            }
        }
        return result;
    }

    /**
     * Always true for types 1, 2 and 5; for 0, 3 and 4 it depends on hasKind or isKindFour of the
     * start junction. Returning false for diagonals also keeps getEdgeOffset, which has no case
     * for 6 or 7, from being reached.
     */
    private boolean needsStartExtension() {
        if (isDiagonal()) {
            return false;
        }
        if (isLeftOrTop()) {
            return true;
        }
        if (firstCell.hasKind()) {
            return true;
        }
        if (firstCell.isKindFour()) {
            return true;
        }
        return false;
    }

    /**
     * For types 1, 2 and 5 the end moves only when the end junction has no bottom link and the run
     * is not joined. For 0, 3 and 4 the end junction's kind decides.
     */
    private boolean needsEndExtension() {
        if (isDiagonal()) {
            return false;
        }
        if (isLeftOrTop()) {
            if (secondCell.lacksBottom() && !joined) {
                return true;
            }
            return false;
        }
        if (secondCell.isKindFour()) {
            return true;
        }
        if (secondCell.hasKind()) {
            return true;
        }
        return false;
    }

    /**
     * Width of the crossing border at a junction that trims or extends this run. The side read
     * depends on the type, and for types 4 and 5 also on the junction's flags. Only types 0 to 5
     * reach it; 6 and 7 would throw.
     */
    private float getEdgeOffset(BorderJunction jaeExtended) {
        switch (borderType) {
            case 1:
                return jaeExtended.getRightTopBorder().getLineExtent();
            case 0:
                return jaeExtended.getLeftBorder().getLineExtent();
            case 2:
                return jaeExtended.getTopBorder().getLineExtent();
            case 3:
                return jaeExtended.getBottomLeftBorder().getLineExtent();
            case 5:
                if (jaeExtended.hasFlagTwo()) {
                    return jaeExtended.getRightTopBorder().getLineExtent();
                }
                return jaeExtended.getTopBorder().getLineExtent();
            case 4:
                if (jaeExtended.hasFlagFour()) {
                    return jaeExtended.getLeftBorder().getLineExtent();
                }
                return jaeExtended.getBottomLeftBorder().getLineExtent();
        }
        throw new IllegalStateException("Unexpected border type.");
    }

    // This method draws one or many lines between corresponding
    // endpoint node points.
    private void drawSegments(RenderStateStack canvas) {

        // When the start junction calls for a trim, takes the trim table and a dash array. The
        // dash order is isReversedOrder XOR usesPrimaryFlag XOR usesTertiaryFlag, flipped again
        // for isKindTwo junctions. Type 0 with frame set gives false ^ true ^ true = false. A null
        // table from getPatternFor leaves the start untrimmed.
        boolean startPatternGiven = false;
        float[] startDashArray = null;
        int[] startDashFormat = null;

        if (hasStartPattern()) {
            boolean isReversed = isReversedOrder()
                ^ usesPrimaryFlag()
                ^ usesTertiaryFlag();
            if (firstCell.isKindTwo()) {
                isReversed = !isReversed;
            }
            startDashArray = getDashArray(isReversed);
            startDashFormat = getPatternFor(firstCell);
            startPatternGiven = startDashFormat != null;
        }

        // The end side mirrors this, using usesSecondaryFlag, usesQuaternaryFlag and the end
        // junction.
        boolean endPatternGiven = false;
        float[] endDashArray = null;
        int[] endDashFormat = null;

        if (hasEndPattern()) {
            boolean isReversed = isReversedOrder()
                ^ usesSecondaryFlag()
                ^ usesQuaternaryFlag();
            if (secondCell.isKindTwo()) {
                isReversed = !isReversed;
            }
            endDashArray = getDashArray(isReversed);
            endDashFormat = getPatternFor(secondCell);
            endPatternGiven = endDashFormat != null;
        }

        // Direction ratios of the run, used only for diagonals. For straight runs they stay 0, and
        // each shift goes through shiftAlongNormal instead.
        double sinA = 0.0;
        double cosA = 0.0;
        if (isDiagonal()) {
            float yDiff = Math.abs(endY - startY);
            float xDiff = Math.abs(endX - startX);
            double distance = Math.sqrt(yDiff * yDiff + xDiff * xDiff);
            // sinA is the X share and cosA the Y share of the run length, so a run 3 across and 4
            // down gives sinA 0.6 and cosA 0.8.
            sinA = xDiff / distance;
            cosA = yDiff / distance;
            // Moves the starting position back across the run by half the line extent before the
            // bands are laid out.
            shiftDiagonal(
                (float)-(getBorder().getLineExtent() / 2.0f * cosA),
                (float)-(getBorder().getLineExtent() / 2.0f * sinA));
        }

        // Each dash entry is a band across the line's thickness: even indexes are drawn, odd ones
        // are gaps. The coordinates move half a band before drawing and half after, so each band
        // is drawn at its centre. For {1, 2, 1}, bands are drawn at offsets 0.5 and 3.5, and the
        // coordinates end 4 further on.
        float[] dashArray = getDashArray(isReversedOrder());
        for (int i = 0; i < dashArray.length; i++) {
            float offsetX = dashArray[i] / 2.0f;
            float shiftX = (float)(dashArray[i] / 2.0f * cosA);
            float shiftY = (float)(dashArray[i] / 2.0f * sinA);
            if (isDiagonal()) {
                shiftDiagonal(shiftX, shiftY);
            } else {
                shiftAlongNormal(offsetX);
            }

            if (!MathUtil.isOdd(i)) {
                long startPt;
                // With a trim table, the start moves back by the sum of the trailing start dashes
                // named for this band. Table {3, 0, 1} over dashes {1, 2, 1} moves band 0 back by
                // 4 and band 2 back by 1. Indexing the table by i assumes it is at least as long
                // as dashArray.
                if (startPatternGiven) {
                    startPt = startPoint(sumDashes(
                        startDashFormat[i], startDashArray));
                } else {
                    startPt = PackedPoint.packFloats(startX, startY);
                }

                long endPt;
                if (endPatternGiven) {
                    endPt = endPoint(sumDashes(
                        endDashFormat[i], endDashArray));
                } else {
                    endPt = PackedPoint.packFloats(endX, endY);
                }

                // Describes the segment; the values are not used further.
                Object[] segmentInfo = new Object[] {
                    Math.abs(PackedPoint.unpackX(startPt) - PackedPoint.unpackX(endPt)) < 0.005f ? "horizontal"
                        : Math.abs(PackedPoint.unpackY(startPt) - PackedPoint.unpackY(endPt)) < 0.005f
                            ? "vertical" : "diagonal",
                    PackedPoint.unpackX(startPt),
                    PackedPoint.unpackY(startPt),
                    PackedPoint.unpackX(endPt),
                    PackedPoint.unpackY(endPt)
                };
                // Art borders tile images along the band using the band width; other styles build
                // a line shape. That shape is null for style 0, and then nothing is appended.
                Glyph2 shape = getBorder().isArtBorder()
                    ? createStyledBorder(startPt, endPt, dashArray[i])
                    : createLineShape(startPt, endPt, i, dashArray);

                if (shape != null) {
                    canvas.append(shape);
                }
            }
            if (isDiagonal()) {
                shiftDiagonal(shiftX, shiftY);
            } else {
                shiftAlongNormal(offsetX);
            }
        }
    }

    /**
     * Part of the start-side reversal XOR: true for types 0, 2, 4 and 5, false for 1 and 3.
     * Diagonals never get here, because hasStartPattern excludes them.
     */
    private boolean usesPrimaryFlag() {
        boolean usePrimaryFlag;
        switch (borderType) {
            case 0:
            case 4:
                usePrimaryFlag = true;
                break;
            case 1:
                usePrimaryFlag = false;
                break;
            case 2:
            case 5:
                usePrimaryFlag = true;
                break;
            case 3:
                usePrimaryFlag = false;
                break;
            default:
                throw new IllegalStateException(
                    "Unknown border type.");
        }
        return usePrimaryFlag;
    }

    /**
     * The exact opposite of usesPrimaryFlag for types 0 to 5; feeds the end-side XOR.
     */
    private boolean usesSecondaryFlag() {
        boolean useSecondaryFlag;
        switch (borderType) {
            case 0:
            case 4:
                useSecondaryFlag = false;
                break;
            case 1:
                useSecondaryFlag = true;
                break;
            case 2:
            case 5:
                useSecondaryFlag = false;
                break;
            case 3:
                useSecondaryFlag = true;
                break;
            default:
                throw new IllegalStateException(
                    "Unknown border type.");
        }
        return useSecondaryFlag;
    }

    /**
     * Only types 0 and 2 depend on the border's frame flag; the other non-diagonal types give
     * false.
     */
    private boolean usesTertiaryFlag() {
        boolean useTertiaryFlag;
        switch (borderType) {
            case 0:
            case 2:
                useTertiaryFlag = getBorder().getFrame();
                break;
            case 1:
            case 3:
            case 4:
            case 5:
                useTertiaryFlag = false;
                break;
            default:
                throw new IllegalStateException(
                    "Unknown border type.");
        }
        return useTertiaryFlag;
    }

    /**
     * End-side counterpart. Types 3 and 4 follow the frame flag. Types 1 and 2 follow it only when
     * the end junction lacks a bottom link (type 1) or has one (type 2). Types 0 and 5 give false.
     */
    private boolean usesQuaternaryFlag() {
        boolean useQuaternaryFlag;
        switch (borderType) {
            case 1:
                if (secondCell.lacksBottom() && getBorder().getFrame()) {
                    useQuaternaryFlag = true;
                } else {
                    useQuaternaryFlag = false;
                }
                break;
            case 2:
                if (!secondCell.lacksBottom() && getBorder().getFrame()) {
                    useQuaternaryFlag = true;
                } else {
                    useQuaternaryFlag = false;
                }
                break;
            case 4:
            case 3:
                useQuaternaryFlag = getBorder().getFrame();
                break;
            case 5:
            case 0:
                useQuaternaryFlag = false;
                break;
            default:
                throw new IllegalStateException(
                    "Unknown border type.");
        }
        return useQuaternaryFlag;
    }

    /**
     * Base band order for the whole run, also used for the colour order of style 24 and 25
     * strokes. It covers the diagonal types because drawSegments calls it for every run.
     */
    private boolean isReversedOrder() {
        boolean isReversed;
        switch (borderType) {
            case 0:
            case 2:
                isReversed = !getBorder().getFrame();
                break;
            case 4:
            case 5:
                isReversed = true;
                break;
            case 1:
            case 3:
            case 6:
            case 7:
                isReversed = false;
                break;
            default:
                throw new IllegalStateException(
                    "Unknown border type.");
        }
        return isReversed;
    }

    /**
     * Gets the style's band widths scaled by getStrokeWidth and reverses them in place when asked.
     * This also flips the order in which bands are laid across the line.
     */
    private float[] getDashArray(boolean isReversed) {
        float[] mas = Border.getScaledPattern(
                getBorder().getLineStyle(),
                getStrokeWidth());

        if (isReversed) {
            ArrayUtil2.reverse(
                mas,
                0,
                mas.length);
        }
        return mas;
    }

    /**
     * Dash pattern at unit scale; when the style has none, the stroke is left unchanged.
     */
    private void applyLineStyle(StrokeStyle shape) {
        float[] dashArray = Border.getDashPattern(
            getBorder().getLineStyle(),
            1.0f);
        if (dashArray != null) {
            shape.setDashPattern(dashArray);
        }
    }

    /**
     * Reloads the junction points because drawSegments left the fields shifted. hasShadow lets
     * only types 0 and 2 reach here. The line is offset half an extent across the run, and its
     * start moves one extent along it; type 2 also extends its end by one extent. Type 0 with
     * extent 2 from (0,10) to (50,10) gives a default-colour line of width 2 from (2,11) to
     * (50,11).
     */
    private void drawEndCap(RenderStateStack canvas) {
        this.startX = PackedPoint.unpackX(firstCell.getPoint());
        this.startY = PackedPoint.unpackY(firstCell.getPoint());
        this.endX = PackedPoint.unpackX(secondCell.getPoint());
        this.endY = PackedPoint.unpackY(secondCell.getPoint());
        if (!isDiagonal()) {
            shiftAlongNormal(-getBorder().getLineExtent() / 2.0f);
        }
        long ptStart = startPoint(-getBorder().getLineExtent());
        float factor;
        if (isCentered()) {
            factor = 0f;
        } else {
            factor = 1f;
        }
        long ptEnd =
            endPoint(getBorder().getLineExtent() * factor);
        ShapeElement lineShape = ShapeElement.fromPoint(
            ptStart,
            ptEnd);
        lineShape.setGeometry(new StrokeStyle(
            ColorValue.DEFAULT,
            getBorder().getLineExtent()));

        canvas.append(lineShape);
    }

    /**
     * Moves both endpoints across the run by the offset, with direction set by type: +X for 1, -X
     * for 2 and 5, -Y for 0 and 4, +Y for 3. Diagonals throw here and must use shiftDiagonal.
     */
    private void shiftAlongNormal(float offsetX) {
        switch (borderType) {
            case 1:
                startX += offsetX;
                endX += offsetX;
                break;
            case 0:
            case 4:
                startY -= offsetX;
                endY -= offsetX;
                break;
            case 2:
            case 5:
                startX -= offsetX;
                endX -= offsetX;
                break;
            case 3:
                startY += offsetX;
                endY += offsetX;
                break;
            default:
                throw new IllegalStateException(
                    "Unexpected border type.");
        }
    }

    /**
     * Moves both endpoints across a diagonal run. For type 6, X goes against the offset; for type
     * 7 it goes with it. Y always follows the offset.
     */
    private void shiftDiagonal(float offsetX, float offsetY) {
        switch (borderType) {
            case 6:
                startX -= offsetX;
                endX -= offsetX;
                startY += offsetY;
                endY += offsetY;
                break;

            case 7:
                startX += offsetX;
                endX += offsetX;
                startY += offsetY;
                endY += offsetY;
                break;

            default:
                throw new IllegalStateException(
                    "Unexpected border type.");
        }
    }

    /**
     * Moves the start back by offset, along Y for types 1, 2 and 5 and along X otherwise; a
     * negative offset moves it forward. endPoint mirrors this by adding the offset. So positive
     * offsets at both ends move them apart when the start lies before the end.
     */
    private long startPoint(float offset) {
        long p;
        if (isLeftOrTop()) {
            p = PackedPoint.packFloats(
                startX,
                startY - offset);
        } else {
            p = PackedPoint.packFloats(
                startX - offset,
                startY);
        }
        return p;
    }

    private long endPoint(float offset) {
        long p;
        if (isLeftOrTop()) {
            p = PackedPoint.packFloats(
                endX,
                endY + offset);
        } else {
            p = PackedPoint.packFloats(
                endX + offset,
                endY);
        }
        return p;
    }

    /**
     * Returns the trim table for the border's pattern length, 5 or 3. Any other length gives null,
     * which drawSegments treats as no trim at that end.
     */
    private int[] getPatternFor(BorderJunction jae) {
        switch (getBorder().getPatternLength()) {
            case 5:
                return selectPattern(
                    jae,
                    fourWayPatternA,
                    fourWayPatternB,
                    fourWayPatternC);
            case 3:
                return selectPattern(
                    jae,
                    threeWayPatternA,
                    threeWayPatternB,
                    threeWayPatternC);
            default:
                return null;
        }
    }

    /**
     * Chooses by how many borders meet at the junction. Four always give C. Three or two give A,
     * except for types 4 and 5, where the junction's flags decide. With three sides, both relevant
     * flags give C, only the first gives A, and otherwise B. With two sides, the first flag alone
     * picks A over B. Other counts throw.
     */
    private int[] selectPattern(
            BorderJunction jae,
            int[] patternA,
            int[] patternB,
            int[] patternC) {
        switch (jae.countSides()) {
            case 3:
                switch (borderType) {
                    case 5:
                        if (jae.hasFlagOne() && jae.hasFlagTwo()) {
                            return patternC;
                        }
                        if (jae.hasFlagOne()) {
                            return patternA;
                        }
                        return patternB;
                    case 4:
                        if (jae.hasFlagFour() && jae.hasFlagEight()) {
                            return patternC;
                        }
                        if (jae.hasFlagFour()) {
                            return patternA;
                        }
                        return patternB;
                    default:
                        return patternA;
                }

            case 4:
                return patternC;

            case 2:
                switch (borderType) {
                    case 5:
                        if (jae.hasFlagOne()) {
                            return patternA;
                        }
                        return patternB;
                    case 4:
                        if (jae.hasFlagFour()) {
                            return patternA;
                        }
                        return patternB;
                    default:
                        return patternA;
                }

            default:
                throw new IllegalStateException(
                    "Unexpected number of connected borders at a point.");
        }
    }

    /**
     * Adds up the last count entries of dashes, walking back from the end: count 2 over {1, 2, 3}
     * gives 5, and count 0 gives 0. A count above the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    private static float sumDashes(int count, float[] dashes) {
        float sum = 0.0f;
        int j = dashes.length - 1;
        while (count > 0) {
            sum += dashes[j];
            --j;
            --count;
        }
        return sum;
    }

    /**
     * Diagonals never get end trimming. For types 1, 2 and 5 the start junction's flag eight turns
     * it on; for 0, 3 and 4 its flag two does.
     */
    private boolean hasStartPattern() {
        if (isDiagonal()) {
            return false;
        }
        if (isLeftOrTop()) {
            if (firstCell.hasFlagEight()) {
                return true;
            }
        } else {
            if (firstCell.hasFlagTwo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same check at the end junction, with flags four and one.
     */
    private boolean hasEndPattern() {
        if (isDiagonal()) {
            return false;
        }
        if (isLeftOrTop()) {
            if (secondCell.hasFlagFour()) {
                return true;
            }
        } else {
            if (secondCell.hasFlagOne()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the shape for one band. The listed plain styles draw a straight line as wide as the
     * band. Wavy and stroker styles 20, 21 and 23 span the full line extent, oriented by
     * isCentered. Styles 24 and 25 use a shaded stroke whose colour follows the band index. Style
     * 0 gives null; 4 and unknown styles throw.
     */
    private ShapeElement createLineShape(
            long pathStart,
            long pathEnd,
            int index,
            float[] dashArray) {
        float width = dashArray[index];
        ShapeElement lineShape = null;

        switch (getBorder().getLineStyle()) {
            case 0:
                break;

            case 22:
            case 26:
            case 1:
            case 2:
            case 3:
            case 6:
            case 27:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                lineShape = NodeUtils.createLine(
                    pathStart,
                    pathEnd,
                    width,
                    getColor());
                break;

            case 20:
                lineShape = NodeUtils.createWavyLine(
                    pathStart,
                    pathEnd,
                    getBorder().getLineExtent(),
                    getColor(),
                    isCentered());
                break;

            case 21:
                lineShape = NodeUtils.createDoubleWavyLine(
                    pathStart,
                    pathEnd,
                    getBorder().getLineExtent(),
                    getColor(),
                    isCentered());
                break;

            case 23:
                lineShape = NodeUtils.createStrokerLine(
                    pathStart,
                    pathEnd,
                    getBorder().getLineExtent(),
                    getColor(),
                    isCentered());
                break;

            case 24:
                lineShape = NodeUtils.createStrokedLine(
                    pathStart,
                    pathEnd,
                    createBorderStroke(index, width, false));
                break;

            case 25:
                lineShape = NodeUtils.createStrokedLine(
                    pathStart,
                    pathEnd,
                    createBorderStroke(index, width, true));
                break;

            case 4:
            default:
                throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\n" +
                    "Parameter name: Unknown border line style");
        }
        if (lineShape != null) {
            // A single-band style can still be dashed, so its dash pattern goes on the stroke;
            // styles with more bands skip this.
            if (dashArray.length == 1) {
                applyLineStyle(lineShape.getGeometry());
            }
        }

        return lineShape;
    }

    private Canvas2 createStyledBorder(
        long pathStart,
        long pathEnd,
        float lineWidth) {
        return createPatternSegments(pathStart, pathEnd, lineWidth, isCentered());
    }

    /**
     * Tiles border-art images from start to end. Types 0, 3 and 4 are measured along X and get a
     * square corner tile of side lineWidth at each end; other types get only middle tiles along Y.
     * The art's ratio gives tile length in line widths, and leftover length is spread as gap over
     * the middle tiles. Length 105, width 10, ratio 2 gives steps 10, four of 21.25, and 10.
     */
    private Canvas2 createPatternSegments(
            long startPoint,
            long endPoint,
            float lineWidth,
            boolean isCentered) {
        BorderArt art = PageBorderArts.getBorderArt(getBorder().getLineStyle());

        float length;
        if (isCentered) {
            length = PackedPoint.unpackX(endPoint)
                     - PackedPoint.unpackX(startPoint);
        } else {
            length = PackedPoint.unpackY(endPoint)
                     - PackedPoint.unpackY(startPoint);
        }
        float altLength = isCentered ? art.getHorizontalRatio() : art.getVerticalRatio();

        altLength = computeSegmentLength(
            altLength,
            length,
            lineWidth,
            isCentered);

        int segmentCount = countSegments(
            length,
            lineWidth,
            altLength,
            isCentered);
        float gap = computeSegmentGap(
            length,
            lineWidth,
            altLength,
            isCentered);

        float offset = 0.0f;
        Canvas2 canvas = new Canvas2();

        for (int i = 0; i < segmentCount; ++i) {
            int role = segmentRole(i, segmentCount, isCentered);
            float step = scaleByStep(
                lineWidth,
                altLength,
                gap,
                role);
            long formSize = isCentered
                            ? (PackedFloatPair.packFloats(step, lineWidth))
                            : (PackedFloatPair.packFloats(lineWidth, step));
            long formStartPoint = offsetPoint(
                startPoint,
                offset,
                lineWidth,
                isCentered);

            // Each tile is an art piece chosen by border type and role, placed at the running
            // offset and sized step long by lineWidth across.
            ImageSource brush = new ImageSource(
                formStartPoint,
                formSize,
                art.getPiece(borderType, role));

            applyColorTo(brush, getColor());

            canvas.add(brush);
            offset += step;
        }
        return canvas;
    }

    /**
     * Art is drawn in the default colour, so any other border colour is applied by substituting it
     * for the default.
     */
    private static void applyColorTo(ImageSource shapeData, ColorValue color) {
        if (ColorValue.areEqual(color, ColorValue.DEFAULT)) {
            return;
        }
        TypeSubstitution colorsOp = new TypeSubstitution(
            ColorValue.DEFAULT,
            color);
        shapeData.ensureSubstitutions();
        shapeData.getSubstitutions().add(colorsOp);
    }

    /**
     * Shrinks the tile ratio when one middle tile would not fit in the space left after the corner
     * tiles. Along Y, length 15, width 10 and ratio 2 give 1.5.
     */
    private static float computeSegmentLength(
            float segmentLength,
            float length,
            float lineWidth,
            boolean isCentered) {
        float staticSize = length - (isCentered ? 2 : 0) * lineWidth;
        if (staticSize < lineWidth * segmentLength) {
            segmentLength = staticSize / lineWidth;
        }
        return segmentLength;
    }

    /**
     * Roles 0 and 2 mark the first and last tile on X-measured runs; every other tile is role 1.
     */
    private static int segmentRole(int i, int segmentCount, boolean isCentered) {
        if (isCentered) {
            if (i == 0) {
                return 0;
            }
            if (i == segmentCount - 1) {
                return 2;
            }
            return 1;
        }
        return 1;
    }

    /**
     * Corner roles take a square of lineWidth; middle tiles take their ratio length plus the
     * shared gap.
     */
    private static float scaleByStep(
            float lineWidth,
            float segmentLength,
            float gap,
            int role) {
        float step = lineWidth;
        if (role == 1) {
            step = lineWidth * segmentLength + gap;
        }
        return step;
    }

    /**
     * Places a tile at offset along the run and centres it across the run by stepping back half
     * the line width.
     */
    private static long offsetPoint(
            long startPoint, float offset,
            float lineWidth,
            boolean isCentered) {
        long formStart;
        if (isCentered) {
            formStart = PackedPoint.packFloats(
                    PackedPoint.unpackX(startPoint) + offset,
                    PackedPoint.unpackY(startPoint) - lineWidth / 2.0f);
        } else {
            formStart = PackedPoint.packFloats(
                    PackedPoint.unpackX(startPoint) - lineWidth / 2.0f,
                    PackedPoint.unpackY(startPoint) + offset);
        }
        return formStart;
    }

    /**
     * Corner tiles plus as many whole middle tiles as fit, rounded down: length 100, width 10,
     * ratio 2 on X gives 2 + 4 = 6. A 0 by 0 division gives NaN, which the int cast turns into 0.
     */
    private static int countSegments(
            float length,
            float lineWidth,
            float segmentLength,
            boolean isCentered) {
        return (isCentered ? 2 : 0)
            + (int)((length - (isCentered ? 2 : 0) * lineWidth)
                / (lineWidth * segmentLength));
    }

    /**
     * Spreads what the whole middle tiles leave over among them. With length 105, width 10 and
     * ratio 2 on X, the leftover 5 over 4 tiles gives 1.25.
     */
    private static float computeSegmentGap(
            float length,
            float lineWidth,
            float segmentLength,
            boolean isCentered) {
        int segmentCount = countSegments(
            length,
            lineWidth,
            segmentLength,
            isCentered);
        return (length - (isCentered ? 2 : 0) * lineWidth
            - (segmentCount - (isCentered ? 2 : 0)) * lineWidth * segmentLength)
            / (segmentCount - (isCentered ? 2 : 0));
    }

    /**
     * Colour for band i of a style 24 or 25 stroke. Shades are laid out with spacers in the gap
     * slots: light to dark for 24, dark to light for 25, and reversed again for reversed order.
     * drawSegments draws only even i, so it never picks a spacer; i must be below 5.
     */
    private StrokeStyle createBorderStroke(
        int i,
        float lineWidth,
        boolean revertColors) {
        ColorValue[] arrFormatColors = getShadeColors();

        ColorValue[] colors;
        if (revertColors) {
            colors = new ColorValue[] {
                arrFormatColors[0],
                ColorValue.SPACER,
                arrFormatColors[1],
                ColorValue.SPACER,
                arrFormatColors[2]
            };
        } else {
            colors = new ColorValue[] {
                arrFormatColors[2],
                ColorValue.SPACER,
                arrFormatColors[1],
                ColorValue.SPACER,
                arrFormatColors[0]
            };
        }
        if (isReversedOrder()) {
            ArrayUtil2.reverse(
                colors,
                0,
                colors.length);
        }
        return new StrokeStyle(colors[i], lineWidth);
    }

    /**
     * Three shades of the border colour, darker to lighter in steps of 85 brightness, with the
     * original in the slot matching its own brightness band. Brightness 100 is in the middle band,
     * giving base minus 85, base, and base plus 85.
     */
    private ColorValue[] getShadeColors() {
        ColorValue[] arrFormatColors = new ColorValue[3];
        HsbColor hsbFormatColor = new HsbColor(getColor());

        if (hsbFormatColor.getBrightness() < 85.0f) {
            arrFormatColors[0] = getColor();
            arrFormatColors[1] = HsbColor.adjustBrightness(
                getColor(),
                85.0f);
            arrFormatColors[2] = HsbColor.adjustBrightness(
                getColor(),
                170.0f);
        } else if (hsbFormatColor.getBrightness() < 170.0f) {
            arrFormatColors[0] = HsbColor.adjustBrightness(
                getColor(),
                -85.0f);
            arrFormatColors[1] = getColor();
            arrFormatColors[2] = HsbColor.adjustBrightness(
                getColor(),
                85.0f);
        } else {
            arrFormatColors[0] = HsbColor.adjustBrightness(
                getColor(),
                -170.0f);
            arrFormatColors[1] = HsbColor.adjustBrightness(
                getColor(),
                -85.0f);
            arrFormatColors[2] = getColor();
        }
        return arrFormatColors;
    }

    /**
     * The first match wins. First comes a side both junctions lack: top gives 1, right 2, left 3,
     * bottom 0. Then the diagonal edge links give 6 and 7. Then end below start along getBottom
     * gives 5, or right of it along getRight gives 4. A pair matching none throws.
     */
    private static int classifyBorderType(
            BorderJunction start,
            BorderJunction end) {

        if (start.lacksTop() && end.lacksTop()) {
            return 1;
        }
        if (start.lacksRight() && end.lacksRight()) {
            return 2;
        }
        if (start.lacksLeft() && end.lacksLeft()) {
            return 3;
        }
        if (start.lacksBottom() && end.lacksBottom()) {
            return 0;
        }
        if (start.findBottomEdge() == end) {
            return 6;
        }
        if (start.findLeftEdge() == end) {
            return 7;
        }

        for (BorderJunction current = start.getBottom(); current != null;
                current = current.getBottom()) {
            if (current == end) {
                return 5;
            }
        }
        for (BorderJunction current = start.getRight(); current != null;
                current = current.getRight()) {
            if (current == end) {
                return 4;
            }
        }
        throw new IllegalStateException("Border type is not detected.");
    }

    /**
     * Bottom or right border for diagonals, bottom-left for types 1, 2 and 5, and right-top for 0,
     * 3 and 4.
     */
    private Border getBorder() {
        if (borderType == 6) {
            return firstCell.getBottomBorder();
        }
        if (borderType == 7) {
            return firstCell.getRightBorder();
        }
        if (isLeftOrTop()) {
            return firstCell.getBottomLeftBorder();
        }
        return firstCell.getRightTopBorder();
    }

    /**
     * An empty border colour is drawn in the default colour.
     */
    private ColorValue getColor() {
        ColorValue clr = getBorder().getColorValue();
        if (clr.isEmpty()) {
            clr = ColorValue.DEFAULT;
        }
        return clr;
    }

    private float getScaledWidth() {
        return (float)getBorder().getDisplayLineWidth();
    }

    /**
     * Width used to scale the style's band pattern. It is 1 for styles 2, 5, 26 and 27, the
     * display line width for 3, 10 to 19, 24 and 25, and the line extent for the rest.
     */
    private float getStrokeWidth() {
        float sourceWidth;
        switch (getBorder().getLineStyle()) {
            case 2:
            case 5:
                sourceWidth = 1.0f;
                break;

            case 1:
            case 20:
            case 21:
            case 6:
            case 22:
            case 7:
            case 23:
            case 8:
            case 9:
                sourceWidth = getBorder().getLineExtent();
                break;
            case 3:
            case 24:
            case 25:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                sourceWidth = getScaledWidth();
                break;

            case 26:
            case 27:
                sourceWidth = 1.0f;
                break;

            default:
                sourceWidth = getBorder().getLineExtent();
                break;
        }
        return sourceWidth;
    }

    /**
     * Shadow lines are drawn only for types 0 and 2, even when the border's shadow flag is set for
     * other types.
     */
    private boolean hasShadow() {
        if (getBorder().getShadow()) {
            if (borderType != 0 && borderType != 2) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Types 0, 3 and 4; these are measured along X in startPoint, endPoint and the art tiling, and
     * get corner tiles.
     */
    private boolean isCentered() {
        if (borderType == 3 || borderType == 0 || borderType == 4) {
            return true;
        }
        return false;
    }

    /**
     * Types 1, 2 and 5, measured along Y. Together with isCentered this covers every non-diagonal
     * type.
     */
    private boolean isLeftOrTop() {
        if (borderType == 1 || borderType == 2 || borderType == 5) {
            return true;
        }
        return false;
    }

    /**
     * Types 6 and 7, found through findBottomEdge or findLeftEdge; they skip end trimming and move
     * with shiftDiagonal.
     */
    private boolean isDiagonal() {
        if (borderType == 6 || borderType == 7) {
            return true;
        }
        return false;
    }
}
