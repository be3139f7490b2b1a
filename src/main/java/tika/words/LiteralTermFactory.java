/*
 * Turns a media query that holds exactly one item of kind 0 into a LiteralTerm of that item's
 * text; any other query yields null.
 */
package tika.words;

final class LiteralTermFactory extends TermFactory
{
	@Override
    final Term parse(MediaQuery exp)
    {
		
        if (exp.getCount() == 1 && exp.getItem(0).getKind() == 0) 
            return new LiteralTerm(exp.getItem(0).getText());
        else
            return null;
    }

    LiteralTermFactory()
    {
    }
}
