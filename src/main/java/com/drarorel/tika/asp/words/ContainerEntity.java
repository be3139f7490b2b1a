package com.drarorel.tika.asp.words;

abstract class ContainerEntity extends ContainerNode
{
	@Override
	final int getPartType() { return 2; }
}
