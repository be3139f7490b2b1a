/*
 * Turns CSS value text into CssValue objects in two ways. tokenizeAndParse feeds lexer tokens to
 * parseList, which calls parseValue again and again; the string scanners read numbers, colors and
 * font sizes by hand. parseValue tries a fixed chain of small token parsers. Each looks only at
 * the head of one shared TokenList and removes tokens only when it succeeds. parseFunction
 * recurses into parseValue for its arguments, working on a copy. The string scanners skip leading
 * whitespace with CssValueParser.isWhitespaceChar and return null for bad input rather than
 * throwing.
 */
package com.drarorel.tika.asp.words;

/**
 * Maps CSS value text and lexer tokens to CssValue objects. Token-list parsers remove tokens from
 * the front only when they return a value. On null they leave the list untouched, so the next
 * parser can try the same token.
 */
final class CssValueReader
{
  /**
   * The order matters: parseLength turns index 0..8 into unit codes 1..9, so inserting or
   * reordering entries changes every unit after it.
   */
  private static final com.drarorel.tika.asp.words.internal.KeywordTable UNITS = new com.drarorel.tika.asp.words.internal.KeywordTable( new String[]{
    "in",
    "cm",
    "mm",
    "pt",
    "pc",
    "px",
    "em",
    "ex",
    "rem"
  } );

  /**
   * All or nothing: if any token run cannot be parsed, an empty list is returned rather than a
   * partial one. The caller's list is not consumed, because the work is done on a copy.
   */
  static ValueList parseList( TokenList tokens )
  {
    ValueList ret = new ValueList();
    TokenList tl = new TokenList( tokens );
    while( tl.getCount() != 0 )
    {
      CssValue cv;
      // A null here means no parser claimed the head token and nothing was removed. Looping again
      // would see the same token forever, so the whole parse is given up.
      if( (cv = parseValue( tl )) == null )
      {
        return new ValueList();
      }
      ret.add( cv );
    }
    return ret;
  }

  /**
   * Lexes the text, drops the filtered token types and parses the rest with parseList. An
   * unparsable token anywhere in the text gives an empty list.
   */
  private static ValueList tokenizeAndParse( String value )
  {
    TokenList tl = new TokenList();

    CssLexer lexer;
    for( Token t : (lexer = new CssLexer()).tokenize( value ) )
    {
      // Tokens of type 18 and 37 are dropped before parsing, so they never reach parseValue.
      if( t.getType() == 18 || t.getType() == 37 )
        continue;
      tl.add( t );
    }
    return parseList( tl );
  }

  /**
   * A narrower form of parseList that accepts only type-14 identifiers, commas and plain keywords.
   * Anything else yields an empty list.
   */
  static ValueList parseSequence( TokenList tokens )
  {
    ValueList ret = new ValueList();
    TokenList tl = new TokenList( tokens );

    while( tl.getCount() != 0 )
    {

      CssValue cv;

      // Each try either consumes the head token or leaves it in place. If all three leave it, no
      // later pass could claim it, so the loop gives up with an empty list.
      if( (cv = parseIdent( tl )) == null )
      {
        cv = parseEmpty( tl );
      }

      if( cv == null )
      {
        cv = parseKeyword( tl );
      }

      if( cv == null )
      {
        return new ValueList();
      }
      ret.add( cv );
    }
    return ret;
  }

  /**
   * Returns null unless the text parses to exactly one value, so "1px 2px" gives null.
   */
  static CssValue parseSingle( String value )
  {
    ValueList sl;
    // A count of 0, from text that yields no values or fails to parse, also gives null, because
    // parseList returns an empty list on failure.
    if( (sl = tokenizeAndParse( value )).getCount() == 1 )
    {
      return sl.get( 0 );
    }
    return null;
  }

  static CssValue parseInteger( String value )
  {
    // Zero is accepted and gives a length of 0. The result uses unit code 6, the code parseLength
    // assigns to "px", so "12" gives CssLength(12, 6).
    int n;
    // Any negative result, including the minimum-value result for unparseable text, is rejected.
    if( (n = CssValueParser.parseIntOrMinValue( value )) >= 0 )
      return new CssLength( n, 6 );
    return null;
  }

  /**
   * Reads in order: optional whitespace, an optional '+', digits, an optional fraction and an
   * optional '%'. For "+007.5%", the sign and "00" are skipped, 7 is read, 5 / 10 is added, and
   * the result is PercentValue 7.5.
   */
  static CssValue parseNumber( String value )
  {
    if( value == null )
    {
      return null;
    }

    int i;


    for( i = 0; i < value.length() && CssValueParser.isWhitespaceChar( value.charAt( i ) ); i++ )
    {
    }

    // Whitespace-only text gives null.
    if( i >= value.length() )
    {
      return null;
    }

    // Only '+' is accepted as a sign. A leading '-' fails the digit check below and yields null.
    if( value.charAt( i ) == '+' )
    {
      i++;
    }

    // ignore leading zeros

    while( i + 1 < value.length() && value.charAt( i ) == '0' && com.drarorel.tika.asp.words.internal.StringUtil2.isDigit( value.charAt( i + 1 ) ) )
    {
      i++;
    }

    // Reached only when '+' is the last character, because the zero-skipping loop always leaves
    // one character. Its i + 1 check also keeps a final zero, so "000" parses as 0.
    if( i >= value.length() )
    {
      return null;
    }

    // After the optional '+' and leading zeros, the next character must be a digit, otherwise
    // null.
    if( !com.drarorel.tika.asp.words.internal.StringUtil2.isDigit( value.charAt( i ) ) )
    {
      return null;
    }

    // Integer digits build up in a double, so very long digit runs lose precision instead of
    // overflowing.
    double res = 0.0;

    for( ; i < value.length() && com.drarorel.tika.asp.words.internal.StringUtil2.isDigit( value.charAt( i ) ); i++ )
    {
      res = res * 10.0 + (value.charAt( i ) - '0');
    }

    // check for real value
    if( i >= value.length() )
    {
      // Plain integer text such as "12" ends here as CssLength(12, 6).
      return new CssLength( res, 6 );
    }
    if( value.charAt( i ) == '.' )
    {
      i++;
      // A '.' with no digit after it, as in "5.", returns the integer part and ignores the rest.
      if( i >= value.length() || !com.drarorel.tika.asp.words.internal.StringUtil2.isDigit( value.charAt( i ) ) )
        return new CssLength( res, 6 );
      {

        // Fraction digits are collected as an integer and divided once at the end, e.g. "12.25"
        // gives 12 + 25 / 100 = 12.25.
        double base = 1.0;
        double baseRes = 0.0;
        do
        {
          base *= 10.0;
          baseRes = baseRes * 10.0 + (value.charAt( i ) - '0');
          if( ++i >= value.length() )
          {
            return new CssLength( res + (baseRes / base), 6 );
          }
        }
        while( com.drarorel.tika.asp.words.internal.StringUtil2.isDigit( value.charAt( i ) ) );

        // Reached when a non-digit follows the fraction, so the suffix check below still runs. For
        // example, "1.5%" becomes PercentValue 1.5.
        res += (baseRes / base);
      }

    }
    // A trailing '%' makes a PercentValue. Any other trailing text is ignored and the number gets
    // unit 6.
    if( i >= value.length() )
      return new CssLength( res, 6 );
    if( value.charAt( i ) == '%' )
      return fromPercent( res );
    return new CssLength( res, 6 );
  }

  /**
   * Tries, in order: the trimmed text against "transparent", a named color, a four-character
   * shorthand, then the lenient hex fallback. Every later step returns a ColorValue, so only input
   * that isNotEmpty rejects, or "transparent", gives null.
   */
  static CssValue parseColor( String value )
  {
    if( !com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty( value ) )
    {
      return null;
    }

    int start, end, l;
    for( start = 0; start < value.length() && CssValueParser.isWhitespaceChar( value.charAt( start ) ); start++ )
    {
    }
    for( end = value.length() - 1; end >= start && CssValueParser.isWhitespaceChar( value.charAt( end ) ); end-- )
    {
    }
    // The substring is taken only when trimming removed something. Whitespace-only text becomes an
    // empty string.
    if( (l = end - start + 1) < value.length() )
    {
      value = l > 0 ? value.substring( start, start + l ) : "";
    }


    if( com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase( value, "transparent" ) )
    {
      return null;
    }

    com.drarorel.tika.asp.words.internal.Color2 pc;
    if( !com.drarorel.tika.asp.words.internal.Color2.areEqual( (pc = com.drarorel.tika.asp.words.internal.NamedColorTable.fromName( value )), com.drarorel.tika.asp.words.internal.Color2.EMPTY ) )
    {
      return new ColorValue( pc );
    }

    // Three-digit shorthand: each hex digit is repeated by multiplying by 17, e.g. 'a' = 10 * 17 =
    // 170 = 0xAA.
    if( value.length() == 4
      && com.drarorel.tika.asp.words.internal.StringUtil2.isHexDigit( value.charAt( 1 ) )
      && com.drarorel.tika.asp.words.internal.StringUtil2.isHexDigit( value.charAt( 2 ) )
      && com.drarorel.tika.asp.words.internal.StringUtil2.isHexDigit( value.charAt( 3 ) ) )
    {
      // For example, "#f80" gives channels 15 * 17 = 255, 8 * 17 = 136 and 0.
      int r = com.drarorel.tika.asp.words.internal.StringUtil2.hexDigitValue( value.charAt( 1 ) ) * 17;
      int g = com.drarorel.tika.asp.words.internal.StringUtil2.hexDigitValue( value.charAt( 2 ) ) * 17;
      int b = com.drarorel.tika.asp.words.internal.StringUtil2.hexDigitValue( value.charAt( 3 ) ) * 17;
      return new ColorValue( com.drarorel.tika.asp.words.internal.Color2.fromRgb( r, g, b ) );
    }

    // Lenient fallback for anything that is not a name or a shorthand. Input is capped at 128
    // characters, non-hex characters become '0', and it is padded with '0' to a non-zero multiple
    // of 3. It is then split into three equal parts.
    StringBuilder color = new StringBuilder( value );
    if( color.length() > 128 )
      color.setLength( 128 );

    //Remove '#';
    if( color.length() > 0 && color.charAt( 0 ) == '#' )
      color.delete( 0, 1 );

    //Replace illegal digits with zeros;
    for( int z = 0; z < color.length(); z++ )
    {
      if( !com.drarorel.tika.asp.words.internal.StringUtil2.isHexDigit( color.charAt( z ) ) )
        color.setCharAt( z, '0' );
    }

    //Append missing zeros;
    while( color.length() == 0 || color.length() % 3 != 0 )
    {
      color.append( '0' );
    }


    // Each part is nPart hex digits long. An empty remainder reaches here padded to "000", so
    // nPart is 1 and the color is 0xFF000000.
    int nPart = color.length() / 3;

    //Drop leading zeros shared by all three parts, keeping at least two digits
    if( nPart > 8 )
      nPart = 8;
    // The index (length / 3) * (c + 1) - nPart is the first of the last nPart digits of part c.
    // For "000012000034000056", the parts are six long and shrink to nPart 2, which reads "12",
    // "34" and "56" and gives 0xFF123456.
    while( nPart > 2 )
    {
      boolean allZero = true;
      for( int c = 0; c < 3; c++ )
      {
        if( color.charAt( (color.length() / 3) * (c + 1) - nPart ) != '0' )
        {
          allZero = false;
          break;
        }
      }
      if( allZero )
        nPart--;
      else
        break;
    }


    // 0xFF is shifted into the top byte as the three channel bytes are added. For example,
    // "#1234567" pads to "123456700" with parts "123", "456" and "700", which gives 0xFF124570.
    int rgb = 0xFF;
    for( int c = 0, p; c < 3; c++ )
    {
      p = (color.length() / 3) * (c + 1) - nPart;
      // A part of length 1 is used as the byte value itself, so "abc" gives channels 0x0A, 0x0B
      // and 0x0C.
      if( nPart == 1 )
        rgb = (rgb << 8) | com.drarorel.tika.asp.words.internal.StringUtil2.hexDigitValue( color.charAt( p ) );
      else
        rgb = (((rgb << 4) | com.drarorel.tika.asp.words.internal.StringUtil2.hexDigitValue( color.charAt( p ) )) << 4
          | com.drarorel.tika.asp.words.internal.StringUtil2.hexDigitValue( color.charAt( p + 1 ) ));
    }

    return new ColorValue( new com.drarorel.tika.asp.words.internal.Color2( rgb ) );
  }

  /**
   * Maps a size in the range 1..7 to the keyword constants. A signed value is relative to 3, so
   * "+2" gives 5 and "-1" gives 2. Text after the digits is ignored.
   */
  static CssValue parseFontSize( String value )
  {
    int i, sign, n, startnum;

    if( value == null )
    {
      return null;
    }

    for( i = 0; i < value.length() && CssValueParser.isWhitespaceChar( value.charAt( i ) ); i++ )
    {
    }

    if( i >= value.length() )
    {
      return null;
    }

    sign = 0;

    switch( value.charAt( i ) )
    {
      case '+':
        sign = 1;
        i++;
        break;
      case '-':
        sign = -1;
        i++;
        break;
    }

    startnum = i;

    for( n = 0; i < value.length() && com.drarorel.tika.asp.words.internal.StringUtil2.isDigit( value.charAt( i ) ); )
    {
      n = n * 10 + (value.charAt( i ) - '0');
      i++;
      // Stops reading digits once the value exceeds 10. That is already past the clamp, and it
      // keeps long digit runs from overflowing.
      if( n > 10 )
        break;
    }

    // No digit after the optional sign, as in "+" or "large", gives null.
    if( i == startnum )
    {
      return null;
    }

    if( sign > 0 )
    {
      n += 3;
    }
    else if( sign < 0 )
    {
      // For example, "-5" gives 3 - 5 = -2, which the clamp below raises to 1.
      n = 3 - n;
    }

    // After these two clamps n is always in 1..7: 1 x-small, 3 (the default) medium, 7
    // xxx-large, the sizes of the HTML font element.
    if( n > 7 )
    {
      n = 7;
    }

    if( n <= 0 )
    {
      n = 1;
    }

    switch( n )
    {

      case 1:
      {
        return CssValue.X_SMALL;
      }
      case 2:
      {
        return CssValue.SMALL;
      }
      case 3:
      {
        return CssValue.MEDIUM;
      }
      case 4:
      {
        return CssValue.LARGE;
      }
      case 5:
      {
        return CssValue.X_LARGE;
      }
      case 6:
      {
        return CssValue.XX_LARGE;
      }
      case 7:
      {
        return CssValue.XXX_LARGE;
      }
      default:
        return null;
    }
  }

  static CssValue fromColor( com.drarorel.tika.asp.words.internal.Color2 color )
  {
    return new ColorValue( color );
  }

  static CssValue keyword( String value )
  {
    return new StringValue( value );
  }

  /**
   * Unit codes follow the mapping in parseLength, from 1 for "in" to 9 for "rem".
   */
  static CssLength createNumber( double value, int unit )
  {
    return new CssLength( value, unit );
  }

  static CssValue fromDouble( double d )
  {
    return new CssNumberValue( d );
  }

  private static CssValue fromPercent( double p )
  {
    return new PercentValue( p );
  }

  static CssValue stringValue( String str )
  {
    return new QuotedStringTerm( str );
  }

  /**
   * Known keywords stay bare. Any other text becomes a quoted string.
   */
  static CssValue fromKeywordOrString( String v )
  {
    if( CssKeywords.isKeyword( v ) )
    {
      return new StringValue( v );
    }
    else
    {
      return new QuotedStringTerm( v );
    }
  }

  static CssValue fromUrl( String url )
  {
    return new UrlValue( url );
  }

  /**
   * The first parser that matches wins, so the order is significant. Color names and "rgb(" are
   * tried before the generic keyword and function parsers. Lengths with a listed unit are tried
   * before parseAngle, which takes "deg" tokens that parseLength rejects.
   */
  private static CssValue parseValue( TokenList tl )
  {
    CssValue cv; // return value

    if( (cv = parseIdent( tl )) == null )
    {
      cv = parseEmpty( tl );
    }

    if( cv == null )
    {
      cv = parseNoneKeyword( tl );
    }

    if( cv == null )
    {
      // parseNumeric runs before parseLength. It takes only type 2 numbers and signs followed by
      // one, so type 4 dimension tokens pass on to parseLength.
      cv = parseNumeric( tl );
    }

    if( cv == null )
    {
      cv = parsePercentValue( tl );
    }

    if( cv == null )
    {
      cv = parseLength( tl );
    }

    if( cv == null )
    {
      // Type 0 identifiers reach parseHashOrIdent before parseKeyword. An identifier that parses
      // as a color becomes a ColorValue, and only the others become keywords.
      cv = parseHashOrIdent( tl );
    }

    if( cv == null )
    {
      // Runs after parseHashOrIdent, so an rgb call becomes a color first. Other function names,
      // and rgb calls that fail there, become a FunctionNode.
      cv = parseFunction( tl );
    }

    if( cv == null )
    {
      cv = parseKeyword( tl );
    }

    if( cv == null )
    {
      cv = parseUrl( tl );
    }

    if( cv == null )
    {
      cv = parseAngle( tl );
    }

    // Null means no parser matched, and the list is unchanged.
    return cv;
  }

  private static CssValue parseHashOrIdent( TokenList tl )
  {
    if( tl.getCount() == 0 )
    {
      return null;
    }

    Token t;

    // Only the head token is examined. When the color parse fails it is not removed, so
    // parseKeyword can still take a type 0 token.
    switch( (t = tl.get( 0 )).getType() )
    {
      case 0:
      case 7:
      case 8:
      {
        String value = com.drarorel.tika.asp.words.internal.MessageFormatter.toLower( t.getText() );
        // Token types 7 and 8 carry the color digits without '#', so it is restored before the
        // color is parsed.
        if( t.getType() == 7 || t.getType() == 8 )
        {
          value = "#" + value;
        }

        com.drarorel.tika.asp.words.internal.Color2 pc;
        // An empty Color2 from the parser means no match.
        if( (pc = CssValueParser.parseColor( value )).isEmpty() )
        {
          return null;
        }
        else
        {
          tl.removeAt( 0 );
          return fromColor( pc );
        }
      }

      case 23:
      {
        return parseRgb( tl );
      }

      default:
      {
        return null;
      }
    }
  }

  /**
   * Precondition: the list is non-empty, which parseHashOrIdent guarantees. The call text is
   * rebuilt as "rgb(...)" and handed to the color parser.
   */
  private static CssValue parseRgb( TokenList tl )
  {
    tl.getCount();
    Token t = tl.get( 0 );
    // The name check ignores case, so "RGB" matches too. Other function names return null here and
    // are left for parseFunction.
    if( !"rgb".equals( com.drarorel.tika.asp.words.internal.MessageFormatter.toLower( t.getText() ) ) )
    {
      return null;
    }
    StringBuilder color = new StringBuilder();
    // The name keeps its case here because the whole text is lowered before parsing.
    com.drarorel.tika.asp.words.internal.NodeUtils.append( color, t.getText() ).append( '(' );
    // number of tokens consumed, including the function token
    int i = 1;
    boolean r = false;
    // With a function token, five argument tokens and a closing token, i ends at 7, and all seven
    // tokens are removed below.
    while( i < tl.getCount() )
    {
      Token token;

      if( (token = tl.get( i )).getType() == 9 )
      {
        r = true;
        color.append( ')' );
        i++;
        break;
      }

      // Only token types 2, 3, 28, 29, 17 and 18 may appear inside the parentheses. Any other type
      // rejects the whole call without consuming anything.
      boolean isValid = token.getType() == 2
        || token.getType() == 3
        || token.getType() == 28
        || token.getType() == 29 || token.getType() == 17
        || token.getType() == 18;
      if( !isValid )
      {
        return null;
      }

      com.drarorel.tika.asp.words.internal.NodeUtils.append( color, token.getText() );
      i++;
    }

    // Running out of tokens before a type 9 token gives null without consuming anything.
    if( !r )
    {
      return null;
    }

    com.drarorel.tika.asp.words.internal.Color2 pc;
    if( (pc = CssValueParser.parseColor( com.drarorel.tika.asp.words.internal.MessageFormatter.toLower( color.toString() ) )).isEmpty() )
    {
      return null;
    }
    // At this point i counts the function token, the arguments and the closing token, and all of
    // them are removed together.
    for( int j = 0; j < i; j++ )
    {
      tl.removeAt( 0 );
    }
    return fromColor( pc );
  }

  private static CssValue parseLength( TokenList tl )
  {
    int unit = 0;
    if( tl.getCount() == 0 )
    {
      return null;
    }

    if( tl.get( 0 ).getType() != 4 )
    {
      return null;
    }

    // The cast relies on every type 4 token being a LengthContentNode.
    final LengthContentNode sb = (LengthContentNode)tl.get( 0 );
    // An unknown unit leaves the token in place and returns null. This lets parseAngle claim
    // "deg".
    switch( UNITS.indexOf( com.drarorel.tika.asp.words.internal.MessageFormatter.toLower( sb.getUnit() ) ) )
    {
      case 0:
      {
        unit = 1;
        break;
      }
      case 1:
      {
        unit = 2;
        break;
      }
      case 2:
      {
        unit = 3;
        break;
      }
      case 3:
      {
        unit = 4;
        break;
      }
      case 4:
      {
        unit = 5;
        break;
      }
      case 5:
      {
        unit = 6;
        break;
      }
      case 6:
      {
        unit = 7;
        break;
      }
      case 7:
      {
        unit = 8;
        break;
      }
      case 8:
      {
        unit = 9;
        break;
      }
    }
    // An index outside 0..8 leaves unit at 0.
    if( unit == 0 )
    {
      return null;
    }

    // For example, a token with value 12 and unit "PT" lowers to "pt", which is index 3 and gives
    // CssLength(12, 4).
    final CssLength v = new CssLength( sb.getValue(), unit );
    tl.removeAt( 0 );
    return v;
  }

  private static CssValue parsePercentValue( TokenList tl )
  {
    CssValue cv = null;
    if( tl.getCount() > 0 )
    {
      if( tl.get( 0 ).getType() == 3 )
      {
        // The cast relies on every type 3 token being a ParsedPercent.
        ParsedPercent ph = (ParsedPercent)tl.get( 0 );
        cv = fromPercent( ph.getPercentValue() );
        tl.removeAt( 0 );

      }
    }
    return cv;
  }

  private static CssValue parseNumeric( TokenList tl )
  {
    if( tl.getCount() <= 0 )
    {
      return null;
    }
    CssValue cv = null;

    switch( tl.get( 0 ).getType() )
    {
      case 2:
      {
        NumericTerm qd = (NumericTerm)tl.get( 0 );
        cv = fromDouble( qd.getValue() );
        tl.removeAt( 0 );
        break;
      }
      // A sign token of type 28 or 29 is consumed only together with the number that follows it. A
      // sign that stands alone is left in place.
      case 28:
      {
        if( tl.getCount() > 1 && tl.get( 1 ).getType() == 2 )
        {

          NumericTerm qd = (NumericTerm)tl.get( 1 );
          cv = fromDouble( qd.getValue() );
          tl.removeAt( 0 );
          tl.removeAt( 0 );
        }
        break;
      }
      case 29:
      {
        if( tl.getCount() > 1 && tl.get( 1 ).getType() == 2 )
        {
          // For example, a type 29 sign followed by the number 2.5 gives CssNumberValue -2.5, and
          // both tokens are removed.
          cv = fromDouble( -1.0 * ((NumericTerm)tl.get( 1 )).getValue() );
          tl.removeAt( 0 );
          tl.removeAt( 0 );
        }
        break;
      }

    }
    return cv;
  }

  private static CssValue parseIdent( TokenList tl )
  {
    CssValue cv = null;
    if( tl.getCount() > 0 )
    {

      if( tl.get( 0 ).getType() == 14 )
      {
        // Type 14 text becomes a QuotedStringTerm through stringValue, not a bare keyword.
        cv = stringValue( tl.get( 0 ).getText() );
        tl.removeAt( 0 );
      }
    }
    return cv;
  }

  private static CssValue parseEmpty( TokenList tl )
  {
    CssValue cv = null;
    if( tl.getCount() > 0 )
    {

      if( tl.get( 0 ).getType() == 17 )
      {
        cv = CssValue.COMMA;
        tl.removeAt( 0 );
      }

    }
    return cv;
  }

  private static CssValue parseNoneKeyword( TokenList tl )
  {
    CssValue cv = null;
    if( tl.getCount() > 0 )
    {
      if( tl.get( 0 ).getType() == 21 )
      {
        cv = CssValue.SLASH;
        tl.removeAt( 0 );
      }

    }
    return cv;
  }

  /**
   * The arguments are parsed on a copy, so a call without a closing type-9 token leaves tl
   * unchanged. Arguments may themselves be nested calls through parseValue.
   */
  private static CssValue parseFunction( TokenList tl )
  {
    TokenList tlc;
    // At least one token must follow the name. A lone function token is left for later parsers.
    if( tl.getCount() > 1 && tl.get( 0 ).getType() == 23 )
    {
      final String name = tl.get( 0 ).getText();
      (tlc = new TokenList( tl )).removeAt( 0 );
      final ValueList args = new ValueList();
      boolean ok = false;
      // Stops at the first closing token. A nested call consumes its own closing token inside the
      // recursive parseValue, so this loop sees only its own.
      while( tlc.getCount() != 0 && !ok )
      {
        if( tlc.get( 0 ).getType() == 9 )
        {
          ok = true;
          tlc.removeAt( 0 );
        }
        else
        {
          CssValue arg = parseValue( tlc );

          if( arg == null )
          {
            // An argument that no parser accepts ends the loop with ok still false.
            break;
          }

          args.add( arg );
        }
      }
      if( !ok )
      {
        return null;
      }
      // Drops from tl as many tokens as the copy consumed.
      while( tl.getCount() != tlc.getCount() )
      {
        tl.removeAt( 0 );
      }
      return new FunctionNode( name, args );
    }
    return null;
  }

  private static CssValue parseKeyword( TokenList tl )
  {
    CssValue cv = null;
    if( tl.getCount() > 0 )
    {
      if( tl.get( 0 ).getType() == 0 )
      {
        // Type 0 text becomes a bare StringValue.
        cv = keyword( tl.get( 0 ).getText() );
        tl.removeAt( 0 );
      }

    }
    return cv;
  }

  private static CssValue parseUrl( TokenList tl )
  {
    CssValue cv = null;
    if( tl.getCount() > 0 )
    {
      if( tl.get( 0 ).getType() == 5 )
      {
        cv = fromUrl( tl.get( 0 ).getText() );
        tl.removeAt( 0 );
      }
    }
    return cv;
  }

  private static CssValue parseAngle( TokenList tl )
  {
    if( tl.getCount() == 0 )
    {
      return null;
    }

    if( tl.get( 0 ).getType() != 4 )
    {
      return null;
    }

    AngleValue cv = null;

    final LengthContentNode sb = (LengthContentNode)tl.get( 0 );
    // Only "deg" is recognised, in any case. Other units are left in place, and parseValue then
    // returns null.
    if( "deg".equals( com.drarorel.tika.asp.words.internal.MessageFormatter.toLower( sb.getUnit() ) ) )
    {
      cv = new AngleValue( sb.getValue() );
      tl.removeAt( 0 );
    }
    return cv;
  }

}
