package com.drarorel.tika.asp.words;

/** Weighted Edge */
final class WeightedEdge
{
   // Target variable.
   public ConstraintVariable variable;
   // Initial offset.
   public double start;
   // Minimal offset.
   public double end;
   // Remote marker.
   public TokenKey key;

   /**
    * Default constructor.
    * 
    * @param variable the target.
    * @param start    the start offset.
    * @param ignored  not stored.
    * @param end      the end offset.
    * @param key      the edge marker.
    */
   public WeightedEdge(ConstraintVariable variable, double start, double ignored, double end, TokenKey key)
   {
      // The third constructor argument is accepted but not stored. The fields stay public and
      // mutable after construction.
      this.variable = variable;
      this.start = start;
      this.end = end;
      this.key = key;
   }
}
