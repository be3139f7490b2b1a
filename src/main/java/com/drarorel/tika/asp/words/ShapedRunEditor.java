package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ShapedRunEditor extends SequenceVisitor
{
    private ClusterWidthCache cache;


    ShapedRunEditor(ITextShaperFactory factory)
    {
        this.cache = new ClusterWidthCache(factory);
    }


    @Override
    final int measureNode(TextEntity node) throws Exception
    {
        checkShapeable(node);
        return cache.getClusterCount(node);
    }

    @Override
    final int measureItem(SpanEntity run) throws Exception
    {
        checkShapeable(run);
        return cache.measureWidth(run);
    }

    @Override
    final int measureNodeRange(TextEntity node, int index, int length) throws Exception
    {
        checkShapeable(node);
        if (isEmpty(node))
        {
            return 0;
        }
        return cache.measureWidthRange(node, index, length);
    }

    @Override
    final int measureItemAt(SpanEntity run, int index) throws Exception
    {
        checkShapeable(run);
        if (isEmpty(run))
        {
            return 0;
        }
        return cache.measureClusterWidth(run, index);
    }

    @Override
    final void mergeFrames(SpacesEntity dest, SpacesEntity src, int removedSize) throws Exception
    {
        cache.splitSpan(dest,src,removedSize);
        dest.setLength(dest.getLength() - removedSize);
        src.setLength(src.getLength() + removedSize);
    }

    @Override
    final void mergeNodes(TextEntity dest, TextEntity src, int removedSize) throws Exception
    {
        cache.splitSpan(dest,src,removedSize);
        dest.setText(Cluster.getString(cache.getClusters(dest)));
        src.setText(Cluster.getString(cache.getClusters(src)));
    }

    @Override
    final void mergeNodePair(TextEntity dest, TextEntity src) throws Exception
    {
        cache.mergeSpans(dest,src);
        dest.setText(dest.getText() + src.getText());
    }

    @Override
    final void mergeFramePair(SpacesEntity dest, SpacesEntity src) throws Exception
    {
        cache.mergeSpans(dest,src);
        dest.setLength(dest.getLength() + src.getLength());
    }

    @Override
    final void prepareItem(SpanEntity run)
    {
        cache.removeSpan(run);
    }

    @Override
    final char charAtItem(SpanEntity runEntity, int position) throws Exception
    {
        Cluster[] chars = this.cache.getClusters(runEntity);
        if (chars.length == 0)
        {
            return '\u0000';
        }
        else
        {
            Cluster cluster = chars[position];
            int codePoint = cluster.getCodepoints()[0];
            return NodeUtils.codePointToString(codePoint).charAt(0);
        }
    }

    @Override
    final Cluster[] buildClusters(SpanEntity runEntity) throws Exception
    {
        return this.applySpacing(runEntity);
    }

    private static void checkShapeable(SpanEntity runEntity) throws Exception
    {
        if (runEntity == null)
        {
            throw new NullPointerException("span");
        }
        else if (!runEntity.isTextRun())
        {
            throw new IllegalStateException("span is not shapeable");
        }
    }

    private Cluster[] applySpacing(SpanEntity runEntity) throws Exception
    {
        int charSpacing = runEntity.getContext().getCharSpacing();
        Cluster[] chars = this.cache.getClusters(runEntity);
        if (charSpacing == 0)
        {
            return chars;
        }
        else
        {
            float fontSize = runEntity.getContext().getResolvedFont().getSize();
            int emSize = runEntity.getContext().getResolvedFont().getFont().getSize();
            int spacingEmUnits = (int) ((float) charSpacing / 1000.0f * (float) emSize / fontSize);
            Cluster[] adjustedClusters = new Cluster[chars.length];

            for (int pos = 0; pos < chars.length; ++pos)
            {
                Cluster cluster = chars[pos].deepClone();
                adjustedClusters[pos] = cluster;
                int glyphPos = cluster.getGlyphs().length - 1;
                short newAdvance = (short) (cluster.getGlyphs()[glyphPos].getAdvance() + spacingEmUnits);
                cluster.getGlyphs()[glyphPos].setAdvance(newAdvance);
            }

            return adjustedClusters;
        }
    }

    private boolean isEmpty(SpanEntity entity) throws Exception
    {
        Cluster[] clusters = this.cache.getClusters(entity);
        if (clusters.length == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
