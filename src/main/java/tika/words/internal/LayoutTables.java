/*
 * Holds fixed numeric tables of offsets, scales, packed size pairs and weights, read directly by
 * other layout code. readOffset picks the first or second format of a pair and returns the offset
 * of the first ContourState in its content, or 0 when there is none. lastIndexOf picks index 0 or
 * a polyline's last point index.
 */
package tika.words.internal;

final class LayoutTables {


   static float[] offsetsA = {-1.5f, 3, 0, 0, 1.5f, 3};
   static float[] offsetsB = {-1.5f, 3, 0, 0, 1.5f, 3, 0, 1.8000001f};
   static float[] offsetsC = {0, -1.5f, 1.5f, 0, 0, 1.5f, -1.5f, 0};
   static float[] scales = {0.65f, 1, 1.68f};
   /**
    * A 3 by 3 grid; each long holds two floats packed by PackedFloatPair.
    */
   static long[][] packedSizes = {
           {PackedFloatPair.packFloats(0.7f, 0.75f), PackedFloatPair.packFloats(0.7f, 1.1f), PackedFloatPair.packFloats(0.7f, 1.6f)},
           {PackedFloatPair.packFloats(1.0f, 0.65f), PackedFloatPair.packFloats(0.97f, 1.0f), PackedFloatPair.packFloats(1.0f, 1.5f)},
           {PackedFloatPair.packFloats(1.4f, 0.65f), PackedFloatPair.packFloats(1.4f, 0.97f), PackedFloatPair.packFloats(1.4f, 1.4f)}};

   static float[][] weightsA = {{0, -0.3f, 0.6f}, {0.33f, 0, -0.4f}, {0.33f, 0.2f, 0}};
   static float[][] weightsB = {{0.6f, 1.5f, 2f}, {0.6f, 1f, 1.4f}, {0.6f, 0.8f, 1f}};


   static float readOffset(boolean first, FormatPair fallback) {
      FieldMath content = first ? fallback.getFirst().getContent()
              : fallback.getSecond().getContent();
      ContourState line = CollectionUtil.find(content,
              ContourState.class);
      return line != null ? line.getOffset() : 0f;
   }

   static int lastIndexOf(Polyline line, boolean first) {
      // With an empty polyline the non-first case gives -1.
      return first ? 0 : line.getPoints().getCount() - 1;
   }


}
