/*
 * Carries one attribute's name, URI and value; name and URI are fixed at construction while the
 * value can be replaced, and duplicate() gives a field-by-field copy through Object.clone.
 */
package tika.words;

final class Attribute implements Cloneable
{

    Attribute(String name, String uri, String value)
    {
        this.name = name;
        this.uri = uri;
        this.value = value;
    }

    
    final String getName()
    {
        return name;
    }


    final String getUri()
    {
        return uri;
    }


    final String getValue()
    {
        return value;
    }


    final void setValue(String value)
    {
        this.value = value;
    }


    final Attribute duplicate()
    {
        return (Attribute)this.memberwiseClone();
    }


    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException cloneNotSupportedException)
        {
            // This cannot happen here because the class implements Cloneable; the checked
            // exception is only rewrapped as unchecked.
            throw new IllegalStateException(cloneNotSupportedException);
        }
    }


    private String name;
    private String uri;
    private String value;
}
