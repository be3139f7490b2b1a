package tika.words;

/**
 * Represents a literal (as opposed to formatting marks) character,
 * for example newline.
 */
public class SpecialChar extends Inline
{
	/**
	 * Initializes a new instance of the SpecialChar class.
	 */
	SpecialChar(DocumentBase doc, char ch, PropertyCollection2 runPr)
	{
		super(doc, runPr);
		// The text is always exactly one character, fixed at construction, and no setter changes
		// it.
		text = Character.toString(ch);
	}

	/** Returns the node type of a special character. */
	@Override
	public int getNodeType()
	{
		return 26;
	}

	/**
	 * Accepts a visitor.
	 */
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return visitorActionToBool(visitor.visitSpecialChar(this));
	}

	/** 
	 * Gets the contents of the SpecialChar.
	 */
	@Override
	public String getText()
	{
		return text;
	}

	private String text;
}
