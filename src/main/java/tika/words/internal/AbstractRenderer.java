/*
 * Runs a subclass's rendering over a byte array. transformBytes wraps the bytes in a
 * ContentContext, lets visitDocument walk it, then finishes it and returns the image bytes,
 * disposing the context on every path. applySection and applyLayout route fills and styles back
 * into the same renderer.
 */
package tika.words.internal;

public abstract class AbstractRenderer implements Transform {


   @Override
   public final byte[] transformBytes(byte[] bytes) throws Exception {
      try {
         ContentContext context = new ContentContext(bytes);
         try {
            this.visitDocument(context);
            context.finish();
            return context.getImageBytes();
         } finally {
            context.dispose();
         }
      } catch (Exception e) {
         // Any failure in building, visiting or finishing the context yields the empty result
         // instead of an exception.
         return EndRecordLocator.emptyBytes();
      }
   }

   /**
    * Default visits nothing, so finish runs on an untouched context.
    */
   public void visitDocument(ContentContext context) throws Exception {
   }

   /**
    * The geometry's fill is applied before the section's own fill; absent parts are skipped.
    */
   public void applySection(ShapeElement section) throws Exception {
      if (section.getGeometry() != null) {
         this.applyNode(section.getGeometry().getFill());
      }

      if (section.getFill() != null) {
         this.applyNode(section.getFill());
      }

   }

   /**
    * Both ends of the node pass through the subclass's transformStyle.
    */
   public final void applyLayout(LayoutNode node) {
      node.setInput(this.transformStyle(node.getInput()));
      node.setOutput(this.transformStyle(node.getOutput()));
   }

   private void applyNode(FillStyle node) throws Exception {
      if (node != null) {
         node.apply(this);
      }
   }

   @Override
   public abstract ColorValue transformStyle(ColorValue value);
}
