package tika.words;

/**
 * Opens a source and reports its element class.
 */
interface OpenableSource
{
    /**
     * open may throw; getElementClass returns a raw Class with no type parameter.
     */
    void open() throws Exception;
    
    Class getElementClass();
}
