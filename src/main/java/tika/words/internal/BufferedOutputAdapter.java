/*
 * Bridges a ByteSink to a caller-supplied OutputStream: bytes gather in the sink, each flush
 * exports them to the stream starting from the last exported position, and close flushes once more
 * before closing the sink.
 */
package tika.words.internal;

import java.io.OutputStream;

/** 
 * Adapts an OutputStream to a ByteSink. Data written to the sink is
 * exported to the OutputStream on flush.
 */
public final class BufferedOutputAdapter extends ByteSink {

	private final OutputStream output;
	//position up to which data has already been exported
	private long position;
	
	/** 
	 * Creates a new instance of this class and initializes it with a given OutputStream.
	 */
	public BufferedOutputAdapter(OutputStream output) {
		if (output == null) {
			throw new NullPointerException("OutputStream cannot be null");
		}
		this.output = output;
	}

    /** Flushes the buffers directly to the OutputStream. */
	public final void flush() throws Exception {
        super.flush();
        try {
            long pos = getPosition();
            seekTo(position);
            CharUtils.export(this, output);
            output.flush();
            // Advanced only after the export and the stream flush succeed, so a failed flush is
            // retried from the same point next time.
            position = pos;
        } catch (Exception e) {
            LogHelper.logSevereThrowable(e);    
            throw e;
        }
    }
    
    public final void close() {
    	try {
			flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			super.close();
		}
    }
    
}
