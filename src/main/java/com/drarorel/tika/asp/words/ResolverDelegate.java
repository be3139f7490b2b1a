/*
 * A fill source with fill type 6 that holds no state and delegates fill, color and shading to the
 * fill that the context's layout builds for the current context. buildFill is called anew on each
 * request, so results follow the context given. copy returns a fresh instance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.FillFormat2;

final class ResolverDelegate extends FormatSource {

    @Override
    final FillFormat2 createFill(RenderContext2 context) throws Exception {
        return context.getLayout().buildFill(context).createFill(context);
    }

    @Override
    final FormatSource copy() {
        return new ResolverDelegate();
    }

    @Override
    final Color2 resolveColor(RenderContext2 context) throws Exception {
        return context.getLayout().buildFill(context).resolveColor(context);
    }

    @Override
    public final Shading createShading(RenderContext2 context) throws Exception {
        return context.getLayout().buildFill(context).createShading(context);
    }

    @Override
    final int getFillType() {
        return 6;
    }
}
