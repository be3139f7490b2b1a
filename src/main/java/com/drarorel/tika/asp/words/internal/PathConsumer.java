/*
 * Callback that receives one Path per accept call.
 */
package com.drarorel.tika.asp.words.internal;

public interface PathConsumer
{
    void accept(Path paths);
}
