/*
 * Reads settings.xml from the ODT package into the document's compatibility and view options.
 * Nested readers walk down from document-settings to settings and then config-item-set, which may
 * nest. From there they reach either config-item directly or, through a config-item-map-indexed
 * named Views and its config-item-map-entry, a config-item. Unknown elements are skipped. The
 * UseFormerTextWrapping item sets a flag that every level passes along in a RefBoolean. The flag
 * starts true, and if it is still true at the end, the document is marked as compatibility mode
 * 15.
 */
package tika.words;

/**
 * Helper class for handling import of common documents settings and view settings.
 */
final class SettingsReader
{
	/**
	 * Imports document settings.
	 */
	static void readSettings(OdtReader odtReader) throws Exception
	{
		PackagePart packagePart;
		// Preinitialize with no HTML paragraph auto spacing
		odtReader.getDocument().getThemeHolder().compatibility.setDoNotUseHTMLParagraphAutoSpacing(true);

		// Without settings.xml only the preset above applies and nothing is marked as mode 15.
		if ((packagePart = odtReader.getArchive().getEntry("/settings.xml")) == null)
		{
			return;
		}

		boolean isCompat15 = true;

		ElementReader reader = new ElementReader(packagePart.getStream());
		// Stored on odtReader because every helper fetches the reader through getXmlReader().
		odtReader.setXmlReader(reader);
		OdtReader.warnVersionElements(odtReader, "document-settings");

		while (reader.isInElement("document-settings"))
		{
			if (("settings").equals(reader.getLocalName()))
			{
				// The RefBoolean lets nested readers update the flag. It is read back after each
				// settings block, so the last UseFormerTextWrapping value seen wins.
				gti.cn.tika.words.ref.RefBoolean refU = new gti.cn.tika.words.ref.RefBoolean(isCompat15);
				SettingsReader.readSettingsBlock(odtReader, refU);
				isCompat15 = refU.get();
			}
			else
			{
				reader.skip();
			}
		}

		if (isCompat15)
		{
			Document document = odtReader.getDocument();
			CompatibilityOptions options = odtReader.getDocument().getThemeHolder().compatibility;

			// A compliance policy is created if absent, so the extension can be marked.
			if (document.getCompliancePolicy() == null)
			{
				document.setCompliancePolicy(new CompatibilitySettings());
			}

			document.getCompliancePolicy().markExtension(true);
			document.getCompliancePolicy().ensureAtLeastOne();

			// SettingsWriter reads this compatibilityMode property back when deciding whether to
			// write UseFormerTextWrapping.
			options.getProperties().add(new Attribute("compatibilityMode", 
					"http://schemas.microsoft.com/office/word", "15"));
		}
	}

	private static void readSettingsBlock(OdtReader odtReader, gti.cn.tika.words.ref.RefBoolean isCompat15)
	{
		ElementReader reader = odtReader.getXmlReader();

		while (reader.isInElement("settings"))
		{
			if (("config-item-set").equals(reader.getLocalName()))
			{
				SettingsReader.readConfigItemSet(odtReader, isCompat15);
			}
			else
			{
				reader.skip();
			}
		}
	}

	private static void readConfigItemSet(OdtReader odtReader, gti.cn.tika.words.ref.RefBoolean isCompat15)
	{
		ElementReader reader = odtReader.getXmlReader();

		// A name attribute on the set is not imported and only produces a warning.
		while (reader.nextAttribute())
		{
			if (("name").equals(reader.getLocalName()))
			{
				odtReader.warnUnsupportedNode(65536, false, "config:config-item-set");
			}
		}
		
		// 属性读取完成后，解析下面的子元素
		while (reader.isInElement("config-item-set"))
		{
			// Indices 0 to 3 of configNames are element names. A nested config-item-set (index 3)
			// recurses, and anything else is skipped.
			switch (configNames.indexOf(reader.getLocalName()))
			{
			case 0:
				SettingsReader.readConfigItem(odtReader, isCompat15);
				break;
			case 1:
				SettingsReader.readConfigMapIndexed(odtReader, isCompat15);
				break;
			case 2:
				odtReader.warnUnsupportedNode(65536, true, "config:config-item-set");
				break;
			case 3:
				// 处理配置信息
				SettingsReader.readConfigItemSet(odtReader, isCompat15);
				break;
			default:
				odtReader.getXmlReader().skip();
				break;
			}
		}
	}

	private static void readConfigMapEntry(OdtReader odtReader, gti.cn.tika.words.ref.RefBoolean isCompat15)
	{
		ElementReader reader = odtReader.getXmlReader();

		while (reader.nextAttribute())
		{
			if (("name").equals(reader.getLocalName()))
			{
				odtReader.warnUnsupportedNode(65536, false, "config:config-item-map-entry");
			}
		}

		// Unlike config-item-set, a nested config-item-set here falls to the default case and is
		// skipped, while map elements only warn.
		while (reader.isInElement("config-item-map-entry"))
		{
			switch (configNames.indexOf(reader.getLocalName()))
			{
			case 0:
				SettingsReader.readConfigItem(odtReader, isCompat15);
				break;
			case 1:
			case 2:
				odtReader.warnUnsupportedNode(65536, true, "config:config-item-map-entry");
				break;
			default:
				odtReader.getXmlReader().skip();
				break;
			}
		}
	}

	private static void readConfigMapIndexed(OdtReader odtReader, gti.cn.tika.words.ref.RefBoolean isCompat15)
	{
		ElementReader reader = odtReader.getXmlReader();

		// Only the Views map is read; any other name produces a warning.
		if (("Views").equals(reader.getAttribute("name", "")))
		{
			SettingsReader.readViewMap(odtReader, isCompat15);
		}
		else
		{
			odtReader.emitWarning(65536, OdtReader.unsupportedMessage(tika.words.internal.MessageFormatter.format(
					"'config:config-item-map-indexed' element whose 'config:name' attribute is '{0}'", reader.getValue())) + ". " + "Import of 'config:config-item-map-indexed' elements is supported for elements whose 'config:name' attribute is 'Views' only");
		}
	}

	private static void readViewMap(OdtReader odtReader, gti.cn.tika.words.ref.RefBoolean isCompat15)
	{
		ElementReader reader = odtReader.getXmlReader();

		while (reader.isInElement("config-item-map-indexed"))
		{
			if (("config-item-map-entry").equals(reader.getLocalName()))
			{
				SettingsReader.readConfigMapEntry(odtReader, isCompat15);
			}
			else
			{
				reader.skip();
			}
		}
	}

	private static void readConfigItem(OdtReader odtReader, gti.cn.tika.words.ref.RefBoolean isCompat15)
	{
		ElementReader reader = odtReader.getXmlReader();
		CompatibilityOptions options = odtReader.getDocument().getThemeHolder().compatibility;
		String customValue = null;

		// A config-item without a name attribute is ignored.
		if ((customValue = reader.getAttribute("name", null)) == null)
		{
			return;
		}

		// Item names sit at indices 4 to 11 of configNames. For example, ShowRedlineChanges is
		// index 6 and sets redline display.
		switch (configNames.indexOf(customValue))
		{
		case 4:
			isCompat15.set(reader.getBoolValue());
			break;
		case 5:
			odtReader.setFirstItem(reader.getBoolValue());
			break;
		case 6:
			odtReader.getDocument().getThemeHolder().setShowRedlines(reader.getBoolValue());
			break;
		case 7:
			options.setDoNotUseHTMLParagraphAutoSpacing(reader.getBoolValue());
			break;
		case 8:
			// Inverted: AddExternalLeading true sets NoLeading false, matching the negation in
			// SettingsWriter.
			options.setNoLeading(!reader.getBoolValue());
			break;
		case 9:
			odtReader.getDocument().getViewOptions().setZoomType(reader.getTypedValue());
			break;
		case 10:
			odtReader.getDocument().getViewOptions().setZoomPercent(reader.getTypedValue());
			break;
		case 11:
			// UseFormerLineSpacing maps to ApplyBreakingRules, which SettingsWriter writes back
			// under the same name.
			options.setApplyBreakingRules(reader.getBoolValue());
			break;
		default:
			odtReader.emitWarning(65536, OdtReader.unsupportedMessage(
					tika.words.internal.MessageFormatter.format("'config:config-item' element whose 'config:name' attribute is '{0}'", customValue)) + ". " +
					"Import of 'config:config-item' elements is supported for elements whose 'config:name' attribute is one of following values only: " +
					"'AddParaSpacingToTableCells', 'ShowRedlineChanges', 'AddParaTableSpacing', " +
					"'AddExternalLeading', 'ZoomType', 'ZoomFactor', 'UseFormerLineSpacing'");
			break;
		}
	}

	/**
	 * Indices 0 to 3 are element local names used by the set and map-entry readers; indices 4 to
	 * 11 are the config-item names used by readConfigItem.
	 */
	private static final tika.words.internal.KeywordTable configNames = new tika.words.internal.KeywordTable("config-item", 
			"config-item-map-indexed", 
			"config-item-map-named", 
			"config-item-set", 
			"UseFormerTextWrapping", 
			"AddParaSpacingToTableCells", 
			"ShowRedlineChanges", 
			"AddParaTableSpacing", 
			"AddExternalLeading", 
			"ZoomType", 
			"ZoomFactor", 
			"UseFormerLineSpacing");
}
