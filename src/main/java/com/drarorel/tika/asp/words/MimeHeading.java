/*
 * Holds the attributes that MimeHeadingParser reads from one MIME part heading. The parser creates
 * it with the heading's length and fills it through the setters. Every string field starts empty
 * instead of null, so callers test length or emptiness. The predicates then classify the part from
 * the stored content type and the multipart code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 Parsed attributes of a MIME heading.
 */
final class MimeHeading
{
  private String contentType = "";
  /**
   * Multipart code as the predicates read it: 1 related, 2 alternative, 3 mixed, and the default 0
   * means the part is not multipart.
   */
  private int multipartKind;
  private String boundary = "";

  private String charset = "";
  private String nameOfPart = "";
  private String contentId = "";
  // Content-Location, decoded (getContentLocation) and as written (getLocation); location holds
  // the file name of the Content-Disposition (getFileName).
  private String name = "";
  private String rawName = "";
  private String location = "";
  private String disposition = "";
  private String relatedStart = "";
  private String imageType = "";

  /**
   * Set by the parser only when no field failed and at least one known header was found.
   */
  private boolean valid;
  /**
   * Characters the heading spans in the source text, including the blank line that ends it; 0 when
   * the part has no heading.
   */
  private int length;
  /**
   * Only markSigned sets this, and nothing clears it; it counts toward hasContentIdentifier.
   */
  private boolean signed;
	
	MimeHeading(int length)
	{
    this.length = length;
	}

	final boolean hasLocation()
	{
		// True when any of the Content-ID, the decoded Content-Location or the disposition file
		// name is non-empty.
		return this.contentId.length() != 0 || this.name.length() != 0 || this.location.length() != 0;
	}

	final boolean hasContentIdentifier()
	{
		// The parser calls markSigned for every Content-Disposition field, so a part whose only
		// identifier is a disposition still returns true.
		return StringUtil2.isNotEmpty(this.contentId) || this.signed || StringUtil2.isNotEmpty(this.name);
	}

	final String getContentType()
	{
		return this.contentType;
	}

	final void setContentType(String value)
	{
		this.contentType = value;
	}

  final int getMultipartType()
	{
    return this.multipartKind;
	}

  final void setMultipartType(int value)
	{
    this.multipartKind = value;
	}

	final String getBoundary()
	{
		return this.boundary;
	}

	final void setBoundary(String value)
	{
		this.boundary = value;
	}

	final String getCharset()
	{
		return this.charset;
	}

	final void setCharset(String value)
	{
		this.charset = value;
	}

	final void setImageType(String value)
	{
		this.imageType = value;
	}

	final String getNameOfPart()
	{
		return this.nameOfPart;
	}

	final void setNameOfPart(String value)
	{
		this.nameOfPart = value;
	}

	final String getContentId()
	{
		return this.contentId;
	}

	final void setContentId(String value)
	{
		this.contentId = value;
	}

	final String getContentLocation()
	{
		return this.name;
	}

	final void setContentLocation(String value)
	{
		this.name = value;
	}

	final String getLocation()
	{
		return this.rawName;
	}

	final void setLocation(String value)
	{
		this.rawName = value;
	}

	final String getFileName()
	{
		return this.location;
	}

	final void setFileName(String value)
	{
		this.location = value;
	}

	final String getDisposition()
	{
		return this.disposition;
	}

	final void setDisposition(String value)
	{
		this.disposition = value;
	}

	final String getStart()
	{
		return this.relatedStart;
	}

	final void setStart(String value)
	{
		this.relatedStart = value;
	}

	final boolean isValid()
	{
		return this.valid;
	}

	final void setValid(boolean value)
	{
		this.valid = value;
	}

	final boolean isMultipartMixed()
	{
    return this.multipartKind == 3;
	}

	final boolean isMultipartAlternative()
	{
    return this.multipartKind == 2;
	}

	final boolean isMultipartRelated()
	{
    return this.multipartKind == 1;
	}

	final int getLength()
	{
		return this.length;
	}

	final void markSigned(boolean value)
	{
    // The flag becomes true whatever value is passed.
    this.signed = true;
	}

	final boolean isText()
	{
		return startsWithType(this.contentType, "text");
	}

	final boolean isHtml()
	{
		// Exact comparison works because the parser lowercases the type and typePattern has
		// already removed any parameters.
		return "text/html".equals(this.contentType);
	}

	final boolean isPlainText()
	{
		return "text/plain".equals(this.contentType);
	}

	final boolean isOctetStream()
	{
		return "application/octet-stream".equals(this.contentType);
	}

	final boolean isImage()
	{
		// Also true when the value stored by setImageType names an image type, even if the main
		// Content-Type does not.
		return startsWithType(this.contentType, "image") || startsWithType(this.imageType, "image");
	}

	private static boolean startsWithType(String value, String type)
	{
		// Matches the whole value or a prefix followed by '/': "image/png" and "image" match
		// "image", while "imagery" fails because its character at index 5 is 'r'.
		return value.startsWith(type) && (value.length() == type.length() || value
				.charAt(type.length()) == '/');
	}
}
