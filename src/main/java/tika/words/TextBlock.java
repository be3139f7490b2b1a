/*
 * Block that writes its stored text at the builder's current position when built.
 */
package tika.words;

class TextBlock implements BlockBuildable {
   private String text;

   TextBlock(String text) {
      this.text = text;
   }

   @Override
   public void buildBlock(DocumentBuilder documentBuilder) throws Exception {
      documentBuilder.write(this.text);
   }
}
