/*
 * Adapts the internal ShapeSink warning interface to an IWarningCallback. drawText converts the
 * kind and source codes through WarningInfo and passes the warning on, and drawTextWithData
 * formats its message with one argument first and then reuses drawText.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ShapeSink;

/**
 * Forwards internal warnings to an {@link IWarningCallback}.
 */
public final class WarningCallbackAdapter implements ShapeSink
{
    WarningCallbackAdapter(IWarningCallback callback)
    {
        m_callback = callback;
    }


    @Override
    public final void drawText(int kind, int source, String description)
    {
        // A null callback makes both methods do nothing.
        if (m_callback == null)
            return;

        m_callback.warning(new WarningInfo(WarningInfo.toFlagValue(kind), WarningInfo.toInternalSource(source), description));
    }


    @Override
    public final void drawTextWithData(int kind, int source, String format, Object arg0)
    {
        if (m_callback == null)
            return;

        // Formatting happens only after the null check, so no message text is built when there is
        // no callback to receive it.
        String description = MessageFormatter.format(format, arg0);
        drawText(kind, source, description);
    }


    private IWarningCallback m_callback;
}
