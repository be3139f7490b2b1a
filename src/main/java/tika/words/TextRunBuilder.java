/*
 * Groups neighbouring text runs that share a font, a base colour and effects, so one renderer can
 * draw their underlines together. reset begins a group from a run, append extends it, and the two
 * differs methods compare a new run against the group's font and last run. addRun captures the
 * current font, colours and vertical bounds in an UnderlineRenderer, and addRunWith draws every
 * renderer collected so far. lastRun is set only by append, so differsInPosition and getLayout
 * need at least one append first.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import java.util.ArrayList;

final class TextRunBuilder {
   TextRunBuilder(TextRun5 run, ColorValue headroom) throws Exception {
      this.runSet = new UnderlineStats(run);
      this.reset(run, headroom);
   }

   final void append(TextRun5 run) throws Exception {
      // maxWidth tracks the largest Y unpacked from the appended runs' positions.
      this.maxWidth = Math.max(this.maxWidth, PackedPoint.unpackY(run.getPosition()));
      this.runSet.accumulate(run);
      this.lastRun = run;
      this.measure(run, true);
   }

   final void reset(TextRun5 run, ColorValue headroom) throws Exception {
      this.font = run.getFont();
      this.baseStyle = headroom;
      this.ascent = LineRenderer.shadowColor(run);
      this.descent = LineRenderer.backgroundColor(run);
      // Starting the bounds at plus and minus Float.MAX_VALUE lets the first measure take the
      // run's own extent.
      this.minTop = 3.4028235E38F;
      this.maxBottom = -3.4028235E38F;
      this.measure(run, true);
   }

   final void addRun(TextRun5 run, boolean leadJustified) throws Exception {
      this.measure(run, leadJustified);
      UnderlineRenderer thisRun = new UnderlineRenderer(this, this.font, this.baseStyle, this.ascent, this.descent, this.minTop, this.maxBottom);
      CollectionUtil.addItem(this.runs, thisRun);
   }

   final void addRunWith(TextRun5 run, boolean leadJustified, RenderStateStack stateStack) throws Exception {
      this.addRun(run, leadJustified);

      for(int i = 0; i < this.runs.size(); ++i) {
         UnderlineRenderer t = (UnderlineRenderer)this.runs.get(i);
         t.drawUnderline(stateStack);
      }

   }

   private static int positionKind(TextRun5 run) throws Exception {
      // Kind 0 covers a negative position, or a zero position without subscript; otherwise
      // subscript or superscript gives 2 and plain raised text gives 1, so position 3 with neither
      // flag gives 1.
      return !(run.getFont().getPosition() < 0.0D) && (run.getFont().getPosition() != 0.0D || run.getFont().getSubscript())?(!run.getFont().getSubscript() && !run.getFont().getSuperscript()?1:2):0;
   }

   final boolean differsInPosition(TextRun5 run) throws Exception {
      int ePosKind = positionKind(run);
      int lastPosKind = positionKind(this.lastRun);
      // A change shows on a change of hidden state, an underline change between visible runs, a
      // change of kind, any kind 2 run, or a kind 1 run whose position is not nearly equal to the
      // last run's.
      return run.getFont().getHidden() != this.font.getHidden() || !run.getFont().getHidden() && !this.font.getHidden() && run.getFont().getUnderline() != this.font.getUnderline() || ePosKind != lastPosKind || ePosKind == 2 || ePosKind == 1 && !MathUtil.nearlyEqual(run.getFont().getPosition(), this.lastRun.getFont().getPosition());
   }

   final boolean differsInEffects(TextRun5 run, ColorValue headroom) throws Exception {
      // Effects differ when the base colour or any of emboss, engrave or shadow differs from the
      // group's font.
      return !ColorValue.areEqual(headroom, this.baseStyle) || run.getFont().getEmboss() != this.font.getEmboss() || run.getFont().getEngrave() != this.font.getEngrave() || run.getFont().getShadow() != this.font.getShadow();
   }

   final float getMaxWidth() {
      return this.maxWidth;
   }

   final UnderlineStats getRunSet() {
      return this.runSet;
   }

   final TextEffectsRenderer getLayout() {
      return this.lastRun.getProps().getEffectsRenderer();
   }

   private void measure(TextRun5 run, boolean manual) throws Exception {
      // The low 32 bits of the packed position are read as the run's top, and the visible width is
      // added to give its bottom.
      float minY = Float.intBitsToFloat((int)run.getPosition());
      float maxY = minY + run.getVisibleWidth();
      if(manual) {
         this.minTop = Math.min(this.minTop, minY);
         this.maxBottom = Math.max(this.maxBottom, maxY);
      } else if(maxY > this.maxBottom) {
         this.maxBottom = minY;
      }

   }

   private float maxWidth = 0.0F;
   private UnderlineStats runSet;
   private ArrayList<UnderlineRenderer> runs = new ArrayList();
   private TextRun5 lastRun;
   private Font font;
   private ColorValue baseStyle;
   private ColorValue ascent;
   private ColorValue descent;
   private float minTop;
   private float maxBottom;
}
