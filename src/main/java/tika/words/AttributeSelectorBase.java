/*
 * Gives every attribute selector one fixed specificity, (0, 1, 0), shared through a single static
 * instance.
 */
package tika.words;

abstract class AttributeSelectorBase extends AbstractTokenBase
{
    @Override
    final InlineVersion getSpecificity()
    {
        return SPECIFICITY;
    }

    private static InlineVersion SPECIFICITY = new InlineVersion(0, 1, 0);
}
