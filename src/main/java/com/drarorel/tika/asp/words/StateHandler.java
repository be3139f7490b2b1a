/*
 * Three notifications with no arguments: start, exit and reset.
 */
package com.drarorel.tika.asp.words;

interface StateHandler
{
    void onStart();

    void onExit();

    void onReset();
}
