/*
 * Creates and holds the five substitution rules, giving each the same lock object, so their
 * enabled flags are guarded by the monitor the owner passes in. Every rule starts enabled except
 * the font-config rule, which is switched off here.
 */
package tika.words;

/** 
 Class responsible for font substitution.
 
*/
public class FontSubstitutionSettings
{
	FontSubstitutionSettings(Object syncRoot)
	{
		tableSubstitution = new TableSubstitutionRule(syncRoot);
		fontInfoSubstitution = new FontInfoSubstitutionRule(syncRoot);
		defaultFontSubstitution = new DefaultFontSubstitutionRule(syncRoot);
		fontConfigSubstitution = new FontConfigSubstitutionRule(syncRoot);
		// While disabled, its substitute returns null until setEnabled(true) is called.
		fontConfigSubstitution.setEnabled(false);

		fontNameSubstitution = new FontNameSubstitutionRule(syncRoot);
	}
	
	public TableSubstitutionRule getTableSubstitution()
	{
		return tableSubstitution;
	}
	private TableSubstitutionRule tableSubstitution;

	public FontInfoSubstitutionRule getFontInfoSubstitution()
	{
		return fontInfoSubstitution;
	}
	private FontInfoSubstitutionRule fontInfoSubstitution;

	public DefaultFontSubstitutionRule getDefaultFontSubstitution()
	{
		return defaultFontSubstitution;
	}
	private DefaultFontSubstitutionRule defaultFontSubstitution;

	public FontConfigSubstitutionRule getFontConfigSubstitution()
	{
		return fontConfigSubstitution;
	}
	private FontConfigSubstitutionRule fontConfigSubstitution;

	public FontNameSubstitutionRule getFontNameSubstitution()
	{
		return fontNameSubstitution;
	}
	private FontNameSubstitutionRule fontNameSubstitution;
}
