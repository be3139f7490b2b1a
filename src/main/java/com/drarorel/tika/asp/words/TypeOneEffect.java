/*
 * Effect node that carries no data beyond its type code 1.
 */
package com.drarorel.tika.asp.words;

final class TypeOneEffect
        extends EffectNode {

    @Override
    final int getType() {
        return 1;
    }
}
