/*
 * Lays out a bracketed group as three children in order: an opening box, a content box and a
 * closing box. Items added after construction go into the content box, with a separator character
 * inserted between neighbours. At inline layout the separators are stretched to the content
 * height, the content is laid out, and then each bracket is placed. A bracket is a stretched text
 * character, or a sized glyph variant picked from the content height when Cambria Math is found,
 * the context is not standalone and isHidden is set. The content height is computed once and
 * reused for the life of the node.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.TransformMatrix;

final class Delimiter extends MathLayoutNode
{

   /**
    * Creates a delimiter layout for the specified math object.
    */

   Delimiter(MathContext2 context, OfficeMath math)
   {
      super(context, math);

      mathProps = (MathDelimiter)getMathObject().getMathObject();

      contentBox = new MathLayoutNode(context, math);
      openBox = new MathLayoutNode(context, math);
      closeBox = new MathLayoutNode(context, math);

      super.addChild(openBox);
      super.addChild(contentBox);
      super.addChild(closeBox);
   }

   @Override
   final void addChild(MathLayoutNode child)
   {
      // A separator goes before every item except the first, so items a, b, c become a, sep, b,
      // sep, c; the separators are also kept in delimiters so they can be stretched later.
      if (contentBox.getChildren().size() > 0)
      {
         MathTextElement separator = new MathTextElement(
                  getContext(),
                  Character.toString(mathProps.getSeparatorChar()),
                  getCambriaProperties()
         );
         CollectionUtil.addItem(delimiters, separator);

         contentBox.addChild(separator);
      }

      contentBox.addChild(child);
   }

   @Override
   protected final void layoutChildren() throws Exception
   {
      super.layoutChildren();

      // Checks type 0 on the parent's math object, and only then applies NodeUtils.adjustLayout
      // after the normal layout.
      if (getParent().getMathObject().getMathObjectType() == 0)
         NodeUtils.adjustLayout(this);
   }

   @Override
   final void layoutChildrenInline() throws Exception
   {

      // Separators are stretched before the content box is laid out, so the content measures them
      // at their final height.
      if (contentBox.getChildren().size() > 0)
         for(MathTextElement separator : delimiters)
            scaleBox(contentHeight(), separator);

      contentBox.layout();
      // Brackets are placed after the content so that their size can follow its measured height.
      applySpacing();

      super.layoutChildrenInline();

   }

   private float maxBoxHeight() throws Exception
   {
      float height = 0;
      for(MathLayoutNode c : contentBox.getChildren())
      {
         MathLayoutNode child = c;
         child.layout();

         // Uses twice the larger of the parts above and below the centre line, so a child 12 tall
         // with centre offset 4 counts as max(4, 8) times 2 = 16, the height of a box symmetric
         // about its centre.
         height = Math.max(height, Math.max(child.getCenterOffset(), child.layoutBox.height() - child.getCenterOffset()) * 2);

      }

      return height;
   }

   private void applySpacing() throws Exception
   {
      // Sized bracket glyphs are only used when Cambria Math is available outside standalone rendering
      boolean sizedGlyphs = getFontProvider().findFont("Cambria Math", 0) != null && !getContext().isStandalone() && mathProps.isHidden();

      // Places the opening bracket first, then the closing one.
      for(boolean isOpen : new boolean[]{true, false})
      {
         if (sizedGlyphs)
            placeDelimiter(isOpen);
         else
            placeSingle(isOpen);
      }

   }

   private static void scaleBox(float contentHeight, MathLayoutNode box)
   {

      // Stretches only vertically and recentres: a content height of 16 on a box 8 tall gives
      // scale 2 and centre offset 8. A null box or a negligible height is left untouched.
      if (box != null && !MathUtil.isNegligible(contentHeight))
      {
         box.scale(1f, contentHeight / box.layoutBox.height());
         box.setCenterOffset(contentHeight / 2);
      }
   }

   private void placeSingle(boolean isOpen) throws Exception
   {
      char delimChar = delimiterChar(isOpen);
      MathLayoutNode targetBox = selectBox(isOpen);

      // Each call adds a new text element to the target box, then lays it out to get its natural
      // size before any stretch.
      targetBox.addChild(new MathTextElement(getContext(), Character.toString(delimChar), getCambriaProperties()));
      targetBox.layout();

      // Stretch the character only when the content is taller than one line
      if (!(contentBox.layoutBox.height() <= getMetrics().getLineSpacingPoints()) && mathProps.isHidden())
         scaleBox(contentHeight(), targetBox);

   }

   private char delimiterChar(boolean isOpen)
   {
      return isOpen ? mathProps.getOpenChar() : mathProps.getCloseChar();
   }

   private MathLayoutNode selectBox(boolean isOpen)
   {
      return isOpen ? openBox : closeBox;
   }

   private void placeDelimiter(boolean isOpen) throws Exception
   {
      char delimChar = delimiterChar(isOpen);
      MathLayoutNode targetBox = selectBox(isOpen);

      // Only the round, square and curly bracket characters are looked up for sized variants; any
      // other character falls back to a stretched text character.
      if (!MathCharMapper.containsChar(BRACKETS, delimChar))
      {
         placeSingle(isOpen);
         return;
      }

      int variant = chooseDelimiterSize();
      ChangeSet changeSet = MathCharMapper.getBracketMap(delimChar);
      int glyphIndex = changeSet.get(variant);

      // Variant 0 (content shorter than the axis height, or no taller than one line) and variants
      // with no glyph in the map also fall back to the text character.
      if (ChangeSet.isEmptyEntry(glyphIndex) || variant == 0)
      {
         placeSingle(isOpen);
         return;
      }

      ShapeElement glyphShape = createGlyph(glyphIndex, getMetrics().getFontSize());
      placeSizedDelimiter(glyphShape, isOpen, delimChar, targetBox);

   }

   private void placeSizedDelimiter(ShapeElement glyph, boolean isOpen, char delimiter, MathLayoutNode box) throws Exception
   {
      // Above four line spacings the glyph is stretched and moved down by 0.04 times the size, and
      // the box's centre offset grows by the same amount.
      boolean scaled = contentHeight() > getMetrics().getLineSpacingPoints() * 4;
      float scaleFactor = scaled ? getProperties().getSize() * 0.04f : 0f;
      if (scaled)
         scaleGlyph(glyph);

      Rect bbox = getContext().getRenderCache().measure(glyph);

      float padOpen = openingPadding(delimiter);
      float padClose = closingPadding(delimiter);
      // Padding is mirrored: at size 20 an opening '(' gets 0.9 on its left and 0.14 on its right,
      // while a closing ')' gets 0.14 on its left and 0.9 on its right.
      float leftPad = isOpen ? padOpen : padClose;
      float rightPad = isOpen ? padClose : padOpen;

      float topPad = scaleFactor;

      TransformMatrix translate = new TransformMatrix();
      // Moves the glyph's bounding box so it starts at the left padding and at the downward shift.
      translate.translate(-bbox.left() + leftPad, -bbox.top() + topPad);
      glyph.applyPath(translate);

      box.setCenterOffset(bbox.height() / 2 + scaleFactor);

      float finalWidth = bbox.width() + rightPad + leftPad;
      float finalHeight = bbox.height();

      box.layoutBox = new Rect(0, 0, finalWidth, finalHeight);
      box.getTransform().applyTo(glyph);

      // Marks the box as laid out so the size and glyph set here are kept.
      box.needsLayout = false;
   }

   private void scaleGlyph(ShapeElement glyph) throws Exception
   {
      Rect bbox = getContext().getRenderCache().measure(glyph);

      TransformMatrix scale = new TransformMatrix();
      // The target height leaves out 0.16 times the size; with content 60, size 20 and a glyph 40
      // tall, the target is 56.8 and the vertical factor is 1.42.
      float scaledHeight = contentHeight() - getProperties().getSize() * 0.04f * 4;
      float scaleFactor = scaledHeight / bbox.height();

      scale.scale(1f, scaleFactor);
      glyph.applyPath(scale);
   }

   private float openingPadding(int openingBracket)
   {
      float padding = isBrace(openingBracket) ? 0.025f : isParen(openingBracket) ? 0.045f : 0.055f;
      return padding * getProperties().getSize();
   }

   private float closingPadding(int closingBracket)
   {
      float padding = isBrace(closingBracket) ? 0.014f : 0.007f;
      return padding * getProperties().getSize();
   }

   private int chooseDelimiterSize() throws Exception
   {
      int size = 0;

      // This early exit uses the content box's laid-out height, but the thresholds below use
      // contentHeight, the symmetric child height.
      if (contentBox.layoutBox.height() < getMetrics().getAxisHeight())
         return size;

      // The size 4 threshold depends on the opening character: 2.05 line spacings for a
      // parenthesis and 2.07 otherwise.
      float multi = isParen(mathProps.getOpenChar()) ? 2.05f : 2.07f;

      // Thresholds are checked from the largest down; with line spacing 10, content 30 passes 2.9
      // times 10 = 29 and gets size 6, while content of exactly 10 gets 0.
      if (contentHeight() > getMetrics().getLineSpacingPoints() * 3.5f)
         size = 7;
      else if (contentHeight() > getMetrics().getLineSpacingPoints() * 2.9f)
         size = 6;
      else if (contentHeight() > getMetrics().getLineSpacingPoints() * 2.6f)
         size = 5;
      else if (contentHeight() > getMetrics().getLineSpacingPoints() * multi)
         size = 4;
      else if (contentHeight() > getMetrics().getLineSpacingPoints() * 1.88f)
         size = 3;
      else if (contentHeight() > getMetrics().getLineSpacingPoints() * 1.25f)
         size = 2;
      else if (contentHeight() > getMetrics().getLineSpacingPoints())
         size = 1;

      return size;
   }

   private static boolean isParen(int c)
   {
      return (c == '(' || c == ')');
   }

   private static boolean isBrace(int c)
   {
      return (c == '{' || c == '}');
   }

   private float contentHeight() throws Exception
   {
      // NaN means the value is not yet computed; the first call lays out every content child.
      if (Float.isNaN(cachedHeight))
         cachedHeight = maxBoxHeight();

      return cachedHeight;
   }

   /**
    * Characters that placeDelimiter checks before looking up a sized glyph in the bracket map.
    */
   private static char BRACKETS[] =
            {'(', ')', '[', ']', '{', '}',};

   private MathDelimiter mathProps;

   private MathLayoutNode openBox;
   private MathLayoutNode closeBox;
   private MathLayoutNode contentBox;

   /**
    * Separators created by addChild, in the order they were inserted.
    */
   private ArrayList<MathTextElement> delimiters = new ArrayList<MathTextElement>();

   private float cachedHeight = Float.NaN;

}
