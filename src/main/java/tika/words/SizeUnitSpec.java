/*
 * Creates a TripleVersion from major alone; minor and patch are ignored.
 */
package tika.words;

final class SizeUnitSpec extends TripleVersion
{
    SizeUnitSpec(int major,int minor,int patch)
    {
        super(major, 0, 0);
    }
}
