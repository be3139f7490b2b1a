/*
 * Abstract parser from a MediaQuery to a Term; TermParser treats a null result as no match.
 */
package tika.words;

abstract class TermFactory 
{
    protected TermFactory()
    {
    }

    abstract Term parse(MediaQuery media);
}
