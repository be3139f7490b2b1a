/*
 * Sends shapes 13–20 except 15 to output 0 and 21–28 except 23 to output 1.
 */
package tika.words;

import tika.words.internal.IntList2;

final class WordRules extends RuleBase {
    WordRules() {
        this.startRules[0] = new IntList2(new int[]{13, 14, 16, 17, 18, 19, 20});
        this.startRules[1] = new IntList2(new int[]{21, 22, 24, 25, 26, 27, 28});
    }
}
