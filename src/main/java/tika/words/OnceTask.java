/*
 * Listener that runs the owner's field tree update for one target the first time it is opened and
 * ignores later opens.
 */
package tika.words;

final class OnceTask implements OpenableSource
{
    OnceTask(FieldUpdater2 tracker, FieldResolver3 child)
    {
        this.owner = tracker;
        this.target = child;
    }

    @Override
    public final void open()
    {
        if (done) return;

        FieldResolver3 target = this.target;
        owner.getFieldTree().update(target);

        // Set only after update returns, so if update throws, a later open tries again.
        done = true;
    }

    @Override
    public final Class getElementClass()
    {
        return this.target.getClass();
    }

    private boolean done;
    private FieldUpdater2 owner;
    private FieldResolver3 target;
}
