/*
 * Picks a shape style once at construction, looking up the context's chart index in one of two
 * preset registries: the plain set when the shape is neither flipped nor hidden, otherwise the set
 * whose line entries carry 75% padding.
 */
package tika.words;

class PresetAxisLayout extends ShapeBase2
{
   PresetAxisLayout(RenderContext3 context)
   {
      super(context);
      this.setShapeStyle(!this.isFlipped() && !this.isHidden() ? plainPresets.findStyle(context.getChartIndex()) : labeledPresets.findStyle(context.getChartIndex()));
   }

   // Preset styles keyed by chart index
   private static StyleRegistry plainPresets = new StyleRegistry();
   private static StyleRegistry labeledPresets = new StyleRegistry();

   /**
    * Runs once when the class loads, so both registries are filled before any constructor reads
    * them; index 41 is registered only in the plain set.
    */
   static
   {
      plainPresets.register(1, new StyleEntry2(new LineSeries(0, 12, null)));
      plainPresets.register(33, new StyleEntry2(new LineSeries(0, 0, null)));
      plainPresets.register(41, new StyleEntry2(new LineSeries(0, 1, null)));
      labeledPresets.register(1, new StyleEntry2(new LineSeries(0, 12, StyleConstants.percentPadding(75.0D))));
      labeledPresets.register(33, new StyleEntry2(new LineSeries(0, 0, StyleConstants.percentPadding(75.0D))));
   }
}
