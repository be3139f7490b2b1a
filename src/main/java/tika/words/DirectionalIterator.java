/*
 * Cell iterator that moves through a table by a fixed signed step, which is chosen once from the
 * reference's direction when the iterator is built.
 */
package tika.words;

final class DirectionalIterator extends CellIterator
{
    @Override
    protected final boolean moveToNextCell()
    {
        return this.enumerator.moveBy(this.step);
    }

    DirectionalIterator(TableReference r)
    {
        super(r);
        // Depending on the direction, we either increment or decrement
        switch(r.getDirection())
        {
            case 2: this.step = -1; break;
            case 3: this.step = 1; break;
            default: throwUnknownDirection();
        }
    }

    /**
     * Offset passed to moveBy on each advance: -1 for direction 2 and +1 for direction 3.
     */
    private int step;
}
