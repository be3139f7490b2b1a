package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.TextPrinter;

/**
 * Forwards internal warnings to an {@link IWarningCallback}.
 */
final class WarningCallbackAdapter implements TextPrinter
{
    WarningCallbackAdapter(IWarningCallback callback)
    {
        m_callback = callback;
    }


    @Override
    public final void printText(int kind, int source, String description)
    {
        // A null callback makes both print methods do nothing.
        if (m_callback == null)
            return;

        m_callback.warning(new WarningInfo(WarningInfo.toWarningTypeFlag(kind), WarningInfo.toSourceId(source), description));
    }


    @Override
    public final void printFormatted(int kind, int source, String format, Object arg0)
    {
        // Returning before formatting means no message is built when nobody listens.
        if (m_callback == null)
            return;

        String description = MessageFormatter.format(format, arg0);
        printText(kind, source, description);
    }


    private IWarningCallback m_callback;
}
