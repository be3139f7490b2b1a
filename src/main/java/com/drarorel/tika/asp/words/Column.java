package com.drarorel.tika.asp.words;

abstract class Column extends LinkedNodeList
{
	@Override
	final int getType() { return 4; }
}
