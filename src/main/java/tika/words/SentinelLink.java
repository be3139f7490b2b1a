/*
 * Resolves references to one lazily built TextRange2 child, or to null when the requesting part is
 * itself a range of part type 1024.
 */
package tika.words;

final class SentinelLink extends CursorBase
{
    @Override
    final CompositeLayoutEntity resolveRef(Cursor part)
    {
        if (part.getPartType() == 1024)
        {
            return null;
        }

        if (null == getFirstChild())
        {
            setPrimaryRef(new TextRange2());
            getFirstChild().setParentList(this);
            setSecondaryRef(getFirstChild());
        }

        return (CompositeLayoutEntity) getFirstChild();
    }
}
