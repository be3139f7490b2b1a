package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;

class RtfSymbolReader extends RtfTokenizer {

	// Fields
	private int codePage;
	private Encodings charset;

	// Constructors
	RtfSymbolReader(InputSource input) {
		super(input);

		setCodePage(1252);
	}

	// Methods
	final void setCodePage(int pageValue) {
		if (pageValue == 0)
			pageValue = 1252;

		if (pageValue != codePage) {
			charset = Encodings.getEncoding(pageValue);
			codePage = pageValue;
		}
	}

	@Override
	void readNext() throws Exception {
		super.readNext();

		switch (super.getToken().getType()) {
		case 1: // control word
			this.translateSymbol();
			break;

		case 4: // text
			super.getToken().setTextFrom(charset);
			break;
		}
	}

	private void translateSymbol() throws Exception {
		switch (KEYWORDS.indexOf(super.getToken().getName())) {
		case 0:
			super.getToken().setChar((char) super.getToken().readParam());
			break;

		case 1:
			writeChar('\f');
			break;

		case 2:
			writeChar('\u000e');
			break;

		case 3:
			writeChar('\u000b');
			break;

		case 4:
			writeChar('\t');
			break;

		case 5:
			writeChar('\u2014');
			break;

		case 6:
			writeChar('\u2013');
			break;

		case 7:
			writeChar('\u2003');
			break;

		case 8:
			writeChar('\u2002');
			break;

		case 9:
			writeChar('\u2005');
			break;

		case 10:
			writeChar('\u2022');
			break;

		case 11:
			writeChar('\u2018');
			break;

		case 12:
			writeChar('\u2019');
			break;

		case 13:
			writeChar('\u201c');
			break;

		case 14:
			writeChar('\u201d');
			break;

		case 15:
			break;

		case 16:
			writeChar('\u00a0');
			break;

		case 17:
			writeChar('\u001f');
			break;

		case 18:
			writeChar('\u001e');
			break;

		case 19:
			writeChar('\\');
			break;

		case 20:
			writeChar('{');
			break;

		case 21:
			writeChar('}');
			break;

		case 22:
			writeChar('\\');
			super.getToken().appendText(":");
			break;

		case 23:
			writeChar('\u200e');
			break;

		case 24:
			writeChar('\u200f');
			break;

		case 25:
			writeChar('\u200c');
			break;

		case 26:
			writeChar('\u200d');
			break;

		case 27:
			writeChar('\ufeff');
			break;

		case 28:
			writeChar('\u200b');
			break;

		case 29:
			writeChar('\\');
			break;

		case 30:
			writeChar('\f');
			break;

		case 31:
			writeChar('\u0002');
			break;

		case 32:
			writeChar('\u0005');
			break;

		case 33:
			writeChar('\u0003');
			break;

		case 34:
			writeChar('\u0004');
			break;
		}
	}

	private void writeChar(char value) throws Exception {
		super.getToken().setChar(value);
	}

	// Static Field
	private static final KeywordTable KEYWORDS = new KeywordTable("\\u",
			"\\page", "\\column", "\\line", "\\tab", "\\emdash", "\\endash",
			"\\emspace", "\\enspace", "\\qmspace", "\\bullet", "\\lquote",
			"\\rquote", "\\ldblquote", "\\rdblquote", "\\'", "\\~", "\\-",
			"\\_", "\\\\", "\\{", "\\}", "\\:", "\\ltrmark", "\\rtlmark",
			"\\zwnj", "\\zwj", "\\zwnbo", "\\zwbo", "\\|", "\\sectnum",
			"\\chftn", "\\chatn", "\\chftnsep", "\\chftnsepc");
}
