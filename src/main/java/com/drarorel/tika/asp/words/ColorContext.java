package com.drarorel.tika.asp.words;

interface ColorContext {
}
