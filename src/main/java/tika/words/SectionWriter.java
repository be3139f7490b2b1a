/*
 * Writes section boundaries during the two export passes. In text mode visitSectionStart records
 * the section style. In drawing mode it opens text:section, or writes a soft page break inside a
 * shape, and closeSection closes it. Both methods act only when the document has more than one
 * section or column balancing is off, so a single balanced section gets no wrapper.
 */
package tika.words;

final class SectionWriter
{
	private ExportContext context;
	private StyleTracker styleWriter;

	SectionWriter(ExportContext context)
	{
		this.context = context;
		this.styleWriter = new StyleTracker(this.context);
	}

	final int visitSectionStart(Section section)
	{
		Document document = this.context.getDocument();
		// Set before the checks, so it is updated even when nothing is written.
		this.context.setCurrentSection(section);

		if (document.getSections().getCount() > 1 || 
				document.getThemeHolder().compatibility.getNoColumnBalance())
		{
			if (this.context.isTextMode())
			{
				this.styleWriter.writeSectionStyle(section);
			}

			if (this.context.isDrawingMode())
			{
				XmlWriter2 writer = this.context.getXmlWriter();

				// Inside a shape, a soft page break is written instead of a section. closeSection
				// skips the end tag there, which keeps the tags balanced.
				if (this.context.isInShape())
				{
					writer.writeEmptyElement("text:soft-page-break");
				}
				else
				{
					writer.startElement("text:section");
					// The same section name is written as both the style name and the section
					// name.
					writer.writeAttribute("text:style-name", this.styleWriter.sectionName());
					writer.writeAttribute("text:name", this.styleWriter.sectionName());

					// Only under protection mode 2 is text:protected written: "false" for unlocked
					// sections and "true" otherwise.
					if (document.getThemeHolder().protection.getProtectionMode() == 2)
					{
						writer.writeAttribute("text:protected", section.getSectionProps().isUnlocked() ? "false" : "true");
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Closes text:section only in drawing mode, outside shapes, with more than one section or column balance off.
	 */
	final int closeSection()
	{
		Document document = this.context.getDocument();
		if (this.context.isDrawingMode() && (document.getSections().getCount() > 1 ||
				document.getThemeHolder().compatibility.getNoColumnBalance()) && !this.context.isInShape())
		{
			this.context.getXmlWriter().endElementNamed("text:section");
		}

		return 0;
	}
}
