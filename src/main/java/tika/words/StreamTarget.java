/*
 * Routes output either to a caller's OutputStream through an in-memory ByteBuffer2, or straight to
 * an OutputSink. In stream mode, each getTarget call makes a fresh buffer, and finish rewinds the
 * latest one and copies it into the stream. In sink mode, getTarget returns the sink itself. Call
 * getTarget before finish. finish closes the stream or sink only when keepOpen was false.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharUtils;
import tika.words.internal.OutputSink;

import java.io.OutputStream;

/**
 * Provides methods to initialize/close streams for target.
 */
final class StreamTarget
{
    StreamTarget(OutputStream stream, boolean keepOpen)
    {
        outputStream = stream;
        closeOnFinish = keepOpen;
    }

    StreamTarget(OutputSink sink, boolean keepOpen)
    {
        target = sink;
        closeOnFinish = keepOpen;
    }

    private OutputStream outputStream;
    private OutputSink target;
    private boolean closeOnFinish;

    final OutputSink getTarget()
    {
        if (outputStream != null) {
            target = new ByteBuffer2();
        }

        return target;
    }

    final void finish()
            throws Exception
    {
        if (outputStream != null)
        {
            if (target != null)
            {
                target.seek(0L);
                CharUtils.copyStream(target, outputStream);
            }

            if (!closeOnFinish)
            {
                outputStream.close();
            }
        }
        else if (!closeOnFinish)
        {
            target.close();
        }
    }
}
