/*
 * Holds a mutable count together with an enabled flag.
 */
package tika.words;

final class CountFlagPair
{
    CountFlagPair(int count, boolean flag)
    {
        this.count = count;
        this.enabled = flag;
    }

    int count;
    boolean enabled;
}
