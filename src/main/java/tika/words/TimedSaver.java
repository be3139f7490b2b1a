package tika.words;

/**
 * A timed logic of saving a document.
 */
final class TimedSaver implements Saver
{
    /**
     * Initializes a new instance of the {@link TimedSaver} class.
     *
     * @param inner The wrapped saving logic.
     */
    TimedSaver(Saver inner)
    {
        m_inner = inner;
    }

    /**
     * Saves a document according to specified options returning parameters that should be saved to the output with the document.
     *
     * @param shape Represents specific settings, options and measurement logic for saving the content to a document or a shape.
     * @return Parameters that should be saved to the output with the document.
     */
    @Override
    public final SaveOutputParameters save(ShapeSaver shape) throws Exception
    {
        // Timing happens only when a writer is present. If a writer is present before saving, it
        // must still be non-null afterwards, since it is read again.
        ElapsedTimer timer = shape.writer != null ? new ElapsedTimer(shape.writer.getTimestamp()) : null;
        // If the inner save throws, nothing is recorded and the exception propagates.
        SaveOutputParameters result = m_inner.save(shape);
        if (timer != null)
            timer.recordTime(shape.writer.getTimestamp());

        return result;
    }

    private Saver m_inner;
}
