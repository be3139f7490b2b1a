package tika.words;

import tika.words.internal.CompatUtil;
import tika.words.internal.KnownColors;
import tika.words.internal.RgbColor;
import tika.words.internal.StringSwitch;
import tika.words.internal.StringUtil;
import tika.words.internal.TextUtil;

final class CssValueParser {
	
	/**
	 * All or nothing: if any token cannot be read as a term, the result is an empty list, never a
	 * partial one. The method works on a copy, so the caller's tokens are not consumed.
	 */
	static TermList parseList(TokenList tokens) {
		TermList termList = new TermList();
		
		TokenList tokensCopy = new TokenList(tokens);
		
        // The loop ends because each reader either removes at least one token or returns null
        // without removing any.
        while (tokensCopy.getCount() != 0)
        {
			CssValue term;

			if ((term = parseTerm(tokensCopy)) == null)
			{
				return new TermList(); // Empty list
			}
			
			termList.add(term);
        }
        return termList;
	}

	/**
	 * Drops tokens of types 18 and 37; every remaining token must then form a term.
	 */
	private static TermList parseString(String s) {
		TokenList tokens = new TokenList();
		for (Token token : new CssTokenizer().tokenize(s)) 
		{
			// Skip tokens of type 18 and 37
			{
				Token t = token;
		
				if (t.getType() == 18 || t.getType() == 37)
				{
					continue;
				}
			}
			
			tokens.add(token);
		}
		return parseList(tokens);
	}
	
    /**
     * Like parseList, but accepts only identifiers, commas and type-0 string tokens. Anything else
     * gives an empty list.
     */
    static TermList parseValueList(TokenList tokens)  
    {
        TermList termList = new TermList();
        CssValue term;

        TokenList tokensCopy = new TokenList(tokens);
        
        // Identifiers, commas and quoted strings only
        while (tokensCopy.getCount() != 0)
        {
            if ((term = parseIdent(tokensCopy)) == null)
            {	
                if ((term = 
                    parseComma(tokensCopy)) == null)
                { 
                    if ((term = 
                        parseQuotedString(tokensCopy)) == null) 
                    {
                        return new TermList();   // give up
                    }
                }    
            }
            
            termList.add(term);
        }

        return termList;
    }

    /**
     * Returns null unless the text yields exactly one term, so both "1 2" and unparseable text
     * give null.
     */
    static CssValue parseSingle(String s) {
    	TermList terms = parseString(s);
    	if (terms.getCount() == 1) {
    		return terms.get(0);
    	}
    		
    	return null;
	}

    
    // ------------------------------------------------------------------------

    /// <summary>
    /// Construct a length value from an integer string
    /// </summary>
    /// <param name="number">The integer string</param>
    /// <returns>The length value, or null if the string is not a non-negative integer</returns>
    static CssValue parseInteger(String number) {
    	int result;
    	
		// Any negative result from parseIntStrict counts as rejection, so only non-negative
		// integers yield a value. They carry the same unit code 6 as parseNumber.
		if ((result = CssUtils.parseIntStrict(number)) >= 0) {
    		return new LengthValue2(result, 6);
    	}
    	else {
    		return null;
    	}
	}
    
    /// <summary>
    /// Construct a number value from a number string
    /// </summary>
    /// <param name="number">The number string</param>
    /// <returns>The number value</returns>
    static CssValue parseNumber(String s) {
        // Parses strings that look like this:
        //
        //      [+]?\d*\.?\d+[%]?
    	int i = 0;
    	if (s == null) {
    		return null;
    	}
    	
        // skip whitespace
        for (i = 0; i < s.length(); i++) {
            if (!CssUtils.isXmlWhitespace(s.charAt(i))) {
                break; 
            }
        }
        
        if (i >= s.length()) {
            return null;
        }
        
        // sign
        if (s.charAt(i) == '+') {
            i++;
        }
        
        // zeros
        int zerosStart = i;
        for (; i < s.length() && s.charAt(i) == '0'; i++) {
            ;
        }
        
        if (i >= s.length()) {
            return i > zerosStart ? new LengthValue2(0.0d, 6) : null;
        }
        
        if (!StringUtil.isDigit(s.charAt(i)) && i == zerosStart
                && (s.charAt(i) != '.' || i + 1 >= s.length() || !StringUtil.isDigit(s.charAt(i + 1)))) {
            return null;
        }
        
        // whole number part
        double value = 0.0d;
        for (; i < s.length(); i++) {
            if (!StringUtil.isDigit(s.charAt(i))) {
                break;
            }
            value *= 10.0d;
            value += (double)(s.charAt(i) - '0');
        }
        
        // Unit code 6 is the same code that parseLength assigns to "px".
        if (i >= s.length()) {
            return new LengthValue2(value, 6);
        }
        
        // decimal point
        if (s.charAt(i) == '.') {
            i++;
            // A point with no digit after it ends the number. "12." and "12.%" both give a length
            // of 12, and the '%' is never examined.
            if (i >= s.length() || !StringUtil.isDigit(s.charAt(i))) {
                return new LengthValue2(value,  6);
            }
            
            // fractional part
            double dv = 1.0d;
            double fraction = 0.0d;
            do {
                dv *= 10.0d;
                fraction *= 10.0d;
                fraction += (double)(s.charAt(i) - '0');
                i++;
                if (i >= s.length()) {
                    value += (fraction / dv);
                    return new LengthValue2(value, 6);
                }
            } while (StringUtil.isDigit(s.charAt(i)));
            
            value += (fraction / dv);
        }
        
        if (i >= s.length()) {
            return new LengthValue2(value, 6);
        }
        
        // completed processing whole number + fraction, so now check
        // for percent sign
        if (s.charAt(i) == '%') {
            return new PercentValue(value);
        }
        
        // otherwise, must have parsed an actual number or percentage value
        return new LengthValue2(value, 6);
        
    }

    /// <summary>
    /// Construct a color value from a color string
    /// </summary>
    /// <param name="number">The color string</param>
    /// <returns>The color value</returns>
    static CssValue parseColor(String colorText) {
        if (!StringUtil.isNotEmpty(colorText)) {
            return null;
        }
        
        int firstIndex = 0;
        for (firstIndex = 0; firstIndex < colorText.length(); firstIndex++) {
            char c = colorText.charAt(firstIndex);
            if (!CssUtils.isXmlWhitespace(c)) {
                break;
            }
        }
        
        int lastIndex = 0;
        for (lastIndex = colorText.length() - 1; lastIndex >= firstIndex; lastIndex--) {
            char c = colorText.charAt(lastIndex);
            if (!CssUtils.isXmlWhitespace(c)) {
                break;
            }
        }
        
        int l = lastIndex - firstIndex + 1;
        if (l < colorText.length()) {
            colorText = colorText.substring(firstIndex, firstIndex + l);
        }
        
        // Checked before the name and hex paths, so "transparent" in any letter case gives null
        // rather than a colour.
        if (StringUtil.equalsIgnoreCase(colorText, "transparent")) {
            return null;
        }
        
        // ------------------------------------------------------------------------ 
        // first try parsing colour as a known color name (e.g. "red")
        
        RgbColor color = KnownColors.fromName(colorText);
        // fromName signals a miss with RgbColor.EMPTY.
        if (!RgbColor.areEqual(color, RgbColor.EMPTY)) {
            return new ColorValue3(color);
        }
        
        // ------------------------------------------------------------------------ 
        // next parse as RGB (e.g. "#f00")

        boolean is4 = colorText.length() == 4;
        if (is4 && StringUtil.isHexDigit(colorText.charAt(1)) && 
                StringUtil.isHexDigit(colorText.charAt(2)) && 
                StringUtil.isHexDigit(colorText.charAt(3))) {
            // We have #rgb values
            int r = StringUtil.hexDigitValue(colorText.charAt(1)) * 17;
            int g = StringUtil.hexDigitValue(colorText.charAt(2)) * 17;
            int b = StringUtil.hexDigitValue(colorText.charAt(3)) * 17;

            return new ColorValue3(new RgbColor(r, g, b));
        }
        
        // ------------------------------------------------------------------------ 
        // next try parsing as a hex string, with or without the leading '#'
        
        StringBuilder groups = new StringBuilder(colorText);
        // Truncated to 128 characters before the '#' is removed, which bounds the work done for
        // long inputs.
        if (groups.length() > 128) {
            groups.setLength(128);
        }
        
        if (groups.length() > 0 && groups.charAt(0) == '#') {
            groups.delete(0, 1);
        }
        
        // non-hex characters count as '0'
        for (int i = 0; i < groups.length(); i++) {
            if (!StringUtil.isHexDigit(groups.charAt(i))) {
                groups.setCharAt(i, '0');
            }
        }
        
        // Pads with '0' until the length is a non-zero multiple of three, so every channel gets an
        // equal group. An input of just "#" becomes "000", which is black.
        while (groups.length() == 0 || groups.length() % 3 != 0) {
            groups.append('0');
        }
        
        // Caps the digits considered per channel at eight. With longer groups, the first digits of
        // each group are skipped, so reading starts eight digits before the end of the group.
        int groupSize = groups.length() / 3;
        if (groupSize > 8) {
            groupSize = 8;
        }
        
        // Strips leading zeros shared by all three groups, but never below two digits per channel.
        // Example: "#000a000b000c" has groups of four; the first two digits of each group are '0',
        // so groupSize drops to 2 and the channels read "0a", "0b" and "0c".
        while (groupSize > 2) {
            // If all the lower order zeros are the same, then reduce size
            boolean sameLowerZeroes = true;
            for (int i = 0; i < 3; i++) {
                if (groups.charAt((groups.length() / 3 * (1 + i)) - groupSize) != '0') {
                    sameLowerZeroes = false;
                    break;
                }
            }

            if (sameLowerZeroes) {
                groupSize--;
            }
            else {
                break;
            }
        }
        
        // Starts as 0xFF, so the top byte of the int stays 0xFF after three channel bytes are
        // shifted in. Example: "#123456" gives 0xFF123456.
        int color2 = 255;

        for (int i = 0; i < 3; i++) {
            int pos = (groups.length() / 3 * (1 + i)) - groupSize;
            // Only reached when each group is a single digit, as in "abc" with no '#'. The digit
            // then becomes the whole byte, giving 0x0A, 0x0B and 0x0C rather than the
            // repeated-digit values of the #rgb path.
            if (groupSize == 1) {
                color2 = color2 << 8;
                color2 |= StringUtil.hexDigitValue(groups.charAt(pos));
            }
            else {
                color2 = color2 << 4;
                color2 |= StringUtil.hexDigitValue(groups.charAt(pos));
                color2 = color2 << 4;
                color2 |= StringUtil.hexDigitValue(groups.charAt(pos + 1));
            }
        }

        return new ColorValue3(new RgbColor(color2));
    }

    // ------------------------------------------------------------------------

    /// <summary>
    /// Parse a font size level string (e.g. "-2") and return a font size value that 
    /// corresponds
    /// </summary>
    /// <param name="size">The font size string</param>
    /// <returns>The parsed font size value</returns>
    static CssValue parseFontSizeLevel(String s) 
    {
    	if (s == null) {
    		return null;
    	}
        
        int i = 0;
        for (i = 0; i < s.length(); i++) {
            if (!CssUtils.isXmlWhitespace(s.charAt(i))) {
                break; 
            }
        }
        
        if (i >= s.length()) {
            return null;
        }
        
        // sign
        int sign = 0;
        switch (s.charAt(i)) {
            case '+':
            {
                sign = 1;
                i++;
            }
                break;
            case '-':
            {
                sign = -1;
                i++;
            }
                break;
        }
        
        int start = i;
        
        int v = 0;
        for (; i < s.length(); i++) {
            if (!StringUtil.isDigit(s.charAt(i))) {
                break;
            }
            v *= 10;
            v += s.charAt(i) - '0';
            
            // Stopping here keeps v from overflowing on long digit runs; anything above 10 is
            // clamped to 7 below anyway.
            if (v > 10) {  // stop once the value exceeds 10
                break;
            }
        }
        
        if (i == start) {  // no digits
            return null;
        }
        
        // Signed values are relative to level 3, so "+2" gives 5 (LARGE) and "-1" gives 2
        // (X_SMALL). Without a sign the digits are the level itself.
        if (sign > 0) {
            v += 3;
        }
        else if (sign < 0) {
            v = 3 - v;
        }
        
        // Clamped to the range 1..7. "-5" gives -2 and becomes 1 (XX_SMALL), and "0" also becomes
        // 1.
        if (v > 7) {
            v = 7;
        }
        
        if (v <= 0) {
            v = 1;
        }
        
        switch (v) {
            case 1: return CssValue.XX_SMALL;
            case 2: return CssValue.X_SMALL;
            case 3: return CssValue.SMALL;
            case 4: return CssValue.MEDIUM;
            case 5: return CssValue.LARGE;
            case 6: return CssValue.X_LARGE;
            case 7: return CssValue.XX_LARGE;
        }
        
        return null;
		
    }
    
    static CssValue colorTerm(RgbColor colorStr) {
		return new ColorValue3(colorStr);
	}

	static CssValue stringTerm(String stringStr) {
		return new ExpressionValue(stringStr);
	}

	static LengthValue2 unitNumberTerm(double doubleValue, int unitType) {
		return  new LengthValue2(doubleValue, unitType);
	}

	static CssValue numberTerm(double value) {
		return new NumberValue(value);
	}

	private static CssValue percentTerm(double doubleValue) {
		return new PercentValue(doubleValue);
	}

	static CssValue identTerm(String ident) {
		return new QuotedString(ident);
	}

	static CssValue keywordOrString(String attrValue) {
		if (CssNodeUtils.isStringValue(attrValue)) {
			return new ExpressionValue(attrValue);
		}
		return new QuotedString(attrValue);
	}

	static CssValue urlTerm(String url) {
		return new UrlValue(url);
	}

    /**
     * Tries each reader in turn and returns the first match, or null with the tokens untouched.
     * Order matters here. Type-0 tokens reach parseHashOrIdent before parseQuotedString, so a
     * string whose text parses as a colour becomes a colour. parseLength declines unknown units
     * without consuming them, which leaves "deg" for parseDegrees.
     */
    private static CssValue parseTerm(TokenList tokens) {    	
    	CssValue value = null;
		
		// identifier e.g. red, top, auto, bold, italic
        if ((value = parseIdent(tokens)) == null) {
            // Handle comma
	        if ((value = parseComma(tokens)) == null) {
	            // Handle slash
		        if ((value = parseSlash(tokens)) == null) {
		            
		            // Handle percentages and numbers
		            if ((value = parseSignedNumber(tokens)) == null) {
		            
		                if ((value = parsePercentage(tokens)) == null) {
		                    
		                    // Handle real length
		                    if ((value = parseLength(tokens)) == null) {
	
		                        // Hash or identifier colours, rgb() function
		                        if ((value = parseHashOrIdent(tokens)) == null) {    	
		                            
		                            // A FUNCTION token not named rgb is left in place by
		                            // parseHashOrIdent and arrives here.
		                            if ((value = parseFunction(tokens)) == null) {
		                                
		                                if ((value  = parseQuotedString(tokens)) == null) {
		                                	if ((value = parseUrl(tokens)) == null) {
		                                		value = parseDegrees(tokens);
		                                	}
		                                    
		                                }
		                            }
		                        }
		                    }
		                }
		            }
		        }
        	}
		}
        return value;
	}

	// ------------------------------------------------------------------------- 

	/// <summary>
	/// Parse a hash or identifier colour, or an rgb() function
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The colour term (null if not a colour)</returns>

	private static CssValue parseHashOrIdent(TokenList tokens) {
		// HASH or IDENT
		if (tokens.getCount() == 0) {
			return null;
		}
		
		Token t = tokens.get(0);
		
		switch(t.getType()) {
			case 0:
			case 7	: // HASH
			case 8:
			{
				String s = TextUtil.toLowerCase(t.getText());
				// Types 7 and 8 are prefixed with '#' before parsing, while type-0 text is passed
				// as it stands.
				if (t.getType() == 7 || t.getType() == 8) {
					s = "#" + s;
				}
				RgbColor color = CssUtils.parseColor(s);
				if (color.isEmpty()) {
					return null;
				} 
				// The token is consumed only once a colour is found; otherwise the next reader
				// sees it.
				tokens.removeAt(0);
				return colorTerm(color);
			}
			case 23:  // FUNCTION
				return parseRgb(tokens);
			default:
				return null;
		
		}
	}

	/// <summary>
	/// Parse 'rgb' color specification
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The rgb() value</returns>
	private static CssValue parseRgb(TokenList tokens) {    	
		tokens.getCount();
		
		// The caller has already ensured there is at least one token.
		Token token = tokens.get(0);
		
		String tokenText = TextUtil.toLowerCase(token.getText());
		if (!"rgb".equals(tokenText)) {
			return null;
		}    
			
		// Token texts are joined with nothing between them, and the whole text is lowercased
		// before being handed to CssUtils.parseColor.
		StringBuilder builder = new StringBuilder();
		CompatUtil.append(builder, token.getText()).append('(');
		
		// Read rgb tokens, ending with RIGHTPAREN
        int i = 1;
        boolean rightParenSpecified = false;
             
        for ( ; i < tokens.getCount(); i++)
        {
        	token = tokens.get(i);
        	if( token.getType() == 9) {
        		builder.append((char)')');
        		// i now counts the function token, its arguments and the RPAREN, which are exactly
        		// the tokens removed below on success.
        		i++;
        		rightParenSpecified = true;
        		break;
        	}
        	else {
        		if( token.getType() == 2 ||
                    token.getType() == 3 ||
                    token.getType() == 28 || // PLUS 
                    token.getType() == 29 || // MINUS
                    token.getType() == 17 || // COMMA
                    token.getType() == 18)
            	{
        			CompatUtil.append(builder, token.getText());
            	}	
            	else
            	{
            		// Any other token type, or a missing RPAREN, rejects the call without
            		// consuming anything.
            		return null;
            	}
        	}
        }
        
        if (!rightParenSpecified)
        {
            return null;
        }
        
     String builderValue = TextUtil.toLowerCase(builder.toString());
     RgbColor color = CssUtils.parseColor(builderValue);
     if(color.isEmpty()) {
    	 return null;
     }
     for(int y=0; y< i; y++) {
    	 tokens.removeAt(0);
     }
	 return colorTerm(color);
	}

	// ------------------------------------------------------------------------ 

	// Supported length units
	private static final StringSwitch LENGTH_UNITS = new StringSwitch("in", "cm", "mm", "pt", "pc", "px", "em", "ex", "rem");
	 
	/// <summary>
	/// Parse a length value of the form [-+]?\d*\.?\d+(in|cm|mm|pt|pc|px|em|ex|rem)
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The parsed length term (null if not a length)</returns>
	private static CssValue parseLength(TokenList tokens) {
		if (tokens.getCount() == 0) {
			return null;
		}
		if (tokens.get(0).getType() != 4) {
			return null;
		}
		  
		UnitValue t = (UnitValue)tokens.get(0);
		
		// handle measurements
		String u = TextUtil.toLowerCase(t.getUnit());
		
		int unitType = 0;
		// The unit code is the index in LENGTH_UNITS plus one, so "in" is 1 and "px" is 6. A code
		// of 0 means the unit is not a length unit.
		switch (LENGTH_UNITS.indexOf(u)) {
			case 0:
				unitType = 1;
				break;
			case 1: 
				unitType = 2;
				break;
			case 2: 
				unitType = 3;
				break;
			case 3: 
				unitType = 4;
				break;
			case 4: 
				unitType = 5;
				break;
			case 5:
				unitType = 6;
				break;
			case 6: 
				unitType = 7;
				break;
			case 7: 
				unitType = 8;
				break;
			case 8:
				unitType = 9;
				break;
			default: break;
		}
		// The token stays in place, so a "deg" dimension can still be read by parseDegrees.
		if (unitType == 0) {
			return null;
		}
		
		CssValue result = (CssValue)new LengthValue2(t.getValue(), unitType);
		tokens.removeAt(0);
		return result;
	}
		
	// ------------------------------------------------------------------------ 

	/// <summary>
	/// Parse a percentage value
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The parsed percentage term (null if not a percentage)</returns>
	private static CssValue parseSignedNumber(TokenList tokens) {
		CssValue result = null;    	
		if (tokens.getCount() > 0) {
			// Handle percentages
			if (tokens.get(0).getType() == 3) //PERCENT
			{
				ParsedPercent t1 = (ParsedPercent)tokens.get(0);
				result =  (CssValue)percentTerm(t1.getValue());
				tokens.removeAt(0);
			}
		}
		
		return result;
	}

	/// <summary>
	/// Parse a number value with an optional leading sign token
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The parsed number term (null if not a number)</returns>
	private static CssValue parsePercentage(TokenList tokens) {
	    if (tokens.getCount() <= 0) {
	    	return null;
	    }
	    
	    CssValue result = null;
	    
		switch(tokens.get(0).getType()) {
			case 2:  // NUMBER
			{
				NumberToken t1 = (NumberToken)tokens.get(0);
				result = numberTerm(t1.getValue());
				tokens.removeAt(0);
				break;
			}
			 
			// A sign is consumed only together with the NUMBER that follows it. A lone sign is
			// left in place and the method returns null.
			case 28:  // PLUS
			{	
				if (tokens.getCount() > 1) {
					if (tokens.get(1).getType() == 2) {  // NUMBER
						NumberToken t1 = (NumberToken)tokens.get(1);
						result = numberTerm(t1.getValue());
						tokens.removeAt(0);
						tokens.removeAt(0);
					}
				}
				break;
			}
			case 29: // MINUS
			{	
				if (tokens.getCount() > 1) {
					if (tokens.get(1).getType() == 2) {  // NUMBER
						// A MINUS token followed by a NUMBER token of 5 gives -5.
						result = numberTerm(((double) -1) * ((NumberToken)tokens.get(1)).getValue());
						tokens.removeAt(0);
						tokens.removeAt(0);
					}
				}
				break;
			}
			default:
			break;
		}
		return result;
	}

	/// <summary>
	/// Parse an identifier
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The identifier (null if not an identifier type)</returns>
	private static CssValue parseIdent(TokenList tokens) {
		CssValue result = null;
		if (tokens.getCount() > 0) {
			if (tokens.get(0).getType() == 14) //IDENT
			{
				result = identTerm(tokens.get(0).getText());
				tokens.removeAt(0);	
			}
		}
		
		return result;
	}

	/// <summary>
	/// Parse a comma separator
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The comma separator (null if not an comma)</returns>
	private static CssValue parseComma(TokenList tokens) {
		CssValue result = null;
		
			if (tokens.getCount() > 0) {
				if (tokens.get(0).getType() == 17) { // COMMA
					result = CssValue.COMMA;
					tokens.removeAt(0);
				}
			}
			
			return result;
    }

	private static CssValue parseSlash(TokenList tokens) {
		CssValue result = null;
		
		if (tokens.getCount() > 0) {
			if (tokens.get(0).getType() == 21) // SLASH
			{
				result = CssValue.SLASH;
				tokens.removeAt(0);
			}
		}
		
		return result;
	}

	// ------------------------------------------------------------------------

	/// <summary>
	/// Parse a function
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The function term (null if not a function type)</returns>
	private static CssValue parseFunction(TokenList tokens) {
		// A FUNCTION token with nothing after it is rejected at once.
		if (tokens.getCount() <= 1) {
			return null;
		}
		
		// Parse functions
		
		if (tokens.get(0).getType() != 23) { // FUNCTION
			return null;
		}
		
		String functionName = tokens.get(0).getText();
		// Parse parameters
		
		TokenList tokens2 = new TokenList(tokens);
		tokens2.removeAt(0);
		
		TermList parameters = new TermList();
		
		boolean parenSpecified = false;
        
		while ( tokens2.getCount() != 0 && !parenSpecified)
		{
			if (tokens2.get(0).getType() == 9)  // RPAREN
			{
				parenSpecified = true;
				tokens2.removeAt(0);
				continue;
			}
			
			CssValue parameter = parseTerm(tokens2);
			
			if (parameter == null)
			{
				return null;
			}
			
			parameters.add(parameter);
		}
		
		// Without a closing RPAREN there is no function, even if every parameter parsed.
		if (!parenSpecified)
		{
			return null;
		}
		
		// tokens2 only ever loses tokens from the front, so trimming tokens down to the same count
		// removes exactly the consumed function call.
		while (tokens.getCount() != tokens2.getCount())
		{
			tokens.removeAt(0);
		}
			
		CssValue result = new FunctionValue(functionName, parameters);
		return result;
		
	}

	// ------------------------------------------------------------------------

	/// <summary>
	/// Parse a quoted string
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The quoted string term (null if not a quoted string)</returns>
	private static CssValue parseQuotedString(TokenList tokens) {
		CssValue result = null;
		
			if (tokens.getCount() > 0) {
				
			// handle quoted strings
			
				if (tokens.get(0).getType() == 0) { // STRING
					result = stringTerm(tokens.get(0).getText());
					tokens.removeAt(0);
				}
			}
		return result;
	}

	// ------------------------------------------------------------------------

	/// <summary>
	/// Parse a URL
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The URL term (null if not a URL)</returns>

	private static CssValue parseUrl(TokenList tokens) {
		CssValue result = null;
		
			if (tokens.getCount() > 0) {
				// Handle urls
				
	            
				if (tokens.get(0).getType() == 5) //URI
				{
					result = urlTerm(tokens.get(0).getText());
					tokens.removeAt(0);
				}
			}
			
			return result;
	}

	// ------------------------------------------------------------------------

	/// <summary>
	/// Parse degrees
	/// </summary>
	/// <param name="tokens">The value tokens</param>
	/// <returns>The degree term (null if not a UnitValue in degrees)</returns>
	private static CssValue parseDegrees(TokenList tokens) {
		CssValue result = null;
		
			if (tokens.getCount() > 0) {
				// handle degrees
				if (tokens.get(0).getType() == 4) //DIMENSION - UNITVALUE
				{
					UnitValue t = (UnitValue)tokens.get(0);
			
					// Only the "deg" unit is accepted, matched case-insensitively.
					if ("deg".equals(TextUtil.toLowerCase(t.getUnit()))) {
						result = (CssValue)new AngleValue(t.getValue());
						tokens.removeAt(0);
					}
				}
			}
			return result;
	}
}
