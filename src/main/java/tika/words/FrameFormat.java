package tika.words;

/// <summary>
/// Provides the information on the position and size of a frame.
/// </summary>
public class FrameFormat 
{ 

    FrameFormat(ParagraphAttrSource paraProps) 
    {
        this.paraProps = paraProps; 
    }

    /**
    * 指定如何设置帧的高度，帧文本换行到帧边框，并且帧相对于页面上其他元素的移动。
    *///
    public int getHeightRule()
    {
        // The stored height carries both a kind and a length. Only the kind is returned here;
        // getHeight reads the length.
        LengthValue3 heightVal = (LengthValue3)paraProps.fetchParaAttr(1430);
        return heightVal.getKind();
    }

    /**
    * Gets the height of the frame.
    *///
    public double getHeight() 
    {
        // For example, a stored length of 1440 gives 72.0.
        LengthValue3 mLength = (LengthValue3)paraProps.fetchParaAttr(1430);

        // Convert to points.
        return mLength.getValue() / 20.0;
    }

    /**
    * Gets the horizontal distance between the frame and the surrounding text.
    *///
    public double getHorizontalDistanceFromText()
    {
        int value = (Integer) paraProps.fetchParaAttr(1500);

        // Convert to points.
        return value / 20.0;
    }

    /**
    * Gets the absolute horizontal position of a paragraph frame.
    *///
    public double getHorizontalPosition()
    {
        int value = (Integer) paraProps.fetchParaAttr(1292);

        // Same divide by 20 as the other position getters, so a stored value of 360 gives 18.0.
        return value / 20.0;
    }

    /**
    * Gets the horizontal reference against which the frame is positioned.
    *///
    public int getRelativeHorizontalPosition()
    {
        // Returned as stored, with no unit conversion.
        return (int)paraProps.fetchParaAttr(1320);
    }

    /**
    * Gets the vertical reference against which the frame is positioned.
    *///
    public int getRelativeVerticalPosition()
    {
        return (int)paraProps.fetchParaAttr(1330);
    }

    /**
    * Gets the vertical distance between the frame and the surrounding text.
    *///
    public double getVerticalDistanceFromText()
    {

        int value = (int)paraProps.fetchParaAttr(1490);

        // Convert to points.
        return value / 20.0;
    }

    /**
    * Gets the absolute vertical position in points of a frame.
    *///
    public double getVerticalPosition()
    {
        int value = (Integer) paraProps.fetchParaAttr(1302);
        return value / 20.0;
    }

    /**
    * Gets the width of a frame.
    *///
    public double getWidth()
    {
        int value = (int)paraProps.fetchParaAttr(1310);
        return value / 20.0;
    }

    /**
    * Gets how a frame is aligned vertically relative to the reference frame.
    *///
    public int getVerticalAlignment()
    {
        return (int)paraProps.fetchParaAttr(1300);
    }

    /**
    * Gets how a frame is aligned horizontally relative to the reference frame.
    *///
    public int getHorizontalAlignment()
    {
        return (int)paraProps.fetchParaAttr(1290);
    }

    /**
    * Returns true if the paragraph is positioned within a frame.
    *///
    public boolean isFrame()
    {
        return isFrameAttrs(paraProps);
    }

    /**
     * A paragraph counts as framed as soon as any one attribute differs from its default-like
     * value, so the order of the checks only affects which one returns first.
     */
    static boolean isFrameAttrs(ParagraphAttrSource paraAttrs)
    {
        if (hasHorizontalFrameAttrs(paraAttrs))
            return true;

        if (hasVerticalFrameAttrs(paraAttrs))
            return true;

        // Only a positive height or width marks a frame; zero or negative values do not.
        if (((LengthValue3)paraAttrs.fetchParaAttr(1430)).getValue() > 0)
            return true;

        if ((int)paraAttrs.fetchParaAttr(1310) > 0)
            return true;

        // Any nonzero value in either attribute is enough.
        if (((int)paraAttrs.fetchParaAttr(1340) != 0)
            || ((int)paraAttrs.fetchParaAttr(1440) != 0))
            return true;

        return false;
    }

    private static boolean hasHorizontalFrameAttrs(ParagraphAttrSource paraAttrs)
    {
        if ((int)paraAttrs.fetchParaAttr(1292) > 0)
            return true;

        int alignX = (int)paraAttrs.fetchParaAttr(1290);
        // Horizontal alignment 0 or 1 is treated as unset; any other value marks a frame.
        if (!((alignX == 0) || (alignX == 1)))
            return true;

        int positionX = (int)paraAttrs.fetchParaAttr(1320);
        // Any horizontal reference other than 2 marks a frame.
        if (positionX != 2)
            return true;

        return false;
    }

    private static boolean hasVerticalFrameAttrs(ParagraphAttrSource paraAttrs)
    {
        if ((int)paraAttrs.fetchParaAttr(1302) > 0)
            return true;

        int alignY = (int)paraAttrs.fetchParaAttr(1300);
        // Unlike the horizontal check, the vertical values treated as unset are 0 and -1.
        if (!((alignY == 0) || (alignY == -1)))
            return true;

        int positionY = (int)paraAttrs.fetchParaAttr(1330);
        // Vertical reference 0 or 1 is treated as unset.
        if (!((positionY == 0) || (positionY == 1)))
            return true;

        return false;
    }

    private ParagraphAttrSource paraProps;

}
