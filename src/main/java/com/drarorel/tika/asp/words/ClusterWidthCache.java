/*
 * Caches shaped clusters for each span and turns them into integer widths. Every measuring call
 * first runs ensureShaped, which shapes a span through the shaper factory only when the map has no
 * entry for it yet. Split, merge and remove keep the map in step when spans are edited, so later
 * measurements see the edited cluster arrays. Widths are summed as floats cluster by cluster and
 * converted to int once at the end.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.FontEmboldening;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ClusterWidthCache
{
    /**
     * Holds each span's clusters in text order; splitSpan and mergeSpans store new arrays under
     * the span keys.
     */
    private HashMap<SpanEntity, Cluster[]> clusterMap = new HashMap<>();
    private ITextShaperFactory shaperFactory;


    ClusterWidthCache(ITextShaperFactory factory)
    {
        this.shaperFactory = factory;
    }


    final int measureWidth(SpanEntity entity) throws Exception
    {
        this.ensureShaped(entity);

        float width = 0.0f;
        Cluster[] clusters = this.clusterMap.get(entity);
        int count = clusters.length;

        for (int i = 0; i < count; ++i)
        {
            Cluster cluster = clusters[i];
            width += this.clusterWidth(entity, cluster);
        }

        return NodeUtils.floatToInt(width);
    }

    final int measureWidthRange(SpanEntity entity, int start, int end) throws Exception
    {
        this.ensureShaped(entity);
        Cluster[] chars = this.clusterMap.get(entity);
        float width = 0.0f;

        // The end index is inclusive: start 2, end 4 sums clusters 2, 3 and 4, and an index past
        // the array throws.
        for (int clusterpos = start; clusterpos <= end; ++clusterpos)
        {
            width += this.clusterWidth(entity, chars[clusterpos]);
        }

        return NodeUtils.floatToInt(width);
    }

    final int measureClusterWidth(SpanEntity entity, int position) throws Exception
    {
        this.ensureShaped(entity);
        Cluster[] chars = this.clusterMap.get(entity);
        Cluster cluster = chars[position];
        float width = this.clusterWidth(entity, cluster);
        return NodeUtils.floatToInt(width);
    }

    final int getClusterCount(SpanEntity entity) throws Exception
    {
        this.ensureShaped(entity);
        return this.clusterMap.get(entity).length;
    }

    final Cluster[] getClusters(SpanEntity entity) throws Exception
    {
        this.ensureShaped(entity);
        return this.clusterMap.get(entity);
    }

    /**
     * The first keptSize clusters go to valueSpan and the rest stay under sourceEntity. With 5
     * clusters and keptSize 2, valueSpan gets clusters 0-1 and sourceEntity keeps 2-4. Nothing
     * happens when sourceEntity was never shaped.
     */
    final void splitSpan(SpanEntity sourceEntity, SpanEntity valueSpan, int keptSize)
    {
        if (this.clusterMap.containsKey(sourceEntity))
        {
            Cluster[] chars = this.clusterMap.get(sourceEntity);
            Cluster[] keptChars = new Cluster[keptSize];
            int removedCount = chars.length - keptSize;
            Cluster[] removedChars = new Cluster[chars.length - keptSize];
            ArrayUtil.copy(chars, 0, keptChars, 0, keptSize);
            ArrayUtil.copy(chars, keptSize, removedChars, 0, removedCount);
            this.clusterMap.put(sourceEntity, removedChars);
            NodeUtils.putEntry(clusterMap, valueSpan, keptChars);
        }
    }

    final void mergeSpans(SpanEntity drainedEntity, SpanEntity removedEntity)
    {
        if (!clusterMap.containsKey(drainedEntity) &&
                !clusterMap.containsKey(removedEntity))
        {
            return;
        }

        // When only one of the two spans is cached, nothing is merged and both entries are left as
        // they are.
        if (clusterMap.containsKey(drainedEntity) !=
                clusterMap.containsKey(removedEntity))
        {
            return;
        }

        Cluster[] destChars = clusterMap.get(drainedEntity);
        Cluster[] srcChars = clusterMap.get(removedEntity);

        int destCount = destChars.length;
        int srcCount = srcChars.length;
        Ref mergedCharsRef = new Ref(destChars);
        // The destination array grows to hold both, and the source clusters are copied after the
        // existing ones: 3 + 2 puts the source clusters in slots 3 and 4.
        ArrayUtil.resize(mergedCharsRef, destCount + srcCount);
        Cluster[] mergedChars = (Cluster[]) mergedCharsRef.get();

        ArrayUtil.copy(srcChars, 0, mergedChars, destCount, srcCount);

        clusterMap.put(drainedEntity, mergedChars);
        // After this the drained span is the only key for the merged clusters.
        NodeUtils.removeEntry(clusterMap, removedEntity);
    }

    final void removeSpan(SpanEntity entity)
    {
        NodeUtils.removeEntry(clusterMap, entity);
    }


    private void ensureShaped(SpanEntity entity) throws Exception
    {
        if (!this.clusterMap.containsKey(entity))
        {
            // Shaping one span can return clusters for several runs. Entries that are already
            // cached keep their arrays, and only runs not yet in the map are added.
            HashMap<SpanEntity, Cluster[]> shapedRuns = TextShaperBuilder.shapeRuns(entity, this.shaperFactory);
            Iterator iterator = shapedRuns.entrySet().iterator();

            while (iterator.hasNext())
            {
                Map.Entry<SpanEntity, Cluster[]> pair = (Map.Entry) iterator.next();
                SpanEntity runEntity = pair.getKey();
                Cluster[] chars = pair.getValue();
                if (!this.clusterMap.containsKey(runEntity))
                {
                    NodeUtils.putEntry(clusterMap, runEntity, chars);
                }
            }
        }
    }


    private static float clusterWidth(SpanEntity span, Cluster cluster)
    {
        ScaledFont scaledFont = span.getContext().getResolvedFont();
        float float_fontSize = scaledFont.getSize();
        int int_emSize = scaledFont.getFont().getSize();
        float boldFactor = 0.0f;
        if (scaledFont.needsSyntheticBold())
        {
            boldFactor = FontEmboldening.getBoldStrength(scaledFont.getName());
        }

        // The cluster width depends on both the font's em size and the resolved size. Synthetic
        // bold then adds boldFactor times the size: a factor of 0.02 at size 10 adds 0.2.
        float clusterWidth = cluster.getWidth(int_emSize, float_fontSize);
        return clusterWidth + boldFactor * float_fontSize;
    }
}
