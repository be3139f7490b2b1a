package com.drarorel.tika.asp.words;

/**
 * Shape helpers of the writers.
 */
final class ShapeUtil
{
    private ShapeUtil()
    {
    }

    /**
     * The z-order written for the shape at {@code index} in its sorted list: a shape behind the
     * text goes below zero by ZOrderUtil.BEHIND_TEXT_OFFSET (a negative z-index puts a VML shape
     * behind the text; ZOrderUtil.adjustForBehindText takes it off again on reading), any other
     * keeps its index.
     */
    static int toZOrder(int index, boolean behindText)
    {
        return behindText ? index - ZOrderUtil.BEHIND_TEXT_OFFSET : index;
    }
}
