/*
 * Turns top-level shapes into Markdown image syntax. accept must run before getText. It rejects
 * shapes that are not top-level and renders images without a source name to a file through a
 * lazily created saver, keeping the saved name. It then stores the shape. getText builds
 * ![alt](url "title"), preferring the shape's source name over the URL-encoded saved name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class ImageMarkdownWriter {
	
	ImageMarkdownWriter( String inputFile, MarkdownSaveOptions options ) {
		this.sourcePath = inputFile;
		this.options = options;
	}
	
	final boolean accept( Shape shape ) throws Exception {
            if ( !shape.isTopLevel() )
        	return false;
		// Images without a source name have to be saved first
		boolean needsSaving = MessageFormatter.isNullOrEmpty( shape.getImageData().getSourceFullName() );
		if (needsSaving){
			RenderResult result = getImageSaver().renderImage( shape, options.getImageOptions());
			// A failed render rejects the shape and leaves the stored shape unchanged.
			if ( result == null )
				return false;
			this.savedUrl = result.getImageName();
		}
		this.shape = shape;
		return true;
	}
	
	final String getText() throws Exception {
		String title = !MessageFormatter.isNullOrEmpty( shape.getImageData().getTitle() ) 
                ? MessageFormatter.format( " \"{0}\"", shape.getImageData().getTitle() ) : "";
		// A source name is used as it stands. Only the saved name is URL-encoded.
		String url = !MessageFormatter.isNullOrEmpty( shape.getImageData().getSourceFullName() ) 
                ? shape.getImageData().getSourceFullName()
				: StringUtil.encodeUrl( savedUrl );
		return MessageFormatter.format( "{0}{1}{2}{3}{4}{5}{6}", "![", shape.getAlternativeText(), "]", '(', url, title, ')' );
	}
	
    private ShapeImageRenderer getImageSaver() throws Exception {
        // Created on first need and reused for every later shape. It uses the images folder and
        // saving callback from the options.
        if (imageSaver == null) {
            ImageFileSaver imageFileSaver = new ImageFileSaver(sourcePath, null, options.getImagesFolder(),
                    "", "",
                    false, options.getImageSavingCallback());
            imageSaver = new ShapeImageRenderer(imageFileSaver, false);
        }
        return imageSaver;
    }
    
    private String savedUrl;
	private ShapeImageRenderer imageSaver;
	private MarkdownSaveOptions options;
	private String sourcePath;
	private Shape shape;
}
