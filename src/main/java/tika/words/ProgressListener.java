package tika.words;

/**
 * Reports progress updates to listeners.
 */
interface ProgressListener
{
    /**
     * Has a single abstract method and no checked exception, so a plain lambda fits.
     */
    void setProgress(int p0);
}
