package com.drarorel.tika.asp.words;

class ChartNode extends MarginStyle
{
}
