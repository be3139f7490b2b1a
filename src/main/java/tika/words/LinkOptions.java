/*
 * Holds four display strings with getters and setters and no logic.
 */
package tika.words;

final class LinkOptions {

    final String getTrueText() {
        return trueText;
    }

    final void setTrueText(String trueText) {
        this.trueText = trueText;
    }

    final String getFirstText() {
        return firstText;
    }

    final void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    final String getSecondText() {
        return secondText;
    }

    final void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    final String getFalseText() {
        return falseText;
    }

    final void setFalseText(String falseText) {
        this.falseText = falseText;
    }

    /**
     * trueText starts as "true" and falseText as "false". firstText and secondText stay null until
     * they are set.
     */
    private String trueText = "true", firstText, secondText,
    falseText = "false";
}
