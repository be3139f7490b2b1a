/*
 * Plain record for one navigation entry: level, label, source file and anchor id.
 */
package tika.words;

final class NavEntry {
	public int level;
	public String label;
	public String sourceFile;
	public String anchor;
}
