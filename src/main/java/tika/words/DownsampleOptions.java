/*
 * Holds image downsampling settings with range checks in the setters and defaults of enabled, 220
 * for resolution and 0 for the threshold. toInternal copies the three values into a new internal
 * options object each time it is called.
 */
package tika.words;

public class DownsampleOptions
{
    public DownsampleOptions() {}
    
    public boolean getDownsampleImages()
    {
        return downsampleImages;
    }
    
    public void setDownsampleImages(boolean value)
    {
        downsampleImages = value;
    }
    
    public int getResolution()
    {
        return resolution;
    }
    
    /**
     * Zero and negative values are rejected, so 1 is the smallest accepted resolution.
     */
    public void setResolution(int value)
    {
        if (value <= 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        resolution = value;
    }
    
    public int getResolutionThreshold()
    {
        return resolutionThreshold;
    }
    
    /**
     * Unlike resolution, 0 is accepted here and is the default.
     */
    public void setResolutionThreshold(int value)
    {
        if (value < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        resolutionThreshold = value;
    }
    
    /**
     * Reads through the getters, so any subclass override of them is what gets copied.
     */
    final tika.words.internal.ImageDownsampleOptions toInternal()
    {
        tika.words.internal.ImageDownsampleOptions options = new tika.words.internal.ImageDownsampleOptions();
        options.setDownsampleImages(getDownsampleImages());
        options.setResolution(getResolution());
        options.setResolutionThreshold(getResolutionThreshold());
        return options;
    }
    
    private boolean downsampleImages = true;
    private int resolution = 220;
    private int resolutionThreshold = 0;
}
