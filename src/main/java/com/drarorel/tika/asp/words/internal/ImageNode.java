package com.drarorel.tika.asp.words.internal;

public class ImageNode extends FillFormat2
{
    public ImageNode(byte[] imageBytes)
    {
        this(imageBytes, 0);
    }

    public ImageNode(byte[] imageBytes, int layerIndex)
    {
        super(2);
        this.imageBytes = imageBytes;
        this.layerIndex = layerIndex;
    }

    @Override
    public void applyTransform(Transformer transformer)
    {
    }

    private byte[] imageBytes;
    private int layerIndex;
}
