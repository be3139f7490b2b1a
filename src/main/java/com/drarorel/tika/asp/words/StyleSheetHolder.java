package com.drarorel.tika.asp.words;

interface StyleSheetHolder {
	FillFormat getStyleSheet();
}
