package tika.words;

/**
 * The base class for line stroke style.
 */
abstract class StrokeStyle{
 /** Get the kind of stroke. */
 abstract int getKind();
 /** Copy the current style. */
 abstract StrokeStyle copy();
 /**
  * Writes this stroke style into the given pen.
  */
 abstract void applyTo(tika.words.internal.Pen s);
}
