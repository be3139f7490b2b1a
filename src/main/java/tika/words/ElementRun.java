/*
 * Walks the child spans of a bordered box and hands each one to the painter, choosing the run
 * object that renders it. processElement brackets the walk with visitShape and exitShape. For each
 * span it tries four handlers in a fixed order: content control, locked form field, form-field
 * text, then unlocked field. If none of them takes the span, it falls back to createRun.
 * handleText and flushPendingSpans share the inFormField flag and the pendingSpans list, so
 * en-space spans are buffered until a later span closes the form field.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;

import java.util.ArrayList;

final class ElementRun extends ShapeLayout5
{
  /**
   * The packed offset keeps a horizontal shift in its low 32 bits and a vertical shift in its high
   * 32 bits; getLeft and getTop subtract these from the element's coordinates.
   */
  ElementRun(Cursor element, long shape0xyr)
  {
    super(element);
    offset = shape0xyr;
  }

  @Override
  final void processElement(ElementVisitor2 painter) throws Exception
  {
    painter.visitShape(this);
    BorderBox parent = (BorderBox) this.element;
    ArrayList<Span> elements = parent.getChildren(painter.shouldSkip());
    for (int e = 0; e < elements.size(); ++e)
    {
      Span ent = elements.get(e);
      // a trailing page break gets the minimal width
      if (ent.getTypeCode() == 11799 && e == elements.size() - 1)
        ent.setWidth2(Integer.MIN_VALUE);
      // A page break produces no run; its widow-control flag is cleared and the walk moves on.
      if (ent.isPageBreak())
      {
        ent.setWidowControl(false);
        continue;
      }
      // The first handler that returns true consumes the span, so the order matters; for example,
      // a locked form field is taken by handleFormField before handleText can see it.
      if (handleContentControl(painter, ent))
        continue;
      if (handleFormField(painter, ent))
        continue;
      if (handleText(painter, ent))
        continue;
      if (handleField(painter, ent))
        continue;

      // createRun returns null for unrecognised type codes, and only breakable runs are processed,
      // so any other span yields no output.
      TextRun5 run = createRun(ent);
      if (run != null && run.isBreakable())
      {
        unwrapShape(ent);
        run.processElement(painter);
      }
    }
    painter.exitShape(this);
  }

  /**
   * The class checks come before the type-code switch, so a boundary, bookmark or symbol entity is
   * mapped by its class whatever its type code.
   */
  private static TextRun5 createRun(Span ent) throws Exception
  {
    TextRun5 run = null;
    if (ent instanceof BoundaryEntity)
      run = new ControlRun(ent);
    else
    if (ent instanceof BookmarkEntity)
      run = new BookmarkRun(ent);
    else
    if (ent instanceof SymbolEntity)
      run = new BreakableRun(ent);
    else
      switch (ent.getTypeCode())
    {
      case 9217:
      case 10754:
        run = new TextRun4(ent);
        break;

      case 9244:
      case 9245:
        run = new PlainRun(ent);
        break;

      case 9754:
        run = new BreakableRun(ent);
        break;

      case 12803:
        run = new TabRun2(ent);
        break;

      case 25604:
        run = new ShapeRun(ent);
        break;

      default:
        break;
    }
    
    return run;
  }

  /**
   * Only a type-25604 span with a non-zero wrap type has its aps cleared; every other span is left
   * untouched.
   */
  private static void unwrapShape(Span ent) throws Exception
  {
    if (ent.getTypeCode() != 25604)
      return;
    if (ent.getRunProps().getWrapSettings().getWrapType() == 0)
      return;

    ShapeEntity shape = CollectionUtil.castTo(ent, ShapeEntity.class);
    shape.setAps((Glyph2)null);
  }

  /**
   * Coordinates are stored in thousandths: an element left of 5000 with a low offset part of 1000
   * gives (5000 - 1000) / 1000 = 4.0.
   */
  @Override
  final float getLeft() {return (element.getLeft() - (int)offset)/ 1000.0F;}
  // the high 32 bits of the offset hold the vertical part
  @Override
  final float getTop() throws Exception {return ((element.getTop() - (int)(offset >> 32))
    + ((BorderBox)element).getDepth())/1000.0F;}

  /**
   * Accepts only an unlocked form field whose computed value is 1; every other span returns false
   * and falls through to createRun.
   */
  private static boolean handleField(ElementVisitor2 painter, Span ent) throws Exception
  {
    FormFieldEntity field = CollectionUtil.castTo(ent, FormFieldEntity.class);
    if (field == null)
      return false;
    if (field.getSettings().isLocked())
      return false;

    if (field.computeValue() != 1)
      return false;

    FieldRun2 run = new FieldRun2(ent);
    run.processElement(painter);
    return true;
  }

  /**
   * Accepts only locked form fields. After rendering, it sets widow control on the spans that
   * follow this one, up to and including the start of the enclosing field's range.
   */
  private static boolean handleFormField(ElementVisitor2 painter, Span ent) throws Exception
  {
    FormFieldEntity field = CollectionUtil.castTo(ent, FormFieldEntity.class);
    if (field == null)
      return false;

    if (!field.getSettings().isLocked())
      return false;

    FormFieldRun run = new FormFieldRun(ent);
    run.processElement(painter);
    Span fieldRoot = findEnclosingField(ent);
    markWidowControl(ent, fieldRoot);
    return true;
  }

  /**
   * The test is made on each node's parent, so the starting span itself is never taken as the
   * field. An IllegalStateException is thrown when no ancestor is a FieldEntity.
   */
  private static Span findEnclosingField(Span node)
  {
    Span n2 = node;
    for (; n2 != null; n2 = n2.getParentSpan())
    {
      FieldEntity field = CollectionUtil.castTo(n2.getParentSpan(), FieldEntity.class);
      if (field != null)
        return field.findRangeBackward();
    }
    throw new IllegalStateException("Enclosing field not found.");
  }

  /**
   * moveNext runs before the first mark, so e itself is not marked. Marking includes last, and if
   * last is never reached it continues to the end of the cursor.
   */
  private static void markWidowControl(Span e, Span last)
  {
    NodeCursor3 cursor;
    (cursor = e.getParentNode().getCursor().copy()).moveTo(e);
    Span n2;
    while (cursor.moveNext())
    {
      n2 = (Span)cursor.currentNonRemoved();
      n2.setWidowControl(true);
      if (n2 == last)
        break;
    }
  }

  /**
   * Kind 2 gets a SpecialRun and, when the result is shown, a ContentControlRun plus widow marking
   * up to the sibling before the linked span. Other kinds get only a SpecialRun. Returning show
   * means an unshown entity still reaches the later handlers even though its SpecialRun has
   * already been processed.
   */
  private static boolean handleContentControl(ElementVisitor2 painter, Span ent) throws Exception
  {
    FormFieldValueEntity field = CollectionUtil.castTo(ent, FormFieldValueEntity.class);
    if (field == null)
      return false;

    if (field.getKind() != 2)
      field.getKind();

    field = unwrapContent(field);
    boolean show = field.isKnownKind() && field.getSettings().isShowResult();
    if (field.getKind() == 2)
    {
      (new SpecialRun(field)).processElement(painter);

      if (show)
      {
        (new ContentControlRun(field)).processElement(painter);
        Span lastSpan;
        if (!field.isEmpty())
        {
          lastSpan = field.getLinkedSpan();
          lastSpan = (Span)lastSpan.getPrevSibling();
          markWidowControl(field, lastSpan);
        }
      }
    }
    else
    {
      field.getKind();
      (new SpecialRun(field)).processElement(painter);
    }
    return show;
  }

  /**
   * When advancePosition reports true, the linked span replaces the field; it is cast to
   * FormFieldValueEntity, so it must be one.
   */
  private static FormFieldValueEntity unwrapContent(FormFieldValueEntity field)
  {
    if (field.advancePosition())
    {
      FormFieldValueEntity elt2 = (FormFieldValueEntity)field.getLinkedSpan();
      return elt2;
    }
    return field;
  }
  
  /**
   * Type 0 form fields switch on form-field mode, and a kind-3 field inside that mode flushes the
   * buffer. Types 9217 and 10754 flush but return false, so they still get a run. A space-kind
   * span in the mode is buffered if it starts with an en space and otherwise flushes; either way
   * it is consumed.
   */
  private boolean handleText(ElementVisitor2 painter, Span ent) throws Exception
  {
    switch (ent.getTypeCode())
    {
      case 0:
        if (ent instanceof FormFieldEntity)
        {
          inFormField = true;
        }
        else
        {
          if (!inFormField || !(ent instanceof FieldEntity) || 3 != ent.getKind())
            return false;

          flushPendingSpans(painter);
        }
        return true;

      case 9217:
      case 10754:
        if (inFormField)
          flushPendingSpans(painter);
        return false;

      case 12803:
      case 25604:
        return false;

      default:
    
      if (inFormField && CharKindTable.isSpaceKind(ent.getTypeCode()))
      {
        ent.getText().length();
        // charAt(0) requires the span's text to be non-empty.
        if (ent.getText().charAt(0) == '\u2002')
          CollectionUtil.add(pendingSpans, ent);
        else
          flushPendingSpans(painter);
        return true;
      }
      return false;
    }
  }
  
  /**
   * Exactly five buffered spans are emitted as TextRun4 runs with a single space each, while any
   * other count is emitted as one BreakableRun per span. The mode flag is cleared even when
   * nothing was buffered.
   */
  private void flushPendingSpans(ElementVisitor2 painter) throws Exception
  {
    int spanCount = pendingSpans.size();
    if (spanCount > 0)
    {
      if (5 == spanCount)
        for (int s = 0; s < spanCount; ++s)
          (new TextRun4(pendingSpans.get(s), " ")).processElement(painter);
      else
        for (int s = 0; s < spanCount; ++s)
          (new BreakableRun(pendingSpans.get(s))).processElement(painter);
      pendingSpans.clear();
    }
    inFormField = false;
  }
  
  private long offset = 0;
  private boolean inFormField;
  /**
   * The initial capacity matches the count of five that flushPendingSpans treats specially.
   */
  private ArrayList<Span> pendingSpans = new ArrayList<Span>(5);
}
