/*
 * Declares rendering from a resource descriptor, which may throw.
 */
package tika.words.internal;

public interface Renderer {
    void render(ResourceDescriptor descriptor) throws Exception;
}
