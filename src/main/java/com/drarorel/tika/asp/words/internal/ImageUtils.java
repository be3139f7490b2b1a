package com.drarorel.tika.asp.words.internal;

public final class ImageUtils
{
    private ImageUtils()
    {
    }
}
