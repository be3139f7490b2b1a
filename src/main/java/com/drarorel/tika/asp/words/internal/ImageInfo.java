package com.drarorel.tika.asp.words.internal;

public final class ImageInfo
{
    private ImageInfo()
    {
    }
}
