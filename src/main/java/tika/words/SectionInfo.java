/*
 * A section-family style that carries optional SectionProperties and a no-column-balance flag,
 * which starts true and can only be cleared.
 */
package tika.words;

class SectionInfo extends FamilyStyle
{
	private SectionProperties sectionProps;

	final
	SectionProperties getSectionProps()
	{
		return this.sectionProps;
	}
	final
	void setSectionProps(SectionProperties value)
	{
		this.sectionProps = value;
	}

	final boolean isNoColumnBalance()
	{
		return this.noColumnBalance;
	}
	final void clearNoColumnBalance(boolean value)
	{
		this.noColumnBalance = false;
	}

	private boolean noColumnBalance = true;
}
