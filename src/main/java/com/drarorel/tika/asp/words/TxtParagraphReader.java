/*
 * Turns lines from the reader into paragraphs. readNextLine trims spaces as the options say,
 * detects list labels and classifies each line by a kind code: 2 for end of input, 3 for a blank
 * line. parse keeps one paragraph per line until end of input. List detection looks back through
 * the paragraphs already collected, so its result depends on earlier lines; each parse call starts
 * a new list of paragraphs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class TxtParagraphReader {
    private com.drarorel.tika.asp.words.internal.InputSourceReader reader;private TxtLoadOptions options;private ArrayList<TxtParagraph> paragraphs;
    TxtParagraphReader(com.drarorel.tika.asp.words.internal.InputSourceReader reader, TxtLoadOptions options){this.reader = reader;this.options = options;}
    final TxtParagraph[] parse()throws Exception{
        paragraphs = new ArrayList<TxtParagraph>();
        PlainTextLine line = readNextLine();
        // Kind 2 is produced only at end of input; kinds 0, 1, 3 and 4 each become a paragraph,
        // and any other kind throws.
        while (line.getLength() != 2){
            switch(line.getLength()){
                default: throw new IllegalArgumentException();
                case 0: case 1: case 3: case 4: addParagraph(line); line = readNextLine(); break;
            }
        }
        TxtParagraph[] result = new TxtParagraph[paragraphs.size()];
        for (int item = 0; item < paragraphs.size(); item++){result[item] = paragraphs.get(item);}
        return result;
    }
    private PlainTextLine readNextLine()throws Exception{
        int trailingMode = options.getTrailingSpacesOptions(); int leadingMode = options.getLeadingSpacesOptions(); String line;
        if((line = reader.readLine()) == null){return new PlainTextLine(2);}
        // Trailing mode 0 strips trailing spaces; leading mode 1 strips leading spaces before the
        // indent is counted, so the indent ends up zero.
        if (trailingMode == 0){line = MessageFormatter.trimEnd(line, ' ');}
        if (leadingMode == 1){line = MessageFormatter.trimStart(line, ' ');}
        String normalized = MessageFormatter.trim(line, ' ');
        // A line made only of spaces becomes a blank-line token with no text.
        if("".equals(normalized)){
            PlainTextLine empty = new PlainTextLine(3);
            markPageBreak(line, empty);
            return empty;
        }
        int flags = 0;
        NumberingLevel markers = null;
        // Flag 4 marks a rule line so that it is never read as a list label; for example, "-----"
        // is not taken as a dash bullet.
        if (isRuleLine(normalized)){
            flags = 4;
        }
        int indent = countIndent(line);
        String text;
        // Leading mode 2 keeps the spaces inside the text, reports no indent and skips list
        // detection.
        if (leadingMode == 2 && indent > 0){
            text = line;
            indent = 0;
        }else{
            text = MessageFormatter.trimStart(line, ' ');
            if (flags != 4 && ( markers = detectListItem(text, indent)) != null){
                flags = 1;
                int prefix = markers.getText().length();
                while (prefix < text.length() && text.charAt(prefix) == ' '){prefix++;}
                text = text.substring(prefix);
                // The label and the spaces after it move from the text into the indent. For "  1.
                // Item" with label "1.", the indent starts at 2, prefix grows from 2 to 4, the
                // text becomes "Item" and the indent becomes 6.
                indent += prefix;
            }
        }
        PlainTextLine token = new PlainTextLine(text, indent, flags);
        markPageBreak(line, token);
        token.setListLevel(markers);
        return token;
    }
    private static void markPageBreak(String line, PlainTextLine token){
       if (line.length() != 0 && line.charAt(line.length() - 1) == '\f'){token.setFlagged(true);}
    }
    // Tabs count as four spaces.
    private static int countIndent(String line){
        int accum = 0; boolean active = true;
        // Counting stops at the first other character, so a tab, two spaces and then "x" yields 6.
        for(int index = 0; active && index < line.length(); index++){
            if(line.charAt(index) == ' '){accum++;}
            else if(line.charAt(index) == '\t'){accum += 4;}
            else{active = false;}
        }
        return accum;
    }
    private TxtParagraph findListParent(NumberingLevel target, TxtParagraph boundary){
        TxtParagraph fallback = null;
        for(int index = paragraphs.size() - 1; index >= 0; index--){
            TxtParagraph candidate = paragraphs.get(index);
            // The search never goes past the earlier neighbour item, which already links this item
            // to its list.
            if(boundary == candidate){break;}
            if(candidate.getListInfo() == null){continue;}
            if(candidate.getListInfo().isSameListAs(target)){
                // A numbered item of the same list at the same level is taken at once. Unnumbered
                // items are remembered, keeping the one with the nearest level; ties go to the
                // later paragraph because the scan runs backwards.
                if(candidate.getListInfo().getNumberingStyle().isNumbered() && candidate.getListInfo().getLevelNumber() == target.getLevelNumber()){
                    return candidate;
                }
                if(candidate.getListInfo().getNumberingStyle().isUnnumbered()){
                    if(fallback == null){fallback = candidate;}
                    else{
                        int nextDistance = Math.abs(candidate.getListInfo().getLevelNumber() - target.getLevelNumber());
                        int currentDistance = Math.abs(fallback.getListInfo().getLevelNumber() - target.getLevelNumber());
                        if(nextDistance < currentDistance){fallback = candidate;}
                    }
                }
            }
            // With no neighbour, a single-level bullet that had no earlier neighbour of its own
            // ends the search, after it has been considered.
            if(boundary == null && candidate.getListInfo() != null && candidate.getListInfo().getNext() == null && candidate.getListInfo().isSingleLevelBullet()){break;}
        }
        return fallback;
    }
    private TxtParagraph findPreviousList(NumberingLevel target){
        TxtParagraph previous = null;
        for(int index = paragraphs.size() - 1; index >= 0; index--){
            TxtParagraph candidate = paragraphs.get(index);
            if(candidate.getListInfo() != null){previous = candidate;break;}
        }
        // Only the most recent list paragraph is checked, and it counts only if the new item is
        // the next level of it.
        if(previous != null && target.isNextLevelOf(previous.getListInfo())){return previous;}
        return null;
    }
    // A line of five or more repeated '*', '-', '=' or '~' characters.
    private static boolean isRuleLine(String line){
        if(line.length() < 5 || (line.charAt(0) != '*' && line.charAt(0) != '-' && line.charAt(0) != '=' && line.charAt(0) != '~')){return false;}
        for(int index = 0; index < line.length(); index++){
            char marker = line.charAt(index);
            if(marker != line.charAt(0)){return false;}
        }
        return true;
    }
    private void addParagraph(PlainTextLine token){
        TxtParagraph paragraph = new TxtParagraph();
        paragraph.setIndent(token.getOffset());
        // Each line becomes its own paragraph, so a blank line gives a paragraph with empty text.
        paragraph.appendLine(token.getText());
        paragraph.setListInfo(token.getListLevel());
        paragraph.setPageBreak(token.isFlagged());
        NodeUtils.addItem(paragraphs, paragraph);
    }
    private NumberingLevel detectListItem(String line, int indent){
        NumberingLevel info = ListPatterns.detect(line, options.getDetectNumberingWithWhitespaces());
        if(info == null){return null;}
        // The level number is the indent in columns, not a nesting depth.
        info.setLevelNumber(indent);
        info.setNext(findPreviousList(info));
        info.setParent(findListParent(info, info.getNext()));
        // A match with no parent and no earlier neighbour counts as a list item only when it is a
        // single-level bullet.
        if(info.getParent() == null && !info.isSingleLevelBullet() && info.getNext() == null){return null;}
        return info;
    }
}
