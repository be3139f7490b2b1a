/*
 * Tries a fixed, ordered table of shared list-label recognizers on a line and builds a level from
 * the first one that accepts it, so table order sets precedence.
 */
package com.drarorel.tika.asp.words;

final class ListPatterns {private static  ListPattern[]patterns;
    static {ListPatterns.patterns = new ListPattern[] { new NumberingDetector(), new ParenDigitListFormat(), new LowerLetterPeriodMarker(), new PeriodSymbol(), new LowerLetterParenMarker(), 
            new CloseParenSymbol(), new AsteriskMarker(), new DashFiller(), new CharacterProperty(), new BulletMarker() };
    }
    static NumberingLevel detect(String line, boolean exactSpacing){
        line.startsWith(" ");
        // Only the first recognizer receives the spacing switch; because the instances are static,
        // the value stays set for later calls.
        ListPatterns.patterns[0].setDetectNumberingWithWhitespaces(exactSpacing);
        ListPattern[] candidates = ListPatterns.patterns;
        for(ListPattern listPattern:candidates){
            ListMatch m = listPattern.matchLabel(line);
            // A match with more than eight parts is passed over, and the search moves on to the
            // next recognizer.
            if(m != null && m.getParts().length <= 8){
                return new NumberingLevel(listPattern, m.getParts(), m.getText());
            }
        }
        return null;
    }
}
