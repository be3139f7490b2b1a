/*
 * Abstract task that runs and reports whether it can follow another task.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractTask {
    abstract void run() throws Exception;

    abstract boolean canFollow(AbstractTask t) throws Exception;
}
