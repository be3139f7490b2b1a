/*
 * Writes settings.xml on export. First comes an ooo:view-settings set with ShowRedlineChanges and
 * one Views entry holding fixed visible-area values and the zoom. Then comes an
 * ooo:configuration-settings set of compatibility items. Several items mirror SettingsReader:
 * AddExternalLeading is the inverse of NoLeading, UseFormerLineSpacing follows ApplyBreakingRules,
 * and UseFormerTextWrapping is written as false only when the document is not marked as
 * compatibility mode 15. The constructor creates the /settings.xml writer, and writeSettings
 * produces the whole file and ends the document.
 */
package tika.words;

final class SettingsWriter
{
	private XmlWriter2 xmlWriter;
	private ExportContext context;

	SettingsWriter(ExportContext context) throws Exception
	{
		this.context = context;
		this.xmlWriter = context.createWriter("/settings.xml");
	}

	final void writeSettings()
	{
		this.xmlWriter.writeSettings(this.context);
		this.xmlWriter.startElement("office:settings");

		writeViewSettings();
		writeConfigSettings();

		this.xmlWriter.endElementNamed("office:settings");
		this.xmlWriter.endDocument();
	}

	private void writeViewSettings()
	{
		Document document = this.context.getDocument();

		this.xmlWriter.startElement("config:config-item-set");
		this.xmlWriter.writeAttribute("config:name", "ooo:view-settings");

		writeConfigItem("ShowRedlineChanges", "boolean", tika.words.internal.NumberParser.toBooleanString(
				document.getThemeHolder().getShowRedlines()));

		this.xmlWriter.startElement("config:config-item-map-indexed");
		this.xmlWriter.writeAttribute("config:name", "Views");

		this.xmlWriter.startElement("config:config-item-map-entry");

		writeConfigItem("VisibleLeft", "int", "0");
		writeConfigItem("VisibleRight", "int", "0");
		writeConfigItem("VisibleTop", "int", "0");
		writeConfigItem("VisibleBottom", "int", "0");
		// Zoom type and percent come from the document's view options; SettingsReader reads both
		// back from this Views entry.
		writeConfigItem("ZoomType", "short", tika.words.internal.NumberParser.formatZoomType(
				document.getViewOptions().getZoomType()));
		writeConfigItem("ZoomFactor", "short", Integer.toString(document.getViewOptions().getZoomPercent()));

		this.xmlWriter.endElementNamed("config:config-item-map-entry");

		this.xmlWriter.endElementNamed("config:config-item-map-indexed");
		this.xmlWriter.endElementNamed("config:config-item-set");
	}

	private void writeConfigSettings()
	{
		Document document = this.context.getDocument();
		CompatibilityOptions options = this.context.getDocument().getThemeHolder().compatibility;

		this.xmlWriter.startElement("config:config-item-set");
		this.xmlWriter.writeAttribute("config:name", "ooo:configuration-settings");

		writeConfigItem("UseFormerObjectPositioning", "boolean", "false");

		// Mode 15 needs a compliance policy with the extension marked and a compatibilityMode
		// property equal to "15", as set by SettingsReader.
		boolean isCompat15 = document.getCompliancePolicy() != null && document.getCompliancePolicy().hasExtension() && 
							 "15".equals(options.getProperties().getProperty("compatibilityMode").getValue());

		if (!isCompat15)
		{
			writeConfigItem("UseFormerTextWrapping", "boolean", "false");
		}

		writeConfigItem("PrinterIndependentLayout", "string", "high-resolution");
		writeConfigItem("DoNotJustifyLinesWithManualBreak", "boolean", "false");
		writeConfigItem("IgnoreTabsAndBlanksForLineCalculation", "boolean", "true");
		writeConfigItem("AddExternalLeading", "boolean", tika.words.internal.NumberParser.toBooleanString(!options.getNoLeading()));
		writeConfigItem("PrinterIndependentLayout", "string", "high-resolution");
		writeConfigItem("IgnoreFirstLineIndentInNumbering", "boolean", "false");

		// AddParaSpacingToTableCells is written only when math was written during export.
		if (this.context.isMathWritten())
		{
			writeConfigItem("AddParaSpacingToTableCells", "boolean", "true");
		}

		writeConfigItem("UseFormerLineSpacing", "boolean", options.getApplyBreakingRules() ? "true" : "false");

		// AddParaTableSpacing=false is written only when HTML paragraph auto spacing is not
		// disabled; SettingsReader presets that option to disabled.
		if (!options.getDoNotUseHTMLParagraphAutoSpacing())
		{
			writeConfigItem("AddParaTableSpacing", "boolean", "false");
		}

		this.xmlWriter.endElementNamed("config:config-item-set");
	}

	/**
	 * Each item becomes a config:config-item carrying config:name and config:type attributes, with
	 * the value as its text.
	 */
	private void writeConfigItem(String name, String type, String value)
	{
		this.xmlWriter.startElement("config:config-item");

		this.xmlWriter.writeAttribute("config:name", name);
		this.xmlWriter.writeAttribute("config:type", type);
		this.xmlWriter.writeText(value);

		this.xmlWriter.endElementNamed("config:config-item");
	}
}
