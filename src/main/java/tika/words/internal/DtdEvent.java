/*
 * Marks the StAX DTD event type for use within this package.
 */
package tika.words.internal;

import javax.xml.stream.events.DTD;

public interface DtdEvent extends DTD {
}
