/*
 * Base for collectors that read a ChangeSet value by index and add it to an IntList2 unless
 * ChangeSet.isExcluded rejects it; subclasses set the source through the protected constructor.
 */
package tika.words.internal;

abstract class ExcludedValueCollector
{
    private ChangeSet source;
    
    ExcludedValueCollector() {}
    
    void collectIfNotExcluded(final int index, final IntList2 output) {
        final int value;
        if (!ChangeSet.isExcluded(value = this.source.get(index))) {
            output.add(value);
        }
    }
    
    protected ExcludedValueCollector(final ChangeSet source) {
        this();
        this.source = source;
    }
}
