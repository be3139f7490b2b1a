/*
 * Applies a list of effects to an image's bytes. The effects receive the owner's theme, the image
 * is decoded into a bitmap, each effect visits the content, and the bytes produced replace the
 * originals. Effects run in one shared pass unless the first one must run alone first.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collection;

final class ImageEffectRenderer implements ElementWriter {
    @Override
    public final void writeElements(tika.words.internal.ImageElement imageData, RenderContext2 renderContext, ArrayList<Effect2> effectList) throws Exception {
        Collection collection = NodeUtils.attachTheme(effectList, renderContext.getOwnerHost());
        // With no effects the image is left as it is, and an image that fails to decode is also
        // left unchanged without an error.
        if (collection.size() == 0)
            return;
        int i = tika.words.internal.EndRecordLocator.locate(imageData.getImageBytes());
        ContextNode context = renderContext.getDataStyle();
        tika.words.internal.Bitmap bitmap;
        try {
            bitmap = new tika.words.internal.Bitmap(imageData);
        } catch (Exception ex) {
            return;
        }
        tika.words.internal.ContentContext content = new tika.words.internal.ContentContext(bitmap);
        try {
            NodeVisitor visitors[] = new NodeVisitor[collection.size()];
            int j = 0;
            for (BaseEffect effect : (Collection<BaseEffect>) collection)
                visitors[j++] = effect;
            imageData.setImageBytes(applyEffects(content, visitors, i, context));
        } finally {
            content.dispose();
        }
        bitmap.dispose();
    }

    private byte[] applyEffects(tika.words.internal.ContentContext content, NodeVisitor visitors[], int i, ContextNode context) throws Exception {
        // The split recurses: depths 1, 1, 0 run the first visitor alone, then the next alone,
        // then the last one by itself; depths 1, 2 run together in one pass.
        if (needsSeparatePass(visitors)) {
            NodeVisitor first = visitors[0];
            first.visitRow(content, i, context);
            // Flushing and reloading the bytes into a new context makes the next pass start from
            // the bytes the first visitor produced.
            content.flush();
            tika.words.internal.ContentContext nextContent = new tika.words.internal.ContentContext(content.getImageBytes());
            try {
                NodeVisitor remaining[] = new NodeVisitor[visitors.length - 1];
                for (int j = 1; j < visitors.length; j++)
                    remaining[j - 1] = visitors[j];

                return applyEffects(nextContent, remaining, i, context);
            } finally {
                nextContent.dispose();
            }
        }
        NodeVisitor all[] = visitors;
        int k = visitors.length;
        for (int l = 0; l < k; l++) {
            NodeVisitor visitor = all[l];
            visitor.visitRow(content, i, context);
        }

        // One flush after every visitor in this pass produces the returned bytes.
        content.flush();
        return content.getImageBytes();
    }

    // The first visitor runs alone when it has depth 1 and no later one has depth 2.
    private static boolean needsSeparatePass(NodeVisitor visitors[]) {
        if (visitors.length < 2)
            return false;
        if (visitors[0].getDepth() != 1)
            return false;
        for (int i = 1; i < visitors.length; i++)
            if (visitors[i].getDepth() == 2)
                return false;

        return true;
    }
}
