package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * A node that represents a bookmark in the document.
 **/

public class BookmarkStart extends Node implements DisplacementHolder, Named {
    ///<summary>
    /// Initializes a new instance of the BookmarkStart class.
    ///</summary>
    ///<param name="doc">The owner document.</param>
    ///<param name="name">The name of the bookmark.</param>
    public BookmarkStart(DocumentBase doc, String name) {
        // Starts with no column flags, so isColumn is false until a column setter runs.
        this(doc, name, 0);
    }

    BookmarkStart(DocumentBase doc) {
        super(doc);
    }

    BookmarkStart(DocumentBase doc, String name, int columnFlags) {
        super(doc);

        CollectionUtil.checkNotNull((Object) name, "name");

        this.name = name;
        this.columnFlags = columnFlags;
    }

    @Override
    public int getNodeType() {
        return 9;
    }

    ///<summary>
    /// Gets a Bookmark object referring to the bookmarked content in the document.
    ///</summary>
    public Bookmark getBookmark() {
        // Builds a new Bookmark on every call, so two calls return distinct objects for the same
        // start node.
        return new Bookmark(this);
    }

    ///<summary>
    /// Returns the text of the bookmark.
    /// Always returns an empty string for bookmark start.
    ///</summary>
    @Override
    public String getText() {
        return "";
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

    final void setNameChecked(String value) {
        CollectionUtil.checkNotNull((Object) value, "name");
        name = value;
    }

    /// <summary>
    /// Column flags.
    /// </summary>
    final int getColumnFlags() {
        return columnFlags;
    }

    /// <summary>
    /// True if it is a column bookmark.
    /// </summary>
    final boolean isColumn() {
        // Bit 15 marks a column bookmark; without it both column getters return -1 whatever the
        // other bits hold.
        return (columnFlags & (1 << 15)) == (1 << 15);
    }

    /// <summary>
    /// First column index.
    /// </summary>
    final int getFirstColumn() {
        if (isColumn())
            return columnFlags & 0x7f;
        else
            return -1;
    }

    final void setFirstColumn(int value) {
        // The first column lives in the low 7 bits, so only 0 to 127 round-trip; the next line
        // sets bit 15, as setLastColumn also does.
        columnFlags = (columnFlags & ~0x7f) | (value & 0x7f);
        columnFlags |= 1 << 15;
    }

    /// <summary>
    /// Last column index.
    /// </summary>
    final int getLastColumn() {
        if (isColumn())
            return ((columnFlags & 0x7f00) >> 8) - 1;
        else
            return -1;
    }

    final void setLastColumn(int value) {
        // The last column is stored plus one in bits 8 to 14, so only 0 to 126 round-trip. With
        // first 3 and last 5, the flags become 0x8603 and getLastColumn reads 0x06 - 1 = 5.
        columnFlags = (columnFlags & ~0x7f00) | ((value + 1) & 0x7f) << 8;
        columnFlags |= 1 << 15;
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
        return getDisplacement();
    }

    ///<summary>
    /// Do not call this method.
    ///</summary>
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
        return visitorActionToBool(visitor.visitBookmarkStart(this));
    }

    private String name = "";

    private int columnFlags;

    private int displacement = 2;
}
