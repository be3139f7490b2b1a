/*
 * A renderer whose render does nothing, shared through the single INSTANCE field.
 */
package tika.words.internal;

public final class NoopVisitor implements Renderer
{
    private NoopVisitor()
    {
    }

    @Override
    public final void render(ResourceDescriptor w)
    {
    }

    public static NoopVisitor INSTANCE = new NoopVisitor();
}
