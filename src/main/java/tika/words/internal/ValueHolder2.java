package tika.words.internal;

/**
 * Held value travels as a HeldValue, not as a plain Object.
 */
interface ValueHolder2 {
    // Set the held value
    void setHeld(HeldValue value);

    // Get the held value
    HeldValue getHeld();
}
