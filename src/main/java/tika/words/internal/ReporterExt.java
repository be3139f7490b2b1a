/*
 * Marks the StAX XMLReporter type for use within this package.
 */
package tika.words.internal;

import javax.xml.stream.XMLReporter;

public interface ReporterExt extends XMLReporter {
}
