/*
 * Groups consecutive laid-out text runs that share font effects so they can be painted as one
 * group. reset captures the font, the paragraph shading and two run shadings, and opens fresh
 * extents. appendRun widens the extents and maxWidth and records the last run. addRun snapshots
 * the current state into an UnderlinePainter, and addRunWithVisitor paints every queued painter.
 * The caller uses differsFromLast and differsInEffects to decide when a run must start a new
 * group. lastRun is set only by appendRun, so the methods that read it need appendRun to have been
 * called first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * 表示一个连续的具有相同效果和相关属性是字体运行。
 */

final class FontRunTracker {
    /**
     * 初始化字体运行的新实例。
     *
     * @param run        文本运行。
     * @param textBounds 文本运行所在的段落的底纹颜色。
     */

    FontRunTracker(LayoutTextRun run, Color2 textBounds) throws Exception {
        // The first run seeds the metrics, and through reset it also seeds the style and the
        // extents.
        fontRuns = new UnderlineMetrics(run);
        reset(run, textBounds);
    }

    private float maxWidth = 0;
    private UnderlineMetrics fontRuns;
    private ArrayList<UnderlinePainter> runList = new ArrayList<UnderlinePainter>();

    /**
     * 将指定文本运行追加到当前的字体运行。
     *
     * @param run 要追加的文本运行。
     */

    final void appendRun(LayoutTextRun run) throws Exception {
        // maxWidth keeps the largest FixedPoint.getY value of the lengths of all appended runs.
        maxWidth = Math.max(maxWidth, FixedPoint.getY(run.getLength()));
        fontRuns.accept(run);
        lastRun = run;
        updateExtents(run, true);
    }

    /**
     * 重置此字体运行。
     *
     * @param run        指定文本运行。
     * @param textBounds 文本运行所在段落的底纹颜色。
     */

    final void reset(LayoutTextRun run, Color2 textBounds) throws Exception {
        currentFont = run.getFont();
        baseStyle = textBounds;
        ascentStyle = PageRenderer.pickShadowShading(run);
        descentStyle = PageRenderer.getTextShading(run);
        // The extents start at opposite extremes so the first update replaces both. A start of 10
        // with clipped width 5 gives minTop 10 and maxBottom 15.
        minTop = Float.MAX_VALUE;
        maxBottom = -Float.MAX_VALUE;
        updateExtents(run, true);
    }

    /**
     * 添加指定文本运行到此字体运行的渲染队列中。
     *
     * @param run        要添加的指定文本运行。
     * @param drawGlyphs 指示是否绘制字形。
     */

    final void addRun(LayoutTextRun run, boolean drawGlyphs) throws Exception {
        updateExtents(run, drawGlyphs);
        // The painter receives the extents as primitive floats, so later runs do not change
        // painters that are already queued.
        UnderlinePainter p = new UnderlinePainter(this, currentFont, baseStyle, ascentStyle, descentStyle, minTop,
                maxBottom);
        NodeUtils.add(runList, p);
    }

    /**
     * 绘制指定运行以用指定访问者访问每个字体渲染状态。
     *
     * @param run        要绘制的指定运行。
     * @param drawGlyphs 指示是否绘制字形。
     * @param visitor    要用指定访问者访问的文本效果渲染状态。
     */

    final void addRunWithVisitor(LayoutTextRun run, boolean drawGlyphs, RenderState visitor) throws Exception {
        addRun(run, drawGlyphs);
        // Every queued painter paints again on each call, not just the new one, and the queue
        // grows by one per call.
        for (int i = 0; i < runList.size(); i++) {
            UnderlinePainter p = runList.get(i);
            p.paint(visitor);
        }
    }

    private static int getScriptType(LayoutTextRun run) throws Exception {
        // Gives 0 for a negative position, or for position zero without subscript. It gives 2 for
        // subscript or superscript, and 1 otherwise. Position 3 with neither flag gives 1, and
        // position -2 gives 0 even when superscript is set.
        if (run.getFont().getPosition() < 0 || run.getFont().getPosition() == 0 && !run.getFont().getSubscript())
            return 0;
        if (run.getFont().getSubscript() || run.getFont().getSuperscript())
            return 2;
        return 1;
    }

    /**
     * 获取当前运行是否与上一个运行不同。
     *
     * @param run 当前运行。
     * @return 如果当前运行与上一个运行不同，则为 true；否则为 false。
     * @throws Exception 如果执行此方法时引发异常。
     */

    final boolean differsFromLast(LayoutTextRun run) throws Exception {
        // A change in hidden state always splits. Underline is compared only when both runs are
        // visible.
        if (run.getFont().getHidden() != currentFont.getHidden())
            return true;
        if (!run.getFont().getHidden() && !currentFont.getHidden())
            if (run.getFont().getUnderline() != currentFont.getUnderline())
                return true;
        int currentScriptType = getScriptType(run);
        int lastScriptType = getScriptType(lastRun);
        // Script type 2 always splits, even between identical runs. Type 1 splits when positions
        // differ, for example 3 against 4.
        if (currentScriptType != lastScriptType || currentScriptType == 2 || currentScriptType == 1
                && !DoubleUtil.areEqual(run.getFont().getPosition(), lastRun.getFont().getPosition()))
            return true;
        return false;
    }

    /**
     * 获取当前运行是否涉及到上一个运行不同的特殊效果。
     *
     * @param run        要使用的指定文本运行。
     * @param textBounds 文本运行所在的段落的底纹颜色。
     * @return 如果这是单独的特殊效果运行，则为 true；否则为 false。
     */

    final boolean differsInEffects(LayoutTextRun run, Color2 textBounds) throws Exception {
        // Any change in paragraph shading, emboss, engrave or shadow makes the run a separate
        // effects group.
        if (!Color2.areEqual(textBounds, baseStyle)
                || run.getFont().getEmboss() != currentFont.getEmboss()
                || run.getFont().getEngrave() != currentFont.getEngrave()
                || run.getFont().getShadow() != currentFont.getShadow())
            return true;
        return false;
    }

    /**
     * 获取组成此字体运行的所有文本运行的最大宽度。
     */

    final float getMaxWidth() {
        return maxWidth;
    }

    /**
     * 获取字体运行中所有字体渲染运行状态的信息封装。
     */

    final UnderlineMetrics getRuns() {
        return fontRuns;
    }

    /**
     * 获取字体运行在应用字体渲染之前应用那些文本效果和特效。
     */

    final TextEffectRenderer getRunStyle() {
        // Reads from the run recorded by appendRun.
        return lastRun.getElement().getCachedMetrics();
    }

    private void updateExtents(LayoutTextRun run, boolean drawGlyphs) throws Exception {
        // The run length's low 32 bits are read as a float start, and the end adds the clipped
        // width. When glyphs are not drawn, minTop stays as it is, and maxBottom changes only if
        // the end passes it, taking the run's start.
        float runStart = Float.intBitsToFloat((int) run.getLength());
        float runEnd = Float.intBitsToFloat((int) run.getLength()) + run.getClippedWidth();
        if (drawGlyphs) {
            minTop = Math.min(minTop, runStart);
            maxBottom = Math.max(maxBottom, runEnd);
        } else if (runEnd > maxBottom) {
            maxBottom = runStart;
        }
    }

    private LayoutTextRun lastRun;
    private Font currentFont;
    private Color2 baseStyle;
    private Color2 ascentStyle;
    private Color2 descentStyle;
    private float minTop;
    private float maxBottom;
}
