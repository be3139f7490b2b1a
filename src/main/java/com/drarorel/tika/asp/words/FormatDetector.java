package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChunkReader;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.FileDictionarySource;
import com.drarorel.tika.asp.words.internal.ImageTypes;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FormatDetector {

	private FormatDetector( ChunkReader reader ) {
		this.scanner = new LineReader( reader );
	}

	// Detects FileFormatInfo
	static FileFormatInfo detect( ChunkReader reader ) throws Exception {
		FileDictionarySource fileDict = NodeUtils.asType( reader.getStream(), FileDictionarySource.class );
		if ( fileDict != null && StringUtil2.isNotEmpty( fileDict.getName() ) ) {
			int type = ImageTypes.fromExtension( PathUtil.getExtension( fileDict.getName() ) );
			if ( type == 32 ) {
				// The file extension alone decides here, and the content is not scanned.
				return createInfo( reader.getDecoder() );
			}
		}
		return new FormatDetector( reader ).detectFormat();
	}

	// Scans the lines and scores the matched Markdown patterns
	private FileFormatInfo detectFormat() throws Exception {
		int score = 0;
		int count = 0;
		while ( scanner.readNextLine() ) {
			// Give up once the ratio exceeds 1%
			if ( (double) scanner.getCharCount() / scanner.getAvailable() > 0.01 )
				return null;

			for ( MarkdownPatternRule matcher : rules ) {
				if ( !matcher.matchAndRecord( scanner ) )
					continue;

				count += matcher.getCount();
				score += matcher.getWeightedCount();
				// Both thresholds must hold. Rules are checked in array order after each line, so
				// detection returns as soon as any rule pushes the totals over.
				if ( score >= 12 && count >= 2 )
					return createInfo( scanner.getLocation() );
			}
		}
		return null;
	}

	// Creates FileFormatInfo
	private static FileFormatInfo createInfo( Encodings encoding ) {
		FileFormatInfo info = new FileFormatInfo();
		info.setLoadFormat( LoadFormat.MARKDOWN );
		info.setEncodingInternal( encoding );
		return info;
	}

	private LineReader scanner;
	private MarkdownPatternRule[] rules = {
		// Block quote
		new BlockQuoteProcessor(),
		// Heading
		new HeadingBlockMatcher(),
		// Horizontal rule
		new ThematicBreakRule(),
		// List items
		new ListMarkerCounter(),
		// Code fence
		new FencedCodeBlockParser(),
		// Reference
		new ReferenceLinkCounter(),
		// Emphasis
		new EmphasisCounter() };
}
