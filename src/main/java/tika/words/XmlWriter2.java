/*
 * Writes start and end markup, each call given three output sinks and a string, and either may
 * throw.
 */
package tika.words;

import tika.words.internal.OutputSink;

/**
 * Writes data to output sinks.
 */
interface XmlWriter2
{
    void writeStart(OutputSink p0, OutputSink p1, OutputSink p2, String p3) throws Exception;
    
    void writeEnd(OutputSink p0, OutputSink p1, OutputSink p2, String p3) throws Exception;
}
