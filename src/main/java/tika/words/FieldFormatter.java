/*
 * Rewrites a field's result text. updateResult opens a DocumentBuilder on the field's main
 * document and sets its paragraph break mode from formatOptions. It then places the builder at the
 * field end and copies the run formatting of the first text inline after the field start whose
 * hidden state matches the start's. Finally it hands the builder and the stored source options to
 * TextInserter. Hidden state comes from the field's format context when it has one, otherwise from
 * the inline's own flag.
 */
package tika.words;

final class FieldFormatter extends AbstractFieldUpdater {
   private SourceOptions fieldArgs;
   private int formatOptions;

   FieldFormatter(Field field, String source) {
      this(field, source, true);
   }

   FieldFormatter(Field field, String source, boolean flag) {
      this(field, new SourceOptions(Text2.fromString(source), false), flag);
   }

   FieldFormatter(Field field, SourceOptions fieldArgs) {
      this(field, fieldArgs, true);
   }

   /**
    * Every other constructor leaves formatOptions at zero; only this one sets it, and updateResult
    * passes it to setParagraphBreakMode.
    */
   FieldFormatter(Field field, SourceOptions fieldArgs, int formatOptions) {
      this(field, fieldArgs, true);
      this.formatOptions = formatOptions;
   }

   private FieldFormatter(Field field, SourceOptions fieldArgs, boolean flag) {
      super(field, flag);
      this.fieldArgs = fieldArgs;
   }

   @Override
   protected final void updateResult() throws Exception {
      Field field = this.getField();
      Document document = field.getStart().getMainDocument();
      DocumentBuilder builder = new DocumentBuilder(document);
      builder.setParagraphBreakMode(this.formatOptions);
      // copyInlineFormat moves the builder to the field end before applying run properties, so the
      // text TextInserter writes next lands there with the copied formatting.
      this.copyInlineFormat(builder, this.getField().getEnd(), this.getField().getStart());
      TextInserter.insertFieldText(this.getField(), builder, this.fieldArgs);
   }

   private void copyInlineFormat(DocumentBuilder builder, Node node, FieldStart start) {
      builder.moveTo(node);
      boolean startHidden = this.isFieldInline(start);
      Node current = start;
      Inline inline;
      // find the next sibling inline with the same visibility as the field start
      while(((inline = tika.words.internal.CollectionUtil.asType(current = current.getNextSibling(), Inline.class)) == null
            || !NodeUtils.isTextInline(inline) || this.isFieldInline(inline) != startHidden) && current != null) {
      }

      // Run properties are applied only when the sibling scan found a matching inline; otherwise
      // the builder keeps its current formatting.
      if (inline != null) {
         builder.applyRunPr(inline.getRunPr(), true);
      }
   }

   /**
    * The format context's visibility resolver takes precedence over the inline's own hidden flag.
    */
   private boolean isFieldInline(Inline inline) {
      if (this.getField().hasFormatContext()) {
         return this.getField().getFormatContext().getVisibilityResolver().isHidden(inline);
      }
      return inline.isHidden();
   }
}
