package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
Specifies text frame properties for the text that is associated with a <see cref="Shape"/>.
*/
public class TextBox
{
    /**
     The shape this text frame belongs to.
    */
    private Shape mParent;
	/**
	 * Cached neighbours in a linked chain. They are rechecked on every getPrevious and getNext
	 * call and rebuilt by scanning the document when stale, so between calls they may be null or
	 * outdated.
	 */
	private TextBox mPreviousBox;
	private TextBox mNextBox;

    /**
     * The parent shape is required, since every accessor dereferences it.
     */
    TextBox(Shape parent)
    {
    	mParent = parent;
    }

    /**
     Gets the left inter nal margin of a text frame.
     @return 
    */
    /// <summary>
    /// Gets the left inter nal margin of a text frame.
    /// </summary>
    public double getInternalMarginLeft()
    {
        // Margins and the other layout values live in the parent's layout delegate; this object
        // stores none of them.
        return mParent.getLayoutDelegate().getInternalMarginLeft();
    }
    /**
     Set the left inter nal margin of a text frame.
     @param value
    */
    /// <summary>
    /// Set the left inter nal margin of a text frame.
    /// </summary>
    public void setInternalMarginLeft(double value)
    {
    	mParent.getLayoutDelegate().setInternalMarginLeft(value);
    }

    /**
     Specifies the right inter nal margin of a text frame.
     @return 
    */
    /// <summary>
    /// Specifies the right inter nal margin of a text frame.
    /// </summary>
    public double getInternalMarginRight()
    {
        return mParent.getLayoutDelegate().getInternalMarginRight();
    }

    /**
     Set the right inter nal margin of a text frame.
     @param value
    */
    /// <summary>
    /// Set the right inter nal margin of a text frame.
    /// </summary>
    public void setInternalMarginRight(double value)
    {
    	mParent.getLayoutDelegate().setInternalMarginRight(value);
    }

    /**
     Specifies the top inter nal margin of a text frame.
     @return 
    */
    /// <summary>
    /// Specifies the top inter nal margin of a text frame.
    /// </summary>
    public double getInternalMarginTop()
    {
        return mParent.getLayoutDelegate().getInternalMarginTop();
    }
    /**
     Set the top inter nal margin of a text frame.
     @param value
    */
    /// <summary>
    /// Set the top inter nal margin of a text frame.
    /// </summary>
    public void setInternalMarginTop(double value)
    {
    	mParent.getLayoutDelegate().setInternalMarginTop(value);
    }

    /**
     Specifies the bottom inter nal margin of a text frame.
     @return 
    */
    /// <summary>
    /// Specifies the bottom inter nal margin of a text frame.
    /// </summary>
    public double getInternalMarginBottom()
    {
        return mParent.getLayoutDelegate().getInternalMarginBottom();
    }
    /**
     Set the bottom inter nal margin of a text frame.
     @param value
    */
    /// <summary>
    /// Set the bottom inter nal margin of a text frame.
    /// </summary>
    public void setInternalMarginBottom(double value)
    {
    	mParent.getLayoutDelegate().setInternalMarginBottom(value);
    }

    /**
     Specifies whether the shape is to automatically resize or scale itself depending
     on the quantity of the text within.
     @return true if the shape changes to accommodate the text.
    */
    /// <summary>
    /// Specifies whether the shape is to automatically resize or scale itself depending
    /// on the quantity of the text within.
    /// </summary>
    /// <returns><b>true</b> if the shape changes to accommodate the text.</returns>
    public boolean getFitShapeToText()
    {
        return mParent.getLayoutDelegate().getFitShapeToText();
    }
    /**
     Sets whether the shape is to automatically resize or scale itself depending
     on the quantity of the text within.
     @param value <b>true</b> if the shape changes to accommodate the text.
    */
    /// <summary>
    /// Sets whether the shape is to automatically resize or scale itself depending
    /// on the quantity of the text within.
    /// </summary>
    /// <param name="value"><b>true</b> if the shape changes to accommodate the text.</param>
    public void setFitShapeToText(boolean value)
    {
    	mParent.getLayoutDelegate().setFitShapeToText(value);
    }

    /**
     Specifies text flow within this text frame.
     @return 
    */
    /// <summary>
    /// Specifies text flow within this text frame.
    /// </summary>
    public int getLayoutFlow()
    {
        return mParent.getLayoutDelegate().getLayoutFlow();
    }
    /**
     Specifies text flow within this text frame.
     @param value One of the <see cref="LayoutFlow"/> values.
    */
    /// <summary>
    /// Specifies text flow within this text frame.
    /// </summary>
    /// <param name="value">One of the <see cref="LayoutFlow"/> values.</param>
    public void setLayoutFlow(int value)
    {
    	mParent.getLayoutDelegate().setLayoutFlow(value);
    }

    /**
     Gets the wrap mode of the text within the shape.
     @return 
    */
    public int getTextBoxWrapMode()
    {
    	return mParent.getLayoutDelegate().getTextBoxWrapMode();
    }
    
    /**
     Sets the wrap mode of the text within the shape.
     @param value
    */
    public void setTextBoxWrapMode(int value)
    {
    	mParent.getLayoutDelegate().setTextBoxWrapMode(value);
    }

    /**
     Gets a value that represents the vertical alignment of text within the text frame.
     @return One of the <see cref="TextBoxAnchor"/> values.
    */
    /// <summary>
    /// Gets a value that represents the vertical alignment of text within the text frame.
    /// </summary>
    /// <returns>One of the <see cref="TextBoxAnchor"/> values.</returns>
    public int getVerticalAnchor()
    {
        return getAnchorValue();
    }
    /**
     Sets a value that represents the vertical alignment of text within the text frame.
     @param value One of the <see cref="TextBoxAnchor"/> values.
    */
    /// <summary>
    /// Sets a value that represents the vertical alignment of text within the text frame.
    /// </summary>
    /// <param name="value">One of the <see cref="TextBoxAnchor"/> values.</param>
    public void setVerticalAnchor(int value)
    {
        // Only TOP, MIDDLE and BOTTOM are stored as given. Every other value, including the
        // centered and baseline anchors, is stored as TOP; for example, MIDDLE_CENTERED (4)
        // becomes TOP (0).
        switch (value)
        {
            case TextBoxAnchor.TOP:
            case TextBoxAnchor.MIDDLE:
            case TextBoxAnchor.BOTTOM:
                setAnchorValue(value);
                break;
            default:
            	setAnchorValue(TextBoxAnchor.TOP);
                break;
        }
    }

    /**
     Indicate whether destination textbox is valid as linked textbox.
     @param destination
     @return 
    */
    /// <summary>
    /// Indicate whether destination textbox is valid as linked textbox.
    /// </summary>
    /// <param name="destination"></param>
    /// <returns></returns>
    public boolean isValidLinkTarget(TextBox destination)
    {
        // Valid when validation returns null or an empty message. The destination must not be
        // null, since validation dereferences it.
        return MessageFormatter.isNullOrEmpty(validateLinkTarget(destination));
    }

    /**
     Gets the text frame into which the text from the current text frame continues
     to flow if the rendering application determines that all text in the current
     text frame will not fit.
     Returns NULL if the <see cref="TextBox"/> does not have next <see cref="TextBox"/>.
     @return 
    */
    /// <summary>
    /// Gets the text frame into which the text from the current text frame continues
    /// to flow if the rendering application determines that all text in the current
    /// text frame will not fit.
    /// Returns NULL if the <see cref="TextBox"/> does not have next <see cref="TextBox"/>.
    /// </summary>
    /// <returns></returns>
    public TextBox getNext()
    {
    	// The cache is kept only while the pair still passes isAdjacentShape. Otherwise every
    	// shape in the document is scanned and the first adjacent one wins, which costs a full
    	// pass per miss.
    	if (!isLinkedPair(this, mNextBox))
    	{
    		// If the current TextBox was just modified & mNextBox is not valid any more -
    		// clear the cache value and update it with a valid one (if any)
    		mNextBox = null;

    		for (Shape shape : new ShapeCollection(mParent.getDocument()))
    		{
    			if (isAdjacentShape(mParent, shape))
    			{
    				mNextBox = shape.getTextBox();
    				break;
    			}
    		}
    	}

    	return mNextBox;
    }
    /**
     Specifies the text frame into which the text from the current text frame
     continues to flow.
     @param value
    */
    /// <summary>
    /// Specifies the text frame into which the text from the current text frame
    /// continues to flow.
    /// </summary>
    /// <param name="value"></param>
    public void setNext(TextBox value) throws Exception 
    {
        // Null unlinks the chain from this box forward. Any other box is validated first, and an
        // invalid target throws IllegalArgumentException before any shape is changed.
        if (value == null)
            breakForwardLink();
        else
            linkTo(value);
    }
    
    /**
     Gets the text frame from which the text from the current frame continues
     to flow or NULL if the current text frame does not continue some other text frame.
     @return 
    */
    /// <summary>
    /// Gets the text frame from which the text from the current frame continues
    /// to flow or NULL if the current text frame does not continue some other text frame.
    /// </summary>
    /// <returns></returns>
    public TextBox getPrevious()
    {
    	// Mirror of getNext: the scan looks for a shape whose successor is this one.
    	if (!isLinkedPair(mPreviousBox, this))
    	{
    		// If the current TextBox was just modified & mPreviousBox is not valid any more -
    		// clear the cache value and update it with a valid one (if any)
    		mPreviousBox = null;

    		for (Shape shape : new ShapeCollection(mParent.getDocument()))
    		{
    			if (isAdjacentShape(shape, mParent))
    			{
    				mPreviousBox = shape.getTextBox();
    				break;
    			}
    		}
    	}

    	return mPreviousBox;
    }

    /**
     Unlinks a linked shapes chain starting from than one given.
     @throws Exception 
    */
    /// <summary>
    /// Unlinks a linked shapes chain starting from than one given.
    /// </summary>
    public void breakForwardLink() throws Exception 
    {
    	// Markup language 0 rewrites the chain offsets; any other value only removes shape
    	// attribute 138.
    	if (mParent.getMarkupLanguage() == 0)
    		breakForwardLinkDml();
    	else
    		mParent.removeShapeAttr(138);
        
    }

    /**
     Does a Forward Link Break for shapes that are chained by chain indices.
     @throws Exception 
    */
    /// <summary>
    /// Does a Forward Link Break for shapes that are chained by chain indices.
    /// </summary>
    private void breakForwardLinkDml() throws Exception 
    {
    	// Set the chain index of the Shape that starts the chain we are breaking.
    	// We use this to find the collection of the all shapes that form this chain
    	int currentOffsetY = (mParent.getOffsetX() > 0) ? mParent.getOffsetX() : mParent.getOffsetY();

    	// A shape with neither offset set is in no chain and has no link to break.
    	if (currentOffsetY <= 0)
    		return;

    	// Copy in a list all Shapes that form this linked chain
    	IntKeyMap<ShapeBase> chainShapes = new IntKeyMap<>();

    	// A head shape has its chain id in offsetX and index 0; followers have the id in offsetY
    	// and their index in offsetZ. Shapes are keyed by index, so the keys are expected to run
    	// from 0 to count - 1.
    	for (Shape shape : new ShapeCollection(mParent.getDocument()))
    	{
    		if (shape.getOffsetY() == currentOffsetY ||
    				shape.getOffsetX() == currentOffsetY)
    		{
    			// New entry will be created - its value will be the Shape itself,
    			// and its key will be the chain index of the shape
    			int shapeChainIndex = (shape.getOffsetX() > 0) ? 0 : shape.getOffsetZ();
    			chainShapes.add(shapeChainIndex, shape);
    		}
    	}

    	// Index of this shape within its chain; the split happens right after it. Example: in a
    	// chain of five shapes indexed 0 to 4, breaking at index 1 leaves 0 to 1 and 2 to 4, each
    	// multi-shape range under a newly allocated id.
    	int newOffsetY = (mParent.getOffsetX() > 0) ? 0 : mParent.getOffsetZ();

    	// A shape that is alone, or not in any chain, has nothing to split.
    	if (chainShapes.getCount() <= 1)
    		return;

    	// Assign new chain indices to the 2 chains that are the result of the
    	// breaking of this chain. The first chain will start from index 0 as it is the original (begin) shape.
    	assignChainIndices(chainShapes, 0, newOffsetY);

    	// Second chain will begin from thisIndex + 1
    	if (newOffsetY + 1 < chainShapes.getCount())
    		assignChainIndices(chainShapes, newOffsetY + 1, chainShapes.getCount() - 1);

    	// Remove external story link from the original end-shape of the first chain
    	mParent.removeShapeAttr(138);

    	// Remove the external story links from the original begin-shape of the second chain
    	Shape secondChainBegin = (Shape)mParent.getFirstChildShape();
    	// Nested text boxes in the first child shape are unlinked recursively; the recursion stops
    	// at a shape with no child shape.
    	if (secondChainBegin != null)
    		secondChainBegin.getTextBox().breakForwardLink();
    }

    /**
     Returns the parent shape of this text box.
     @return 
    */
    /// <summary>
    /// Returns the parent shape of this text box.
    /// </summary>
    public Shape getParent()
    {
        return mParent;
    }

    final int getAnchorValue()
    {
        return mParent.getLayoutDelegate().getTextDirection();
    }

    final void setAnchorValue(int value)
    {
    	mParent.getLayoutDelegate().setTextDirection(value);
    }

	/**
     Assigns chain indices to the shapes in the range from start to end.
    */
    private void assignChainIndices(IntKeyMap<ShapeBase> chainShapes, int start, int end) throws Exception 
    {
        // A range of one shape leaves no chain, so all three offsets are cleared and the shape
        // stands alone.
        if (start == end)
        {
            // No need for further processing, just set the index of the corresponding chain
            ShapeBase shape = chainShapes.get(start);
            shape.setOffsetX(0);
            shape.setOffsetY(0);
            shape.setOffsetZ(0);
            return;
        }

    	// Each multi-shape range gets a fresh id, so the two halves no longer match each other in
    	// isAdjacentShape. Example: start 2 and end 4 make shape 2 the head with offsetX set to
    	// the id, and shapes 3 and 4 followers with offsetZ 1 and 2. Followers have their content
    	// removed by linkTo, so a follower promoted to head may need the paragraph appended below.
    	int docUniqueId = mParent.getDocument().nextUniqueId();

        // Update begin shape chain index with the new docUniqueId & setting chainIndex to 0
        ShapeBase beginShape = chainShapes.get(start);
        beginShape.setOffsetX(docUniqueId);
        beginShape.setOffsetY(0);
        beginShape.setOffsetZ(0);

        // Append a new paragraph if it is missing.
        if (!beginShape.hasChildNodes())
            beginShape.appendChild(new Paragraph(mParent.getDocument()));

        // Update the other shapes' chain indices with the new docUniqueId & setting chainIndex to incremental value
        for (int i = 1; i <= end - start; i++)
        {
            ShapeBase shape = chainShapes.get(start + i);
            shape.setOffsetX(0);
            shape.setOffsetY(docUniqueId);
            shape.setOffsetZ(i);
        }
    }

    private static boolean isLinkedPair(TextBox first, TextBox second)
    {
        // False when either box is null.
        return !NodeUtils.isAnyNull(first, second)
        		&& isAdjacentShape(first.getParent(), second.getParent());
    }

    /**
     Indicates whether two shapes are adjacent parts of a linked chain.
    */
    /// <summary>
    /// Indicates whether two shapes are adjacent parts of a linked chain.
    /// </summary>
    /// <param name="first">The first shape to check.</param>
    /// <param name="second">The second shape to check.</param>
    static boolean isAdjacentShape(Shape first, Shape second)
    {
        // Cannot link shapes with different markup languages
        if (first.getMarkupLanguage() != second.getMarkupLanguage())
            return false;

        // Cannot link shapes coming from different documents
        if (first.getDocument() != null &&
                    first.getDocument() != second.getDocument())
            return false;

        // A first shape with no document skips the document comparison. For markup 0 the successor
        // must carry the chain id in offsetY and the next index in offsetZ. Example: a head with
        // offsetX 7 is followed by the shape with offsetY 7 and offsetZ 1, and a follower with
        // offsetY 7 and offsetZ 2 by the one with offsetZ 3.
        if (first.getMarkupLanguage() == 0)
        {
            int currentOffsetX = first.getOffsetX();
            int currentOffsetY = first.getOffsetY();

            // If the shape is not a linked chain there is nothing else to check
            if (currentOffsetX <= 0 && currentOffsetY <= 0)
                return false;

            int currentDocUniqueId = (currentOffsetX > 0) ? currentOffsetX : currentOffsetY;
            // A head's own index counts as 0, so its successor's index is 1 whatever the head's
            // offsetZ holds.
            int currentChainIndex = (currentOffsetX > 0) ? 1 : first.getOffsetZ() + 1;
            return second.getOffsetY() == currentDocUniqueId && second.getOffsetZ() == currentChainIndex;
        }
        else
        {
            // Other markup languages link by id: the successor is the shape whose id equals this
            // shape's outline attribute.
            return first.getOutlineAttr() == second.getId();
        }
    }

    /**
     Links this text box to the destination text box.
     @param destination
     @throws Exception 
    */
    private void linkTo(TextBox destination) throws Exception 
    {
        // Check if this link can be done
        String linkErrorMessage = validateLinkTarget(destination);

        if (StringUtil2.isNotEmpty(linkErrorMessage))
            throw new IllegalArgumentException(linkErrorMessage);

        // Establishes an outer story link from this shape to the destination one.
        Shape currentShape = mParent;
        Shape destinationShape = destination.getParent();

        // For markup 0 there are three cases. A head source (offsetX > 0) takes the destination at
        // index 1, a follower source takes it at its own index + 1, and an unlinked source becomes
        // a new head. Example: if getNextUniqueId returns 12, linking A to B sets A.offsetX 12,
        // B.offsetY 12 and B.offsetZ 1; linking B to C then sets C.offsetY 12 and C.offsetZ 2.
        if (currentShape.getMarkupLanguage() == 0)
        {
            int sourceOffsetX = mParent.getOffsetX();
            int sourceOffsetY = mParent.getOffsetY();

            if (sourceOffsetX > 0)
            {
                // The source shape has been already part of an outer-story link
                // Set the destination shape as tail of the chain
                destinationShape.setOffsetY(sourceOffsetX);
                destinationShape.setOffsetZ(1);
            }
            else if (sourceOffsetY > 0)
            {
                // The source shape has been already part of an outer-story link
                // Set the destination shape as tail of the chain
                destinationShape.setOffsetY(sourceOffsetY);
                destinationShape.setOffsetZ(mParent.getOffsetZ() + 1);
            }
            else
            {
                // The chain index has to be set on the first shape (the outer-story link source)
                int docUniqueId = mParent.getDocument().nextUniqueId();

                mParent.setOffsetX(docUniqueId);
                destinationShape.setOffsetY(docUniqueId);
                destinationShape.setOffsetZ(1);
            }

            // Remove the content from the destination shape because this is now linked to the current shape
            destinationShape.removeAllChildren();

            // Update internal story links
            TextBox textBoxOfSource = getLinkedTextBox(currentShape);
            TextBox textBoxOfDestination = getLinkedTextBox(destinationShape);

            // Nested text boxes in the first child shapes are linked the same way. This setNext
            // validates again and may throw after the outer link is already made.
            if (textBoxOfSource != null && textBoxOfDestination != null)
                textBoxOfSource.setNext(textBoxOfDestination);
        }
        else
        {
        	// Setting only outline-attr here.
        	currentShape.setOutlineAttr(destinationShape.getId());
        }
    }

    /**
     Validate linked textbox
     @param destination
     @return an error message, or an empty string if the link is valid.
    */
    /// <summary>
    /// Validate linked textbox
    /// </summary>
    /// <param name="destination"></param>
    /// <returns></returns>
    private String validateLinkTarget(TextBox destination)
    {
        // Returns an empty string when valid; otherwise it returns the message of the first rule
        // that fails, in the order listed.
        TextBox source = this;

        while (true)
        {
            Shape sourceShape = source.mParent;
            Shape destinationShape = destination.getParent();

            // The target counts as empty when its text is nothing or a lone "\r". The getNext and
            // getPrevious checks may each scan the whole document. Both shapes must agree on
            // whether they have an ancestor of node type 3, and likewise of type 4.
            if (source.mParent == null || destination.getParent() == null)
                return "Invalid target textbox.";
            // Can not linked to itself.
            else if (source.mParent.getId() == destinationShape.getId())
                return "Invalid target textbox.";
            // Can not linked if parent different.
            else if (sourceShape.getDocument() == null ||
                        sourceShape.getDocument() != destinationShape.getDocument())
                return "Parent document of the linked textboxes must be the same.";
            else if (!canHoldText(sourceShape))
                return "Please, make sure both shapes are able to store a text.";
            else if (!canHoldText(destinationShape))
                return "Please, make sure both shapes are able to store a text.";
            else if (!MessageFormatter.areEqual(destinationShape.getText(), "") && !"\r".equals(destinationShape.getText()))
                return "Target textbox must be empty.";
            else if (sourceShape.getMarkupLanguage() != destinationShape.getMarkupLanguage())
                return "Source and target textboxes must use the same markup language (DML/VML).";
            else if (source.getNext() != null)
                return "This textbox already has a link.";
            else if (destination.getPrevious() != null)
                return "Target textbox must not be a part of another linked chain.";
            else if (source.hasAncestorMismatch(destinationShape, 3))
                return "Different story types of textboxes.";
            else if (source.hasAncestorMismatch(destinationShape, 4))
                return "Different story types of textboxes.";
            else if (source.mParent.getMarkupLanguage() == 0)
            {
                // For markup 0 the first child shapes' text boxes are checked by the same rules,
                // level after level, until either side has no child shape.
                TextBox newSource = getLinkedTextBox(sourceShape);
                TextBox newDestination = getLinkedTextBox(destinationShape);

                // Loop through the linked chain of textboxes
                if (newSource != null && newDestination != null)
                {
                    source = newSource;
                    destination = newDestination;

                    continue;
                }

                // Reached when the nesting ends and no rule has failed.
                return "";
            }
            else
                return "";
        }
    }

    private static TextBox getLinkedTextBox(Shape shape)
    {
        // Null when the shape has no child shape; the child is assumed to be a Shape.
        if (shape.getFirstChildShape() == null)
            return null;

        return ((Shape)shape.getFirstChildShape()).getTextBox();
    }

    private boolean hasAncestorMismatch(ShapeBase other, int nodeType)
    {
        // True when exactly one of the two shapes has an ancestor of the given node type.
        return (mParent.getAncestor(nodeType) != null) != (other.getAncestor(nodeType) != null);
    }

    // Indicate whether a shape is supported
    private static boolean canHoldText(ShapeBase shape)
    {
        // Shape type 202, or any shape that already has child nodes, counts as able to hold text.
        return shape.getShapeType() == 202 || shape.hasChildNodes();
    }
}
