package com.drarorel.tika.asp.words;

class SectionProperties {
}
