package com.drarorel.tika.asp.words.internal;

public class ImageCanvasSource extends Drawable
{
    public ImageCanvasSource(long position, long size, byte[] imageBytes)
    {
        this.position = position;
        this.size = size;
        this.imageBytes = imageBytes;
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitRow(this);
    }

    @Override
    public Drawable copy()
    {
        return new ImageCanvasSource(position, size, imageBytes);
    }

    private long position;
    private long size;
    private byte[] imageBytes;
}
