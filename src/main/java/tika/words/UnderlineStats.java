/*
 * Averages underline metrics over the spans of one group, weighting each span's values by its
 * character count. The constructor fixes the group's underline type, and accumulate then adds each
 * span using the span's font decoration scaled to its displayed size. Pair types add to a
 * two-value offset sum and all other types add to a single offset sum. The average methods divide
 * these sums by the total character count.
 */
package tika.words;

final class UnderlineStats {
    UnderlineStats(TextRun5 span) throws Exception {
        underlineType = span.getFont().getUnderline();
    }

    final void accumulate(TextRun5 span) throws Exception {
        // Hidden spans may have any underline type, but a visible span must match the type fixed
        // by the constructor or an IllegalArgumentException is thrown.
        if (!(span.getFont().getHidden() || span.getFont().getUnderline() == underlineType)) {
            throw new IllegalArgumentException("Wrong underline type.\r\nParameter name: span");
        }
        // A span with null text counts as one character, so it still adds to the weighted sums.
        var spanLen = (int)(null == span.getText() ? 1 : span.getText().length());
        tika.words.internal.SizedFont font = span.getProps().getResolvedFont().toSizedFont();
        float actualSize = span.getFont().getDisplaySize(true);
        // The resolved font is resized when the displayed size differs, so the decoration metrics
        // match the painted size.
        if (actualSize != font.getSizePoints()) {
            font = font.resize(actualSize);
        }
        var decoration = font.getDecoration();
        var ult = span.getFont().getUnderline();
        var hidden = span.getFont().getHidden();

        // Sums are weighted by length: spans of 3 and 2 characters with widths 1.0 and 1.5 give
        // 6.0 over a count of 5, an average of 1.2.
        widthSum += pickWidth(decoration, ult, hidden) * spanLen;
        // Pair types take the pickPairs branch, which accepts only 3 and 43 and throws for any
        // other type.
        if (!SpanGrouper.isPairUnderline(span.getFont().getUnderline()))
            widthSumAlt += pickAltWidth(decoration, ult, hidden) * spanLen;
        else {
            var p = pickPairs(decoration, ult);
            pairSums[0] += p[0] * spanLen;
            pairSums[1] += p[1] * spanLen;
        }
        count += spanLen;
    }

    /**
     * Hidden spans use the single-line offset whatever their type, and any type outside the listed
     * cases throws IllegalStateException.
     */
    private static float pickWidth(tika.words.internal.Decoration decoration, int ult, boolean hidden) {
        float result;
        if (hidden)
            result = decoration.getSingleLineOffset();
        else {
            switch (ult) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 9:
                case 10:
                case 39:
                    result = decoration.getSingleLineWidth();
                    break;
                case 3:
                    result = decoration.getDoubleLineWidth();
                    break;
                case 6:
                case 20:
                case 23:
                case 25:
                case 26:
                case 55:
                    result = decoration.getHeavyLineWidth();
                    break;
                case 11:
                case 27:
                    result = decoration.getWavyLineWidth();
                    break;
                case 43:
                    result = decoration.getWavyDoubleLineWidth();
                    break;
                default:
                    throw new IllegalStateException("Unexpected underline type.");
            }
        }

        return result;
    }

    /**
     * Types 3 and 43 have no case here and would throw, so they must reach pickPairs instead.
     */
    private static float pickAltWidth(tika.words.internal.Decoration decoration, int ult, boolean hidden) {
        float result;
        if (hidden)
            result = decoration.getSingleLineOffset();
        else {
            switch (ult) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 9:
                case 10:
                case 39:
                    result = decoration.getSingleLineOffset();
                    break;
                case 6:
                case 20:
                case 23:
                case 25:
                case 26:
                case 55:
                    result = decoration.getHeavyLineOffset();
                    break;
                case 11:
                case 27:
                    result = decoration.getWavyLineOffset();
                    break;
                default:
                    throw new IllegalStateException("Unexpected underline type.");
            }
        }

        return result;
    }

    private static float[] pickPairs(tika.words.internal.Decoration decoration, int ult) {
        float[] result;
        switch (ult) {
            case 3:
                result = decoration.getDoubleLineOffsets();
                break;
            case 43:
                result = decoration.getWavyDoubleLineOffsets();
                break;
            default:
                throw new IllegalStateException("Unexpected underline type.");
        }

        return result;
    }

    /**
     * At least one accumulate call is needed first, because with count zero the float division
     * gives NaN or infinity.
     */
    final float averageWidth() {
        return widthSum / count;
    }

    final float averageAltWidth() {
        return widthSumAlt / count;
    }

    final float[] averagePairs() {
        var result = new float[pairSums.length];
        // The sums are copied before dividing, so repeated calls return the same averages.
        System.arraycopy(pairSums, 0, result, 0, pairSums.length);
        result[0] /= count;
        result[1] /= count;

        return result;
    }

    private float widthSum;
    private float widthSumAlt;
    private float pairSums[] = new float[2];
    private int count;
    private int underlineType;
}
