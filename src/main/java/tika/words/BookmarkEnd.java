package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * A node that represents the end of a bookmark in the document.
 **/

public class BookmarkEnd extends Node implements DisplacementHolder, Named {
    /**
     * Initializes a new instance of the BookmarkEnd class.
     *
     * @param doc  The owner document.
     * @param name The name of the bookmark.
     */
    public BookmarkEnd(DocumentBase doc, String name) {
        super(doc);
        CollectionUtil.checkNotNull((Object) name, "name");
        this.name = name;
    }

    /**
     * Leaves the name as the empty string and skips the null check done by the public constructor.
     */
    BookmarkEnd(DocumentBase doc) {
        super(doc);
    }

    @Override
    public int getNodeType() {
        return 10;
    }

    ///<summary>
    /// Gets or sets the name of the bookmark.
    ///</summary>

    @Override
    public String  getName() {
		return name;
	}
	
	@Override
	public void setName(String value) {
		{
			setNameChecked(value);
		}
	}

    /**
     * Both setName and the public constructor route through a null check, so the name cannot be
     * set to null.
     */
    final void setNameChecked(String value) {
        CollectionUtil.checkNotNull((Object) value, "name");
        name = value;
    }

    final int getDisplacement() {
        return displacement;
    }

    final void setDisplacement(int value) {
        displacement = value;
    }


    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getDisplacedByCustomXml() {
        // Interface alias for the displacement field, which starts at 2 until set.
        return getDisplacement();
    }

    /**
     * Do not call this method.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setDisplacedByCustomXml(int value) {
        setDisplacement(value);
    }

    /// <summary>
    /// Accepts a visitor.
    /// </summary>
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        // The visitor's action is turned into the boolean that tells the traversal whether to go
        // on.
        return visitorActionToBool(visitor.visitBookmarkEnd(this));
    }

    private String name = "";

    private int displacement = 2;
}
