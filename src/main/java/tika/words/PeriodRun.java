/*
 * A LetterNumbering preset built from NumberingStyles.LETTER, the '.' character and 4.
 */
package tika.words;

final class PeriodRun extends LetterNumbering {
	PeriodRun() {
		super(NumberingStyles.LETTER, '.', 4);
	}
}
