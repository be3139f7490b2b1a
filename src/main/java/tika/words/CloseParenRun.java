/*
 * A LetterNumbering preset built from NumberingStyles.LETTER, the ')' character and 4.
 */
package tika.words;

final class CloseParenRun extends LetterNumbering {
	CloseParenRun() {
		super(NumberingStyles.LETTER, ')', 4);
	}
}
