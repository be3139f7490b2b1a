package com.drarorel.tika.asp.words;

final class PropertyBag {
}
