package tika.words;

/**  
Represents an AUTHOR field.
*/
public class FieldAuthor extends Field
{
	@Override
	final FieldResult createResult() throws Exception 
	{
		// Resolving also writes a found author into the document properties, so creating the
		// result changes the document.
		Document context = getStart().getMainDocument();
		String value = resolveAuthor(context, this.getCodeInfo());
		
		return new StaticFieldResult(this, value);
	}

	/**  
	Resolves the author name and, when one is found, stores it in the document's properties.
	*/
	private static String resolveAuthor(Document doc, FieldValueSource codeInfo) throws Exception 
	{
		String authorName = lookupAuthor(doc, codeInfo);

		if (authorName != null)
			storeAuthor(doc, authorName);

		return authorName;
	}

	/**  
	Stores the author name in the document's properties.
	*/
	private static void storeAuthor(Document doc, String authorName) 
	{
		BuiltInDocumentProperties docProps = doc.getBuiltInDocumentProperties();
		docProps.setAuthor(authorName);
	}

	/**  
	Gets the author name from the field argument, the document properties or the default document author
	of the field options, in that order.
	*/
	private static String lookupAuthor(Document doc, FieldValueSource codeInfo) throws Exception 
	{
		String authorName = null;

		// The field argument takes precedence
		if ((authorName = codeInfo.lookupName(0)) != null)
		return authorName;

		// Otherwise the author name is taken from the document properties, unless it is empty
		BuiltInDocumentProperties docProps = doc.getBuiltInDocumentProperties();
		// An author property without text is skipped in favour of the field options.
		if (tika.words.internal.StringUtil.hasText(docProps.getAuthor())) 
		{
			authorName = docProps.getAuthor();
			return authorName;
		}

		// Fall back to the default document author of the field options
		authorName = doc.getFieldOptions().getDefaultDocumentAuthor();

		return authorName;
	}

	/**  
	Gets the author name argument of the field.
	*/
	public String getAuthorName() throws Exception 
	{
		return getCodeInfo().lookupName(0);
	}
	
	/**  
	Sets the author name argument of the field.
	*/
	public void setAuthorName(String value) throws Exception 
	{
		getCodeInfo().setArgument(0, value);
	}

	static ResultFactory resultFactory = new AuthorResultFactory();

	/**
	 * Uses the same resolveAuthor path as createResult, including its write to the document
	 * properties. The private constructor keeps resultFactory as the only instance.
	 */
	static final class AuthorResultFactory implements ResultFactory
	{
		private AuthorResultFactory()
		{
		}

		/**
		Creates the field result.
		*/
		@Override
		public final ResultValue create(Document topLevel, FieldValueSource source) throws Exception
		{
			return new StringResult(resolveAuthor(topLevel, source));
		}
	}
}
