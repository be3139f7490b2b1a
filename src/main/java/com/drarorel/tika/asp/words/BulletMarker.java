package com.drarorel.tika.asp.words;

/**
 * Separator token for the bullet character.
 */
final class BulletMarker extends com.drarorel.tika.asp.words.CharSeparatorToken
{
    BulletMarker()
    {
        // The base token matches this single character, U+2022.
        super('\u2022');
    }
}
