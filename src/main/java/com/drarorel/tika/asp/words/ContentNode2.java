package com.drarorel.tika.asp.words;

abstract class ContentNode2 {
}
