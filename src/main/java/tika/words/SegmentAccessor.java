/*
 * Abstract access to text and span entities: sizes, counts, indexed values, lengths and
 * characters, plus copying float and byte ranges between entities and releasing spans.
 */
package tika.words;

abstract class SegmentAccessor
{
	abstract int getSize(TextEntity m) throws Exception;
	abstract int getCount(SpanEntity t) throws Exception;
	abstract int getValueAt(TextEntity m, int index, int operation) throws Exception;
	abstract int getLength(SpanEntity t, int index) throws Exception;
	abstract void copyFloatRange(SpacesEntity m, SpacesEntity other, int length) throws Exception;
	abstract void copyByteRange(TextEntity m, TextEntity other, int length) throws Exception;
	abstract void copyFloats(SpacesEntity m, SpacesEntity other) throws Exception;
	abstract void copyBytes(TextEntity m, TextEntity other) throws Exception;
	abstract char getChar(SpanEntity t, int index) throws Exception;
	abstract void release(SpanEntity v);
	
	Cluster[] getClusters(SpanEntity t) throws Exception {
		// Subclasses that do not override this report their clusters as null.
		return null;
		
	}
}
