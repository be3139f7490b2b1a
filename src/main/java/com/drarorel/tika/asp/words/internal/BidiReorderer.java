/*
 * Takes styled text runs and returns their text cut into pieces of one bidi level each. reorder
 * joins the runs into one string, wrapping each run's explicit directions in embedding controls,
 * and tracks which run owns each character. It then lets java.text.Bidi resolve the levels and
 * cuts the string wherever the owner or the level changes. Visually stored input has its
 * right-to-left pieces reversed back. Each piece also gets a character kind, computed from classes
 * that apply the algorithm's number rules. getSegments does the same for a single plain string
 * with no runs.
 */
package com.drarorel.tika.asp.words.internal;

import java.text.Bidi;
import java.util.ArrayList;

/**
 * Resolves the bidi levels of a paragraph made of runs (Unicode bidi algorithm, through
 * java.text.Bidi) and cuts the runs into segments of one level each.
 * <p>
 * The explicit directions of each run become embedding controls around its text, so nested
 * right-to-left and left-to-right embeddings resolve as in a browser. Text stored in visual order
 * (ISO-8859-8 "visual Hebrew") is turned back into logical order first.
 */
public final class BidiReorderer
{
    /**
     * Unicode embedding controls: left-to-right embedding, right-to-left embedding, and pop
     * directional formatting, which closes the latest embedding.
     */
    private static final char LRE = '\u202A';
    private static final char RLE = '\u202B';
    private static final char PDF = '\u202C';

    private BidiReorderer()
    {
    }

    /**
     * True when the text has right-to-left characters, Arabic digits or explicit bidi controls,
     * so its levels need resolving.
     */
    public static boolean hasRightToLeft(String text)
    {
        if (text == null || text.isEmpty())
            return false;
        char[] chars = text.toCharArray();
        return Bidi.requiresBidi(chars, 0, chars.length);
    }

    /**
     * Cuts one text into level segments in logical order. The paragraph direction follows the
     * first strong character. Without bidi the whole text is one left-to-right segment.
     */
    public static BidiSegment[] getSegments(String text, boolean bidi)
    {
        if (text == null || text.isEmpty())
            return new BidiSegment[0];
        if (!bidi)
            return new BidiSegment[] { new BidiSegment(0, text, 0, kindOf(resolveClasses(text), 0, text.length()), false) };

        char[] chars = text.toCharArray();
        // The default direction takes the paragraph level from the first strong character and
        // falls back to left-to-right when there is none.
        Bidi analysis = new Bidi(chars, 0, null, 0, chars.length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        // All owners are 0, so the cut splits only where the resolved level changes.
        int[] owners = new int[chars.length];
        ArrayList<Piece> pieces = cut(text, owners, analysis, resolveClasses(text));
        return toSegments(pieces, false);
    }

    /**
     * Resolves the runs of one paragraph.
     *
     * @param runs         the runs in storage order
     * @param rightToLeft  the paragraph direction
     * @param visual       the runs are stored in visual order and are turned into logical order;
     *                     their right-to-left segments are reported as Hebrew
     * @param logicalOrder return the segments in logical order; false for display order
     */
    public static BidiSegment[] reorder(BidiRun[] runs, boolean rightToLeft, boolean visual, boolean logicalOrder)
    {
        StringBuilder text = new StringBuilder();
        IntList owners = new IntList();
        ArrayList<Integer> stack = new ArrayList<Integer>();
        // The stack holds the open embeddings. Each run keeps the prefix it shares with the stack,
        // closes the deeper ones and opens its own, so embeddings shared by neighbouring runs stay
        // open across them.
        for (int i = 0; i < runs.length; i++)
        {
            BidiRun run = runs[i];
            // Embeddings are compared by direction only, so 1 and 2 count as the same
            // right-to-left level. Example: stack [0, 1] and run embeddings [0, 0] give common 1,
            // so one PDF is written, then one LRE.
            int common = 0;
            while (common < stack.size() && common < run.getEmbeddingCount()
                    && isRtl(stack.get(common)) == isRtl(run.getEmbedding(common)))
                common++;
            while (stack.size() > common)
            {
                stack.remove(stack.size() - 1);
                text.append(PDF);
                // Controls get owner -1 so that cut drops them from the output while the Bidi
                // analysis still sees them.
                owners.add(-1);
            }
            for (int level = common; level < run.getEmbeddingCount(); level++)
            {
                stack.add(run.getEmbedding(level));
                text.append(isRtl(run.getEmbedding(level)) ? RLE : LRE);
                owners.add(-1);
            }
            text.append(run.getText());
            for (int j = 0; j < run.getText().length(); j++)
                owners.add(i);
        }
        // Closes the embeddings still open after the last run so the string is balanced.
        for (int i = 0; i < stack.size(); i++)
        {
            text.append(PDF);
            owners.add(-1);
        }

        // Only reached with runs that have no text and no embeddings; runs with embeddings but
        // empty text produce controls only, and cut then returns no pieces.
        if (text.length() == 0)
            return new BidiSegment[0];

        String all = text.toString();
        char[] chars = all.toCharArray();
        // Visual text is laid out from the left whatever the paragraph direction.
        int direction = visual || !rightToLeft ? Bidi.DIRECTION_LEFT_TO_RIGHT : Bidi.DIRECTION_RIGHT_TO_LEFT;
        Bidi analysis = new Bidi(chars, 0, null, 0, chars.length, direction);
        // The owner array has one entry per character of all, controls included, so indexes in
        // owners, classes and the analysis line up.
        ArrayList<Piece> pieces = cut(all, owners.toArray(), analysis, resolveClasses(all));

        if (visual)
        {
            // Reordering by levels is its own inverse, so the display order of the stored text is
            // the logical order; the right-to-left pieces were stored reversed.
            pieces = reorderVisually(pieces);
            for (Piece piece : pieces)
            {
                // Only odd levels are right-to-left; even pieces were stored in reading order
                // already.
                if ((piece.level & 1) != 0)
                {
                    piece.text = new StringBuilder(piece.text).reverse().toString();
                    piece.hebrew = true;
                }
            }
        }

        return toSegments(pieces, !logicalOrder);
    }

    /**
     * Any non-zero direction counts as right-to-left, as in BidiRun.getEmbedding.
     */
    private static boolean isRtl(int direction)
    {
        return direction != 0;
    }

    /**
     * Cuts the text where the owner run or the level changes; embedding controls (owner -1) are
     * dropped.
     */
    private static ArrayList<Piece> cut(String text, int[] owners, Bidi analysis, byte[] classes)
    {
        ArrayList<Piece> pieces = new ArrayList<Piece>();
        int start = -1;
        // The loop runs one step past the end so that the last open piece is closed. A start of -1
        // means no piece is open.
        for (int i = 0; i <= text.length(); i++)
        {
            // A control both ends the open piece and never starts one, so text on both sides of an
            // embedding change becomes separate pieces even at equal levels.
            boolean boundary = i == text.length() || owners[i] < 0
                    || (start >= 0 && (owners[i] != owners[start] || analysis.getLevelAt(i) != analysis.getLevelAt(start)));
            if (boundary && start >= 0)
            {
                Piece piece = new Piece();
                piece.runIndex = owners[start];
                piece.text = text.substring(start, i);
                // Every character of a piece has the same level, so the level at its start stands
                // for the whole piece.
                piece.level = analysis.getLevelAt(start);
                piece.kind = kindOf(classes, start, i);
                pieces.add(piece);
                start = -1;
            }
            if (i < text.length() && owners[i] >= 0 && start < 0)
                start = i;
        }
        return pieces;
    }

    private static ArrayList<Piece> reorderVisually(ArrayList<Piece> pieces)
    {
        int count = pieces.size();
        byte[] levels = new byte[count];
        Object[] objects = new Object[count];
        for (int i = 0; i < count; i++)
        {
            levels[i] = (byte) pieces.get(i).level;
            objects[i] = pieces.get(i);
        }
        // Pieces are moved as whole objects by their levels; the characters inside a piece are not
        // reversed here.
        Bidi.reorderVisually(levels, 0, objects, 0, count);
        ArrayList<Piece> result = new ArrayList<Piece>(count);
        for (Object o : objects)
            result.add((Piece) o);
        return result;
    }

    private static BidiSegment[] toSegments(ArrayList<Piece> pieces, boolean displayOrder)
    {
        // Display order reorders the pieces. Otherwise they keep the logical order in which cut
        // produced them.
        if (displayOrder)
            pieces = reorderVisually(pieces);
        BidiSegment[] result = new BidiSegment[pieces.size()];
        for (int i = 0; i < result.length; i++)
        {
            Piece p = pieces.get(i);
            result[i] = new BidiSegment(p.runIndex, p.text, p.level, p.kind, p.hebrew);
        }
        return result;
    }

    /**
     * The bidi class of a piece: that of its first strong or numeric character, otherwise of its
     * first character.
     */
    private static int kindOf(byte[] classes, int start, int end)
    {
        // Example: for " 12a" the spaces are skipped and the class of '1' (European number) is
        // returned before the letter is reached.
        for (int i = start; i < end; i++)
        {
            switch (classes[i])
            {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_EUROPEAN_NUMBER:
                case Character.DIRECTIONALITY_ARABIC_NUMBER:
                    return classes[i];
                default:
                    break;
            }
        }
        // With no strong or numeric character the first character decides; an empty range counts
        // as whitespace.
        return start < end ? classes[start] : Character.DIRECTIONALITY_WHITESPACE;
    }

    /**
     * Character classes with the number rules of the algorithm applied: a single separator between
     * two numbers of one type takes that type (a European separator only between European
     * numbers), and European terminators next to a European number become European numbers.
     */
    private static byte[] resolveClasses(String text)
    {
        int n = text.length();
        byte[] classes = new byte[n];
        for (int i = 0; i < n; i++)
            classes[i] = Character.getDirectionality(text.charAt(i));

        // Only inner positions can have a neighbour on both sides. prev is read after earlier
        // updates, so "1,2,3" turns both commas into numbers.
        for (int i = 1; i + 1 < n; i++)
        {
            byte prev = classes[i - 1];
            byte next = classes[i + 1];
            if (classes[i] == Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR
                    && prev == Character.DIRECTIONALITY_EUROPEAN_NUMBER && next == Character.DIRECTIONALITY_EUROPEAN_NUMBER)
                classes[i] = Character.DIRECTIONALITY_EUROPEAN_NUMBER;
            else if (classes[i] == Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR && prev == next
                    && (prev == Character.DIRECTIONALITY_EUROPEAN_NUMBER || prev == Character.DIRECTIONALITY_ARABIC_NUMBER))
                classes[i] = prev;
        }

        // This runs after the separator pass, so in "1,5%" the '%' sees '5' as a European number
        // and all four characters end up European numbers.
        for (int i = 0; i < n; i++)
        {
            if (classes[i] != Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR)
                continue;
            int end = i;
            while (end < n && classes[end] == Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR)
                end++;
            // A whole run of terminators changes together when either end touches a number, as the
            // '$' in "$$5" both become numbers.
            boolean touchesNumber = (i > 0 && classes[i - 1] == Character.DIRECTIONALITY_EUROPEAN_NUMBER)
                    || (end < n && classes[end] == Character.DIRECTIONALITY_EUROPEAN_NUMBER);
            if (touchesNumber)
            {
                for (int j = i; j < end; j++)
                    classes[j] = Character.DIRECTIONALITY_EUROPEAN_NUMBER;
            }
            // Jumps to the run's last terminator so that the loop's increment moves past the run.
            i = end - 1;
        }
        return classes;
    }

    /**
     * Mutable working form of a segment; reorder overwrites text and hebrew on visual input before
     * the segments are built.
     */
    private static final class Piece
    {
        int runIndex;
        String text;
        int level;
        int kind;
        boolean hebrew;
    }

    /**
     * Growable int array used to collect one owner per character while the text is built; its
     * capacity doubles when full.
     */
    private static final class IntList
    {
        private int[] values = new int[16];
        private int count;

        void add(int value)
        {
            if (count == values.length)
                values = java.util.Arrays.copyOf(values, count * 2);
            values[count++] = value;
        }

        int[] toArray()
        {
            return java.util.Arrays.copyOf(values, count);
        }
    }
}
