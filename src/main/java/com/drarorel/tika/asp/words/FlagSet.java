/*
 * Carries five independent boolean flags with getters and setters. hasAnyFlag reports whether at
 * least one flag is set. copy returns a field-by-field clone that can be changed without touching
 * the original, since every field is a primitive.
 */
package com.drarorel.tika.asp.words;

final class FlagSet implements Cloneable {
    final FlagSet copy() {
        return (FlagSet) memberwiseClone();
    }

    final boolean isFirstFlag() {
        return this.firstFlag;
    }

    final void setFirstFlag(boolean firstFlag) {
        this.firstFlag = firstFlag;
    }

    final boolean isSecondFlag() {
        return this.secondFlag;
    }

    final void setSecondFlag(boolean secondFlag) {
        this.secondFlag = secondFlag;
    }

    final boolean isThirdFlag() {
        return this.thirdFlag;
    }

    final void setThirdFlag(boolean thirdFlag) {
        this.thirdFlag = thirdFlag;
    }

    final boolean isFourthFlag() {
        return this.fourthFlag;
    }

    final void setFourthFlag(boolean fourthFlag) {
        this.fourthFlag = fourthFlag;
    }

    final boolean isFifthFlag() {
        return this.fifthFlag;
    }

    final void setFifthFlag(boolean fifthFlag) {
        this.fifthFlag = fifthFlag;
    }

    final boolean hasAnyFlag() {
        return (this.firstFlag) || (this.secondFlag) || (this.thirdFlag) || (this.fourthFlag) || (this.fifthFlag);
    }

    /**
     * Object.clone cannot throw here because the class implements Cloneable, so the checked
     * exception is only rewrapped as IllegalStateException.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private boolean fourthFlag;
    private boolean fifthFlag;
}
