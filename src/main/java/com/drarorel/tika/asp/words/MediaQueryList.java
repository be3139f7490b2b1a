package com.drarorel.tika.asp.words;

/**
 * <p>The media query list.</p>
 * */
final class MediaQueryList extends TokenList {
}
