/*
 * Filters colors by channel: visitStream sets the shape's output channel to this channel, and
 * transform replaces each color the channel matches with Color2.EMPTY, passing others through.
 */
package com.drarorel.tika.asp.words.internal;

public final class ColorChannelFilter extends ByteStreamProcessor {
    public ColorChannelFilter(ColorChannel channel)
    {
        this.channel = channel;
    }

    @Override
    public final void visitStream(ImageShape s)
    {
        s.getAttributes().setOutputChannel(this.channel);
    }

    @Override
    public final Color2 transform(Color2 c)
    {
        if(this.channel.matches(c))
        {
            return Color2.EMPTY;
        }

        return c;
    }

    private ColorChannel channel;
}
