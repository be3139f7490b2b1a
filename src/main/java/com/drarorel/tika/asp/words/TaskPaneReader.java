package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.Relationship;

/// <summary>
/// Parsing the task plane information from taskpanes.xml.
/// </summary>
final class TaskPaneReader {
	private TaskPaneReader(MainDocumentParser context) {
		this.document = context.getDocument();
		this.context = context;
	}

	/**
	 * Reads taskpanes.xml into the document's web extension task panes. Does nothing when the part
	 * is absent.
	 */
	static void parseTaskPanes(MainDocumentParser parser) throws Exception {
		TaskPaneReader reader = new TaskPaneReader(parser);
		reader.readTaskPanes();
	}

	private Document document;
	private MainDocumentParser context;

	private void readTaskPanes() throws Exception {
		// Get the taskpanes.xml part.
		PartElement part = context.openReaderFor(null, context.getResourceCache().getTaskPanesRelType());
		// No reader was pushed when the part is missing, so returning before popReader keeps the
		// reader stack balanced.
		if (part == null)
			return;

		TaskPaneCollection taskPanes = document.getWebExtensionTaskPanes();
		// Iterate through the taskpanes nodes.
		while (part.moveToNextChild("taskpanes")) {
			switch (elementNames.indexOf(part.getLocalName())) {
			case 0:
				// Read single taskpane node.
				taskPanes.add(readTaskPane(part));
				break;
			default:
				// Unrecognized information.
				part.skipElement();
				break;
			}
		}

		// Pop the reader.
		context.popReader();
	}

	private TaskPane readTaskPane(PartElement part) throws Exception {
		// Create new taskpane and load it with info.
		TaskPane taskPane = new TaskPane();
		// This first loop reads the taskpane attributes. Attributes not in the table are ignored
		// without a warning.
		while (part.moveToNextAttribute()) {
			switch (elementNames.indexOf(part.getLocalName())) {
			case 5:
				// The dock state is lower-cased before parsing, so letter case in the source does
				// not affect the result.
				taskPane.setDockState(ValueConverter.parse(part.getValue().toLowerCase()));
				break;
			case 3:
				taskPane.isLocked(part.getValueAsBoolean());
				break;
			case 1:
				taskPane.setRow(part.getIntValue());
				break;
			case 2:
				taskPane.setWidth(part.getDoubleValue());
				break;
			case 4:
				taskPane.isVisible(part.getValueAsBoolean());
				break;
			}
		}

		// Grab the web extension information.
		while (part.moveToNextChild("taskpane")) {
			switch (elementNames.indexOf(part.getLocalName())) {
			case 6:
				resolveWebExtension(part.getAttribute("id", ""), part.getOwnerPart(), taskPane.getWebExtension());
				break;
			default:
				part.skipElement();
				break;
			}
		}
		return taskPane;
	}

	private void resolveWebExtension(String rId, PartHandle owner, WebExtension webExtension) throws Exception {

		// Get the target relationship which points to target part.
		Relationship r = owner.getRelationships().getById(rId);
		// An external reference is only reported, and the web extension stays as the task pane
		// created it.
		if (r.isExternal()) {
			// Let us give user a chance to deal with the unsupported
			// functionality
			context.emitUnsupportedWarning("Reference to web extension can not be external.");
			return;
		}

		// This reads individual web extension part
		ExtensionXmlReader.read(rId, context, webExtension);
	}

	/**
	 * Case numbers in both switches are positions in this table; for example, "dockstate" is 5.
	 */
	private static final KeywordTable elementNames = new KeywordTable("taskpane", "row", "width", "locked", "visibility",
			"dockstate", "webextensionref");
}
