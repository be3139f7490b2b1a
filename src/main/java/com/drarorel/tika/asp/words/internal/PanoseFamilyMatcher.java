/*
 * Picks the installed family closest to a FontRequest by scoring each candidate and keeping the
 * lowest score. A score adds 100 for each requested metrics-range or signature bit the candidate
 * lacks, a PANOSE distance of at most 30, and 100000 when exactly one side has family 5 or the
 * high signature bit. With at most 192 such bits, one missing bit outweighs any PANOSE difference,
 * and a style mismatch outweighs all the bits together (19200 < 100000).
 */
package com.drarorel.tika.asp.words.internal;

final class PanoseFamilyMatcher implements TextFormatter
{
    @Override
    public final String findFamilyName(FontRequest request, FontInfo[] candidates)
    {
        Panose target = resolvePanose(request);
        FlagSet targetSig = resolveSignature(request);

        int bestCost = Integer.MAX_VALUE;
        FontInfo bestMatch = null;

        for (FontInfo candidate : candidates)
        {
            int cost = matchCost(target, request.getMetrics(), targetSig, candidate);
            // Strict comparison keeps the earlier candidate on a tie; a zero score cannot be
            // beaten, so the loop stops. An empty candidate array gives null.
            if (cost < bestCost)
            {
                bestCost = cost;
                bestMatch = candidate;
                if (bestCost == 0)
                    break;
            }
        }

        return bestMatch != null ? bestMatch.getFontFamilyName() : null;
    }

    private static Panose resolvePanose(FontRequest request)
    {
        // Only the first value, the family digit, decides whether the request's own PANOSE is
        // used.
        if (request.getPanose().getValues()[0] != 0)
            return request.getPanose();

        // No PANOSE family given: substitute a typical classification for the requested family and pitch
        switch (request.getFamily())
        {
            case 0:
            case 1:
                // Pitch 1 picks the first table of each pair; family values outside 0 to 5 fall
                // back to the request's own PANOSE.
                return request.getPitch() == 1
                    ? new Panose(new byte[] { 2, 2, 6, 9, 4, 2, 5, 8, 3, 4 })
                    : new Panose(new byte[] { 2, 2, 6, 3, 5, 4, 5, 2, 3, 4 });
            case 2:
            case 3:
                return request.getPitch() == 1
                    ? new Panose(new byte[] { 2, 11, 6, 9, 7, 2, 5, 8, 2, 4 })
                    : new Panose(new byte[] { 2, 11, 6, 4, 2, 2, 2, 2, 2, 4 });
            case 4:
                return new Panose(new byte[] { 3, 7, 4, 2, 5, 3, 2, 3, 2, 3 });
            case 5:
                return new Panose(new byte[] { 4, 4, 6, 5, 5, 16, 2, 2, 13, 2 });
            default:
                return request.getPanose();
        }
    }

    private static FlagSet resolveSignature(FontRequest request)
    {
        // A charset from 0 to 255 is added to the target signature as a flag; any other value
        // leaves the signature as requested.
        if (request.getCharset() >= 0 && request.getCharset() <= 255)
            return request.getSignature().withFlag((byte)request.getCharset());
        return request.getSignature();
    }

    private static int matchCost(Panose target, FontCategory targetMetrics, FlagSet targetSig, FontInfo candidate)
    {
        // Example: two missing bits, a PANOSE distance of 6 and no style mismatch cost 200 + 6 + 0
        // = 206.
        int metricsPenalty = metricsCost(targetMetrics, targetSig, candidate) * 100;
        return metricsPenalty
            + panoseDistance(target, candidate.getPanose())
            + styleMismatchCost(target, targetSig, candidate);
    }

    private static int styleMismatchCost(Panose target, FlagSet targetSig, FontInfo candidate)
    {
        // Heavy penalty when exactly one side is a PANOSE family 5 or high-bit-flagged font
        boolean targetSerif = target.getValues()[0] == 5 || targetSig.isHighBitSet();
        boolean candSerif = candidate.getPanose().getValues()[0] == 5 || candidate.getSignature().isHighBitSet();
        return (targetSerif ^ candSerif) ? 100000 : 0;
    }

    private static int metricsCost(FontCategory targetMetrics, FlagSet targetSig, FontInfo candidate)
    {
        FontCategory cm = candidate.getMetrics();
        FlagSet cs = candidate.getSignature();
        return bitMismatchCount(targetMetrics.getRange1(), cm.getRange1())
            + bitMismatchCount(targetMetrics.getRange2(), cm.getRange2())
            + bitMismatchCount(targetMetrics.getRange3(), cm.getRange3())
            + bitMismatchCount(targetMetrics.getRange4(), cm.getRange4())
            + bitMismatchCount(targetSig.getLow(), cs.getLow())
            + bitMismatchCount(targetSig.getHigh(), cs.getHigh());
    }

    // Counts the bits set in the target that are missing in the candidate
    private static int bitMismatchCount(int target, int candidate)
    {
        // The 0xFFFFFFFF mask treats both ints as unsigned; for example, target 0b1011 and
        // candidate 0b0010 give mask 0b1001, so 2 is counted, while bits only the candidate has
        // cost nothing.
        long targetUnsigned = (long)target & 0xFFFFFFFFL;
        long candUnsigned = (long)candidate & 0xFFFFFFFFL;
        long mismatchMask = targetUnsigned & (~candUnsigned & 0xFFFFFFFFL);
        return NodeUtils.countBits((int)mismatchMask);
    }

    private static int panoseDistance(Panose target, Panose candidate)
    {
        byte targetFamily = target.getValues()[0];
        byte candFamily = candidate.getValues()[0];

        // Order matters: a family value of 1 on either side is checked before 0, so 1 against 0
        // costs 30, not 20.
        if (targetFamily == 1 || candFamily == 1)
            return 30;

        if (targetFamily == 0 || candFamily == 0)
            return 20;

        if (targetFamily != candFamily)
            return 30;

        // Equal families sum the costs of the nine remaining digits, so this part ranges from 0 to
        // 18.
        int cost = 0;
        for (int i = 1; i < 10; i++)
            cost += panoseDigitCost(target.getValues()[i], candidate.getValues()[i]);
        return cost;
    }

    private static int panoseDigitCost(byte targetDigit, byte candDigit)
    {
        // Example: digits 2 and 2 cost 0, 0 and 5 cost 1, 3 and 4 cost 2, and 1 against anything
        // costs 2.
        if (targetDigit == 1 || candDigit == 1)
            return 2;

        if (targetDigit == 0 || candDigit == 0)
            return 1;

        return targetDigit == candDigit ? 0 : 2;
    }
}
