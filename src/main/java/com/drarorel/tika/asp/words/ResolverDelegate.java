package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.FillFormat2;

/**
 * Holds no colour of its own: every call is forwarded to the builder that the context's layout
 * returns for that same context.
 */
final class ResolverDelegate extends FillFormat {

    @Override
    final FillFormat2 resolveFill(BubbleDrawContext context) throws Exception {
        return context.getLayout().ResultBuilder(context).resolveFill(context);
    }

    @Override
    final FillFormat copy() {
        // There is no state to carry over, so a copy is just a new instance.
        return new ResolverDelegate();
    }

    @Override
    final Color2 resolveColor(BubbleDrawContext context) throws Exception {
        return context.getLayout().ResultBuilder(context).resolveColor(context);
    }

    @Override
    public final Shading resolveShading(BubbleDrawContext context) throws Exception {
        return context.getLayout().ResultBuilder(context).resolveShading(context);
    }

    @Override
    final int getKind() {
        return 6;
    }
}
