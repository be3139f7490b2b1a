/*
 * Effect node that carries no data beyond its type code 2.
 */
package com.drarorel.tika.asp.words;

final class TypeTwoEffect
        extends EffectNode {

    @Override
    final int getType() {
        return 2;
    }
}
