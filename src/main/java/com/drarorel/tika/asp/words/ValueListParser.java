/*
 * Splits a lowercased path string into PathCommand entries and integer values in one pass, with a
 * small state machine over digits and '-', lowercase letters, commas and '@'. Commands and values
 * collect in lists, and the constructor then copies commands to an array and pairs values into
 * ShapePoint entries. Each command's repeat count is filled in only when the next command is
 * committed, from the values seen since it began. Values following r, v or t are offset by the
 * last x and y taken from another command, while values after any other command become those
 * offsets.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Parses a path string into commands and coordinate pairs.
 */
final class ValueListParser
{
    ValueListParser(String command)
    {    	
        // Lowercasing lets the letter branch catch every command letter.
        this.splitTokens(command.toLowerCase());

        tokenArray = new PathCommand[tokens.size()];
        for (int i = 0; i < tokens.size(); i++)
        	tokenArray[i] = tokens.get(i);        

        // Values are paired in order; an odd trailing value is dropped by the integer division, so
        // 5 values give 2 points.
        rangeArray = new ShapePoint[values.size() / 2];
        for (int i = 0; i < values.size()/2; i++)
        	rangeArray[i] = new ShapePoint(values.get(2 * i), values.get(2 * i + 1));

    }

    private void splitTokens(String command)
    {
    	// Characters outside the four handled classes are skipped without ending the buffer, so
    	// digits on both sides of a space join into one number.
    	int state = STATE_TOKEN;
        
        for (int i = 0; i < command.length(); i++)
        {
            char c = command.charAt(i);

            // A digit or '-' after a command name commits that name; inside a label the digits are
            // appended to the label.
            if (Character.isDigit(c) || c == '-')
            {
                switch (state)
                {
                    case STATE_START:
                        state = STATE_NUMBER;
                        break;
                    case STATE_TOKEN:
                        this.commitToken();
                        state = STATE_NUMBER;
                        break;
                }

                buffer.append(c);
            }
            else if (Character.isLowerCase(c))
            {
                switch (state)
                {
                    case STATE_LABEL:
                    case STATE_START:
                        this.commitValue();
                        break;
                    case STATE_TOKEN:
                        // Letters extend a multi-letter command name until the buffered letters
                        // already form a known command, which is committed first.
                        if (isUnitToken(buffer.toString()))
                            this.commitToken();

                        break;
                    case STATE_NUMBER:
                        this.commitValue();
                        break;
                }

                state = STATE_TOKEN;
                buffer.append(c);
            }
            else if (c == ',')
            {
                switch (state)
                {
                    case STATE_NUMBER:
                    case STATE_LABEL:
                        break;
                    case STATE_TOKEN:
                        this.commitToken();
                        break;
                }

                // A comma always ends a value, even an empty one, and the next character starts
                // fresh.
                this.commitValue();
                state = STATE_START;
            }
            else if (c == '@')
            {
                switch (state)
                {
                    case STATE_LABEL:
                    case STATE_NUMBER:
                        this.commitValue();
                        break;
                    case STATE_TOKEN:
                        this.commitToken();
                        break;
                }

                state = STATE_LABEL;
                buffer.append(c);
            }
        }

        // Ending on a number commits it and appends 'e', so "m10,20" yields commands m and e with
        // one point (10,20).
        this.finishToken(state);
    }

    private void finishToken(int state)
    {
        switch (state)
        {
            case STATE_LABEL:
            case STATE_NUMBER:
                this.commitValue();
                buffer.append('e');
                break;
        }

        this.commitToken();
    }

    private void commitToken()
    {
        // Before adding a new command the previous one is rebuilt with its repeat count, computed
        // from the values gathered for it.
        if (tokens.size() > 0)
        {
        	PathCommand seg = tokens.get(tokens.size() - 1);
        	tokens.set(tokens.size() - 1, new PathCommand(seg.getType(),
                    computeSpacing(seg, valueCount / 2)));
        }

        String unit = buffer.toString();
        buffer.setLength(0);
        PathCommand newSeg = new PathCommand(unitCode(unit), 0);
        com.drarorel.tika.asp.words.internal.NodeUtils.add(tokens, newSeg);
        // The x/y parity and offset mode restart for each new command.
        lastAbsolute = isAbsoluteUnitName(unit);
        valueCount = 0;
    }

    private static int computeSpacing(PathCommand segment, int valueCount)
    {
        switch (segment.getType())
        {
            // Type 3 always counts once; other types divide the pair count by their point count,
            // so 3 pairs with 1 point per repeat give 3, and a zero point count gives 0.
            case 3:
                return 1;
            default:
                int pointCount = segment.getPointCount();
                if (pointCount > 0)
                    return valueCount / pointCount;
                else
                    return 0;
        }
    }

    private static boolean isUnitToken(String name)
    {
    	// Any name whose code is not -1 counts as a command.
    	if (unitCode(name) != -1)
            return true;

        return false;
    }

    private static int unitCode(String name)
    {
        // r, v and t map to 0, 1 and 2; other names are resolved by
        // AttributeValueParser.parseShortCode.
        switch (UNITS.indexOf(name))
        {
            case UNIT_TOKEN_R:
                return 0;
            case UNIT_TOKEN_V:
                return 1;
            case UNIT_TOKEN_T:
                return 2;
            default:
                return AttributeValueParser.parseShortCode(name);
        }
    }

    private static boolean isAbsoluteUnitName(String name)
    {
        switch (UNITS.indexOf(name))
        {
            case UNIT_TOKEN_R:
            case UNIT_TOKEN_V:
            case UNIT_TOKEN_T:
                return true;
            default:
                return false;
        }
    }

    private void commitValue()
    {
        String value = buffer.toString();
        buffer.setLength(0);
        FlaggedInt parsed = parseLength(value);

        // Values at even positions since the command began are x, odd ones are y.
        boolean valueIsY = com.drarorel.tika.asp.words.internal.DoubleUtil.isOdd(valueCount);
        if (lastAbsolute)
        {
            // After r, v or t the last stored y or x offset is added; after other commands the raw
            // value is stored as the new offset instead.
            if (valueIsY)
                parsed = new FlaggedInt(parsed.getValue() + prefix);
            else
                parsed = new FlaggedInt(parsed.getValue() + defaultPrefix);
        }
        else
        {
            if (valueIsY)
                prefix = parsed.getValue();
            else
                defaultPrefix = parsed.getValue();
        }

        com.drarorel.tika.asp.words.internal.NodeUtils.add(values, parsed);
        valueCount++;
    }

    static FlaggedInt parseLength(String value)
    {
        // Empty text gives a default FlaggedInt; a leading '@' marks a label and is stripped
        // before the integer parse.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(value))
        {
            boolean isLabel = value.startsWith("@");
            if (isLabel)
            	value = com.drarorel.tika.asp.words.internal.MessageFormatter.trimStart(value, '@');

            int result = com.drarorel.tika.asp.words.internal.IntParser.parseInt(value);
            return new FlaggedInt(result, isLabel);
        }

        return new FlaggedInt();
    }

    final PathCommand[] getTokens()
    {
        return tokenArray;
    }

    final ShapePoint[] getRanges()
    {
        return rangeArray;
    }    
    
    private static final int STATE_START = 0;
    private static final int STATE_TOKEN = 1;
    private static final int STATE_LABEL = 2;
    private static final int STATE_NUMBER = 3;
    private static final int UNIT_TOKEN_R = 0;
    private static final int UNIT_TOKEN_V = 1;
    private static final int UNIT_TOKEN_T = 2;

    private static final com.drarorel.tika.asp.words.internal.KeywordTable UNITS = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "r",   // UNIT_TOKEN_R
            "v",   // UNIT_TOKEN_V
            "t"); // UNIT_TOKEN_T
    
    private StringBuilder buffer = new StringBuilder();
    private ArrayList<PathCommand> tokens = new ArrayList<PathCommand>();
    /**
     * Flat x,y,x,y sequence, paired into ShapePoint by the constructor.
     */
    private ArrayList<FlaggedInt> values = new ArrayList<FlaggedInt>();

    private PathCommand[] tokenArray;
    private ShapePoint[] rangeArray;

    /**
     * Number of values committed since the current command began.
     */
    private int valueCount;
    private boolean lastAbsolute;
    /**
     * Last x value from a command other than r, v or t; added to x values that follow one of those
     * commands.
     */
    private int defaultPrefix;
    /**
     * Last y value from such a command; added to y values that follow r, v or t.
     */
    private int prefix;
}
