/*
 * Holds a kind number and a level number set at construction, with five shared instances pairing
 * kind 18 with levels 4 to 7 and kind 17 with level 0.
 */
package tika.words;

final class IntPair {
	public static IntPair KIND18_LEVEL4 = new IntPair(18, 4);
	public static IntPair KIND18_LEVEL6 = new IntPair(18, 6);
	public static IntPair KIND18_LEVEL7 = new IntPair(18, 7);
	public static IntPair KIND18_LEVEL5 = new IntPair(18, 5);
	public static IntPair KIND17_LEVEL0 = new IntPair(17, 0);

	public IntPair(int kind, int level) {
		this.kind = kind;
		this.level = level;
	}

	public final int getKind() {
		return kind;
	}

	public final int getLevel() {
		return level;
	}

	private int kind;

	private int level;
}
