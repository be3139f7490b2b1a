/*
 * A single shared namespace resolver that accepts every prefix and writes each name as "*|name",
 * so the name is not tied to any namespace.
 */
package tika.words;

final class AnyNamespace extends NamespaceResolver
{
    private AnyNamespace()
    {
    }

    @Override
    final boolean matchesPrefix(String prefix)
    {
        return true;
    }

    @Override
    final String resolve(String name)
    {
        return "*|" + name;
    }

    static AnyNamespace INSTANCE = new AnyNamespace();
}
