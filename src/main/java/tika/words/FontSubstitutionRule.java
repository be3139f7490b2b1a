/*
 * Base for a substitution rule that can be switched off: substitute returns null while disabled
 * and otherwise delegates to substituteCore. The enabled flag is guarded by the lock object passed
 * in at construction.
 */
package tika.words;

/** 
 Base class for various font substitution rules
 
*/
public abstract class FontSubstitutionRule
{
	FontSubstitutionRule(Object syncRoot)
	{
		this.SyncRoot = syncRoot;
	}
	abstract tika.words.internal.ResolvedFont substituteCore(String familyName, int bold, FontInfo bestFont, tika.words.internal.FontSourcePool sourcePool);
	final tika.words.internal.ResolvedFont substitute(String familyName, int bold, FontInfo bestFont, tika.words.internal.FontSourcePool sourcePool)
	{
		if (!getEnabled())
		{
			return null;
		}
		else
		{
			return substituteCore(familyName, bold, bestFont, sourcePool);
		}
	}
	/** 
	 Rule "enabled" state
	 
	*/
	public boolean getEnabled()
	{
		synchronized (SyncRoot)
		{
			return enabled;
		}
	}
	
	public void setEnabled(boolean value)
	{
		synchronized (SyncRoot)
		{
			enabled = value;
		}
	}
	
	/**
	 * Rules start enabled.
	 */
	private boolean enabled = true;
	protected Object SyncRoot;
}
