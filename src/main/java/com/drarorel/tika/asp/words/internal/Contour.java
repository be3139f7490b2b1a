package com.drarorel.tika.asp.words.internal;

public class Contour {
}
