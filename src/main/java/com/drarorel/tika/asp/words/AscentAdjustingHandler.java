/*
 * For each annotation the Drawable hands to this visitor, rewrites its packed size so that the
 * float from the low 32 bits is packed again together with the font's ascent in points, then lets
 * the base visitor carry on.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Annotation;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageUtil;

final class AscentAdjustingHandler
  extends ImageUtil
{
  static void register(Drawable drawable)
    throws Exception
  {
    drawable.accept(new AscentAdjustingHandler());
  }
  
  @Override
  public final void visitAnnotation(Annotation annotation)
    throws Exception
  {
    float ascent = annotation.getFont().getAscentPoints();
    
    // the low 32 bits of the packed value hold a float
    int bits = (int)annotation.getSize();
    annotation.setSize(FloatUtil.packFloats(Float.intBitsToFloat(bits), ascent));
    
    super.visitAnnotation(annotation);
  }
}
