package tika.words;

import java.util.HashMap;
import tika.words.internal.RecordStore;

/// Stores containers shared between escher readers/writers.
final class DrawingContext2
{
    /// Initializes a new instance of the DrawingContext2 class.
    DrawingContext2(DocumentBase document, IndexMapper blipStore, IndexedStore properties, IWarningCallback warningCallback)
    {
    	this.document = document;
        this.blipStore = blipStore;
        this.properties = properties;
    	this.warningCallback = warningCallback;
    }
    
    /// Initializes a new instance of the DrawingContext2 class with an image store.
    DrawingContext2(DocumentBase document, IndexMapper blipStore, IndexedStore properties,
            RecordStore imageStore, IWarningCallback warningCallback)
    {
        this.document = document;
        this.blipStore = blipStore;
        this.properties = properties;
        this.recordStore = imageStore;
        this.warningCallback = warningCallback;
    }

	/**
	 * Pairs of shape ids that applyShapeTypes resolves against the shape table once a drawing is
	 * read.
	 */
	HashMap<Integer, Integer> shapeLinks = new HashMap<Integer, Integer>();
	
	final void warn(String text)
	{
		NodeUtils.warn(warningCallback, 10, text, new Object[0]);
	}
	
	/**
	 * The text is passed without formatting, unlike warn, which formats it with no arguments.
	 */
	final void log(String text)
	{
		NodeUtils.warnUnformatted(warningCallback, 10, text);
	}
	
	DocumentBase document;
	IndexMapper blipStore;
	IndexedStore properties;
	RecordStore recordStore;

	private IWarningCallback warningCallback;
}
