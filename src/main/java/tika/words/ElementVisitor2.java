/*
 * Serves as the base visitor over the layout tree, with every hook empty so a subclass overrides
 * only the events it needs. Runs call it from their accept methods: SpecialRun calls visitSpecial,
 * TabRun2 calls visitTab, TextRun4 calls visitTextRun, and FieldRun wraps its row visits in
 * enterFieldRun and leaveFieldRun. Paired enter and leave hooks let a subclass keep nesting state
 * while the tree is walked.
 */
package tika.words;

class ElementVisitor2 {
   /**
    * Defaults to false, so nothing is skipped unless a subclass says so.
    */
   boolean shouldSkip() {
      return false;
   }

   void begin() throws Exception {
   }

   void visitSeparator(BookmarkRun run) throws Exception {
   }

   void visitSpecial(SpecialRun run) throws Exception {
   }

   void visitFormControl(AbstractFormRun run) throws Exception {
   }

   void visitSymbol(ControlRun run) throws Exception {
   }

   void visitNote(NoteRun run) throws Exception {
   }

   void visitBreak(ShapeRun run) throws Exception {
   }

   void visitTab(TabRun2 run) throws Exception {
   }

   void visitPlain(PlainRun run) throws Exception {
   }

   void visitBreakable(BreakableRun run) throws Exception {
   }

   void visitTextRun(TextRun4 run) throws Exception {
   }

   void leaveBlock(LayoutBlock block) throws Exception {
   }

   void enterBlock(LayoutBlock block) throws Exception {
   }

   void leaveCell(TableCell3 cell) throws Exception {
   }

   void enterCell(TableCell3 cell) throws Exception {
   }

   void leaveRow(GroupWrapper row) throws Exception {
   }

   void enterRow(GroupWrapper row) throws Exception {
   }

   void leaveFieldRun(FieldRun paragraph) throws Exception {
   }

   /**
    * FieldRun calls this before it visits any of its rows, and calls leaveFieldRun after the last
    * one, even when every row is hidden.
    */
   void enterFieldRun(FieldRun paragraph) throws Exception {
   }

   void leaveTable(ParagraphLayout3 table) throws Exception {
   }

   void enterTable(ParagraphLayout3 table) throws Exception {
   }

   void leaveField(FrameNode shape) throws Exception {
   }

   void enterField(FrameNode shape) throws Exception {
   }

   void enterRun(ShapeLayout5 shape) throws Exception {
   }

   void exitRun(ShapeLayout5 shape) throws Exception {
   }

   void exitBookmark(ParagraphLayout4 bookmark) throws Exception {
   }

   void visitBookmark(ParagraphLayout4 bookmark) throws Exception {
   }

   void visitLevel(int pos) throws Exception {
   }

   void finish() throws Exception {
   }

   void visitHyperlink(HyperlinkNode hyperlink) throws Exception {
   }

   void enterGroup(BalloonPlacer group) throws Exception {
   }

   void leaveGroup(BalloonPlacer group) throws Exception {
   }
}
