/*
 * Holds image output settings (compression, scale, width, quality, resampling, grayscale, save-all
 * flag and a saving callback); copy returns a shallow field-by-field duplicate through
 * Object.clone.
 */
package com.drarorel.tika.asp.words;

final class ImageSaveSettings
  implements Cloneable
{
  boolean isCompressed;
  
  float scale;
  
  int width;
  
  int quality;
  
  IImageSavingCallback imageSavingCallback;
  
  boolean isSaveAll;
  
  boolean isResampled;
  
  boolean isGrayscale;
  
  final ImageSaveSettings copy()
  {
    return (ImageSaveSettings)memberwiseClone();
  }
  
  private Object memberwiseClone()
  {
    try
    {
      return clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
