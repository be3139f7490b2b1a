package tika.words;

/**
 * An object which represents a WebExtension.
 */
public class WebExtension
{
	/**
	 * Internal constructor.
	 */
	WebExtension()
	{
		// All four collaborators are created up front, so their getters never return null. The id
		// stays null and frozen stays false until set.
		mReference = new WebExtensionReference();
		mBindings = new WebExtensionBindingCollection();
		mProperties = new WebExtensionPropertyCollection();
		mSnapshot = new WebExtensionReferenceCollection();
	}

	/**
	 * The WebExtension identifier.
	 */
	public String getId()
	{
		return mId;
	}

	public void setId(String value)
	{
		mId = value;
	}

	/**
	 A boolean value(frozen or not)
	 */
	public boolean isFrozen()
	{
		return mFrozen;
	}

	/**
	 * This setter shares the getter's name and is told apart only by its boolean parameter.
	 */
	public void isFrozen(boolean value)
	{
		mFrozen = value;
	}

	/**
	 A WebExtension reference details.
	 */
	public WebExtensionReference getReference()
	{
		return mReference;
	}

	/**
	 A collection of WebExtension binding details.
	 */
	public WebExtensionBindingCollection getBindings()
	{
		return mBindings;
	}

	/**
	 A collection of WebExtension alternate references.
	 */
	public WebExtensionReferenceCollection getAlternateReferences()
	{
		// The alternate references are the instance kept in mSnapshot. The same object is returned
		// each time, so changes to it change this extension.
		return mSnapshot;
	}

	/**
	 A collection of WebExtension properties.
	 */
	public WebExtensionPropertyCollection getProperties()
	{
		return mProperties;
	}

	/**
	 The owner of this WebExtension. Can be null.
	 */
	final PictureData getOwner()
	{
		return mOwner;
	}

	/**
	 * Package-private: only code in this package assigns the owner, and it may be null.
	 */
	final void setOwner(PictureData value)
	{
		mOwner = value;
	}

	private WebExtensionReference mReference;
	private WebExtensionBindingCollection mBindings;
	private WebExtensionReferenceCollection mSnapshot;
	private WebExtensionPropertyCollection mProperties;
	private String mId;
	private boolean mFrozen;
	private PictureData mOwner;
}
