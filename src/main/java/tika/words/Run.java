package tika.words;

import tika.words.internal.ObjectUtil;
import tika.words.internal.StringUtil;

public class Run extends Inline
{
	public Run(DocumentBase doc)
	{
		this(doc, "");
	}

	public Run(DocumentBase doc, String text)
	{
		this(doc, text, new PropertyCollection2());
	}

	Run(DocumentBase doc, String text, PropertyCollection2 runPr)
	{
		super(doc,runPr);

		// A run's text may be empty but never null. Other methods here call text.length() without
		// checking.
		if (text == null)
			throw new NullPointerException("text");

		this.text = text;
	}

	@Override
	public int getNodeType()
	{
		return 21;
	}

	@Override
	public String getText()
	{
		return text;
	}

	public void setText(String value) throws Exception
	{
		if (value == null)
			throw new NullPointerException("value");
		// Reference comparison only: an equal but distinct string still goes through the revision
		// tracking below.
		if (ObjectUtil.referenceEquals(text, value))
			return;

		// When this check holds, the change is recorded as a revision instead of silently
		// overwriting the text.
		if (getDocument().hasDrawingShapes())
		{
			AuthorInfo auth = getMainDocumentUnwrapped().getRevisionAuthor();

			// Keep the old text in a new run marked as deleted.
			if (!ObjectUtil.referenceEquals(text, ""))
			{
				PropertyCollection2 yr;

				Run r = new Run(getDocument(), text, ((PropertyCollection2) (yr = getRunPr()).deepClone()));
				// The insertion and the deletion mark happen inside one update scope, and the
				// scope is disposed even if either call throws.
				DocumentUpdateScope ylt = new DocumentUpdateScope(getDocument());
				try
				{
					getParentNode().insertAfter(r, this);
					ChangeTracker.markDeleted(r, auth);
				}
				finally { ylt.dispose(); }
			}

			// Mark our run as inserted.
			ChangeTracker.markInserted(this, auth);
		}

		text = value;
	}

	final boolean isWhitespaceText()
	{
		// An empty run does not count as whitespace.
		if (text.length() == 0)
			return false;

		for (int i = 0; i < text.length(); i++)
		{
			if (!StringUtil.isSpaceChar(text.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Accepts a visitor.
	 */
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return visitorActionToBool(visitor.visitRun(this));
	}

	final Run cutText(int startIndex, int length, boolean saveText) throws Exception
	{
		// With saveText set, the cut is applied to an unattached copy and this run keeps its text.
		// Otherwise this run is shortened in place.
		Run r = !saveText ? this : (Run)deepClone(false);

		// For example, text "abcdef" with startIndex 2 and length 3 becomes "cde".
		if (length == 0)
			r.setText("");
		else
			r.setText(r.getText().substring(startIndex, startIndex + length));

		return r;
	}

	final Run splitBefore(int position) throws Exception
	{
		Run insertedRun = null;

		// Only a position strictly inside the text splits the run. At 0 or at the end, nothing
		// changes and null is returned.
		if (position > 0 && position < getText().length())
		{
			PropertyCollection2 yr;

			// Copy the text before the position into a new run with the same properties.
			insertedRun = (Run) getParentNode().insertBefore(new Run(getDocument(),
																			getText().substring(0, 0 + position),
																			((PropertyCollection2) (yr =
																					getRunPr()).deepClone())), this);

			// Cut away the first part of the text because it has been added as a new node.
			cutText(position, getText().length() - position, false);
		}

		return insertedRun;
	}

	final Run splitAfter(int position) throws Exception
	{
		Run insertedRun = null;

		if (position > 0 && position < getText().length())
		{
			PropertyCollection2 yr;

			// Copy the text from the position on into a new run with the same properties.
			insertedRun = (Run) getParentNode()
					.insertAfter(new Run(getDocument(), getText()
							.substring(position, position + (getText().length() - position)),
							((PropertyCollection2) (yr = getRunPr()).deepClone())), this);

			// Cut away the last part of the text because it has been added as a new node.
			cutText(0, position, false);
		}

		return insertedRun;
	}

	static boolean isIdentifierText(String text)
	{
		// True only for non-empty text whose first character is a space character.
		return (StringUtil.isNotEmpty(text) && StringUtil.isSpaceChar(text.charAt(0)));
	}

	private String text;

	static int[] inheritedAttrKeys = {30, 40, 250, 260, 270, 340, 350};
	static int[] directAttrKeys = {30, 40, 60, 70, 190, 230, 235, 240, 380, 390};
}
