/*
 * Abstract base for sources that supply their content as bytes.
 */
package tika.words.internal;

public abstract class AbstractByteSource extends SourceBase {
}
