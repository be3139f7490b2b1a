/*
 * Reads the numbering part of a word-processing package into the document's list collection.
 * readNumbering walks the top-level children and dispatches each one to a handler for picture
 * bullets, abstract definitions or numbering instances. Each abstractNum becomes a ListDefinition
 * stored in the reader's id map under its abstractNumId. Each num becomes a List that resolves its
 * definition through that map, so abstract definitions must be read before the instances that
 * reference them. Level content goes through readLevelDefaults and readLevelProperties, which
 * recurse into AlternateContent branches and leave the startSeen flag that readNumInstance
 * consults when applying start overrides.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

final class NumberingReader
{
	//#region 构造函数

	NumberingReader(ParagraphPropertiesChangeReader paragraphAttrsChangeReader,
		RunPropertiesReader runAttrsReader, ShapeProvider pictureBulletDiscoverer)
	{
		this.levelStyleReader = paragraphAttrsChangeReader;
		this.levelRunReader = runAttrsReader;
		this.pictureBulletResolver = pictureBulletDiscoverer;
	}

	//#endregion

	final void readNumbering(AbstractDocumentReader reader) throws Exception
	{
		// In document mode numbering is not read at all, and no numbering reader is opened.
		if (reader.getLoadOptions().hasDocumentMode())
			return;

		XmlReader numRdr;
		// A null reader means there is no numbering part to read; returning here also skips
		// popReader, which is only balanced against a successful openReader.
		if ((numRdr = reader.openReader(reader.getResourceCache().getNumberingRelType())) == null)
			return;

		while (numRdr.moveToNextChild("numbering"))
		{
			// Case numbers are indexes into tagNames, so they must match its order.
			switch (tagNames.indexOf(numRdr.getLocalName()))
			{
				case 0: //numPicBullet
					this.readPictureBullets(reader);
					break;

				case 1: //abstractNum
					this.readAbstractNum(reader);
					break;

				case 2: //num
					this.readNumInstance(reader);
					break;

				case 3: //numIdMacAtCleanup
					// numIdMacAtCleanup is stored as the list collection's tag, defaulting to 0
					// when val is absent.
					reader.getDocument().getLists().setTag(numRdr.getIntAttribute("val", 0));
					break;

				default:
					numRdr.skipElement();
					break;
			}
		}

		reader.popReader();
	}

	//#region Picture bullets

	private void readPictureBullets(AbstractDocumentReader reader) throws Exception
	{
		XmlReader rdr = reader.getNodeBuilder();

		//Remember the picture bullet id; lvlPicBulletId is later mapped to its position in this list.
		int numPicBulletId = rdr.getIntAttribute("numPicBulletId", 0);
		// lvlPicBulletId is later translated into this id's position in the pending ids list, so
		// bullets must be read before the levels that use them.
		NodeUtils.addOrGet(reader.getPendingIds(), numPicBulletId);

		// Each collected shape is cast to Shape when added, so a non-Shape result would throw
		// ClassCastException.
		for (ShapeBase shape : this.readBulletShapes(reader))
			reader.getDocument().getLists().addPictureBullet((Shape)shape);
	}

	private ArrayList<ShapeBase> readBulletShapes(AbstractDocumentReader reader) throws Exception
	{
		XmlReader rdr = reader.getNodeBuilder();
		// The current element's name bounds the child loop, so this works for whatever element the
		// reader is positioned on.
		String pbRootTag = rdr.getLocalName();

		ArrayList<ShapeBase> textBoxes = new ArrayList<>();

		while (rdr.moveToNextChild(pbRootTag))
		{
			switch (tagNames.indexOf(rdr.getLocalName()))
			{
				case 4: //pict
					// Without a shape provider, pict content is skipped rather than read.
					if (this.pictureBulletResolver == null)
					{
						rdr.skipElement();
						break;
					}

					NodeUtils.addOrGet(textBoxes, pictureBulletResolver.collectShapes(reader));
					break;

				case 5: //AlternateContent
				{
					// AlternateContent reading needs a paragraph on the node stack to hold the
					// shapes it creates, so a throwaway paragraph is pushed and popped around it.
					Paragraph dummyPara = new Paragraph(reader.getDocument());

					reader.pushCompositeNode(dummyPara);
					RunAttrCollection attrs = new RunAttrCollection();

					DocumentReaderFactory.getPartReader().readAlternateContent(reader, attrs);
					reader.popNodeOfType(NodeType.PARAGRAPH);

					//Move the shapes out of the dummy paragraph before it is removed.
					for (Node node : (Iterable<Node>) dummyPara.getChildNodes())
					{
						Shape shape;
						if ((shape = NodeUtils.castTo(node, Shape.class)) != null)
						{
							// Detaching each shape before collecting it keeps it from being
							// removed along with the dummy paragraph.
							node.remove();
							NodeUtils.addOrGet(textBoxes, shape);
						}
					}

					dummyPara.remove();
				}
				break;

				case 6: //drawing
				{
					new RunAttrCollection();
					ShapeBase shape = reader.createShape();
					// The created shape is detached from the document so it lives only in the
					// collected bullet list.
					reader.getDocument().removeChild(shape);
					NodeUtils.addOrGet(textBoxes, shape);
				}
				break;

				default:
					rdr.skipElement();
					break;
			}
		}

		return textBoxes;
	}

	//#endregion

	private void readAbstractNum(AbstractDocumentReader reader) throws Exception
	{
		XmlReader rdr = reader.getNodeBuilder();
		DocumentBase document = reader.getDocument();

		// Type 2 is hybridMultilevel, and a styleLinkId of 0 means no nsid has been seen yet.
		int numId = 0;
		int styleLinkId = 0;
		boolean isHybrid = false;
		int nsid = 0;
		int type = 2; //hybridMultilevel
		int tmpl = 0;
		String name = null;
		String styleLinkName = null;
		ListDefinition def = null;

		//Peek ahead for abstractNumId (numId)
		while (rdr.moveToNextAttribute())
		{
			switch (tagNames.indexOf(rdr.getLocalName()))
			{
				case 7: //abstractNumId
					numId = rdr.getIntValue();
					// When isDuplicateNumId reports a duplicate, the whole abstractNum is
					// abandoned before its children are read.
					if (isDuplicateNumId(reader, numId))
						return; //Skip the subtree if already defined

					break;

				case 8: //restartNumberingAfterBreak
					// The presence of the attribute alone switches on the extension in the import
					// settings, whatever its value.
					reader.getImportSettings().enableExtension(true);
					isHybrid = rdr.getValueAsBoolean();
					break;

				default:
					break;
			}
		}

		int levelIndex = 0;
		while (rdr.moveToNextChild("abstractNum"))
		{
			switch (tagNames.indexOf(rdr.getLocalName()))
			{
				case 9: //nsid
					// Marks that an nsid was present; further down, only definitions without one
					// take a new id from nextDefinitionId.
					styleLinkId = 1;
					nsid = SdtLockMode.parseHexLast8(rdr.getAttribute("val", null));
					break;

				case 10: //multiLevelType
					type = NumberingValues.parseLevelType(rdr.getAttribute("val", null));
					break;

				case 11: //tmpl
					tmpl = SdtLockMode.parseHexLast8(rdr.getAttribute("val", null));
					break;

				case 12: //name
					name = rdr.getAttribute("val", null);
					break;

				case 13: //styleLink
					styleLinkName = rdr.getAttribute("val", null);
					break;

				case 14: //numStyleLink
					// styleLink and numStyleLink share one variable, so whichever comes last wins.
					styleLinkName = rdr.getAttribute("val", null);
					break;

				case 15: //lvl
					// The definition is created lazily on the first lvl, using the nsid, type,
					// tmpl and name read before it; values that appear after the first lvl do not
					// reach the constructor.
					if (def == null)
					{
						def = new ListDefinition(document, nsid, type, tmpl);
						def.setName(name);
					}

					int level = rdr.getIntAttribute("ilvl", 0);

					//A single level list should not have more than one lvl property.
					if (type == 0 && level > 0)
						break;

					//An ilvl of -1 after the first level clears the numbering and
					//paragraph attributes of the first level.
					if (level == -1 && levelIndex > 0)
					{
						// Number style 255, an empty format and cleared paragraph attributes leave
						// level 0 without a number; for example, lvl ilvl=0 followed by lvl
						// ilvl=-1 ends in this state.
						def.getLevelCollection().get(0).setNumberStyle(255);
						def.getLevelCollection().get(0).setNumberFormat("");

						def.getLevelCollection().get(0).getParagraphAttrs().clear();
						reader.getNodeBuilder().skipElement();
					}
					else
					{
						// A leading ilvl of -1 is treated as level 0.
						if (level == -1)
							level = 0;

						this.readLevelDefaults(def.getLevelCollection().get(level), reader);
					}

					levelIndex++;
					break;

				default:
					rdr.skipElement();
					break;
			}
		}

		ListDefinition existing;
		// The nsid check runs after the children are read, so a freshly parsed definition is
		// discarded in favour of an existing one with the same nsid, and the new abstractNumId
		// then maps to that existing definition.
		if ((existing = document.getLists().findDefinitionById(nsid)) != null)
		{
			//A list with the same nsid already exists, map id to it.
			reader.getIdToDataMap().put(numId, existing);
			return;
		}

		// An abstractNum with no lvl children still yields a definition.
		if (def == null)
		{
			def = new ListDefinition(document, nsid, type, tmpl);
			def.setName(name);
		}

		if (styleLinkId == 0)
			def.setListId(document.getLists().nextDefinitionId());

		//Resolve link to style
		if (styleLinkName != null)
		{
			int styleId = reader.lookupId(styleLinkName, 12);
			def.setStyleId(styleId);
		}

		def.isRestartAtEachSection(isHybrid);

		//Register the list definition.
		document.getLists().registerDefinition(def);

		// This map entry is what readNumInstance follows from a num's abstractNumId.
		reader.getIdToDataMap().put(numId, def);
	}

	private void readLevelDefaults(ListLevel level, AbstractDocumentReader reader) throws Exception
	{
		XmlReader rdr = reader.getNodeBuilder();
		boolean isLegacy = false;

		//#region Get important properties first

		while (rdr.moveToNextAttribute())
		{
			switch (tagNames.indexOf(rdr.getLocalName()))
			{
				case 16: //tplc
					SdtLockMode.parseHexLast8(rdr.getValue());
					break;

				case 17: //tentative
					isLegacy = rdr.getValueAsBoolean();
					break;

				default:
					break;
			}
		}

		//#endregion

		rdr.moveToElement();

		//Apply on the current list level.
		level.unusedFlag = isLegacy;

		//Default to 0
		level.setStartAt(0);

		// Properties are read after startAt has been reset to 0, so a start child overrides that
		// default and a level without one starts at 0.
		this.readLevelProperties(level, reader);
	}

	private void readLevelProperties(ListLevel level, AbstractDocumentReader reader) throws Exception
	{
		XmlReader rdr = reader.getNodeBuilder();
		DocumentCompliance compliance = reader.getImportSettings();
		String lvlRootTag = rdr.getLocalName();

		// The flag is reset on every call, including nested calls for AlternateContent branches,
		// so afterwards it only tells whether the most recently read block held a start element.
		this.startSeen = false;

		while (rdr.moveToNextChild(lvlRootTag))
		{
			switch (tagNames.indexOf(rdr.getLocalName()))
			{
				case 5: //AlternateContent
					this.readAlternateContent(level, reader);
					break;

				case 18: //start
					level.applyStartAt(rdr.readIntValue());
					this.startSeen = true;
					break;

				case 19: //numFmt
					level.setNumberStyle(SdtEnumParser.parseNumberStyle(rdr.getAttribute("val", null)));
					// The format attribute is read only for style 65280, defaulting to an empty
					// string.
					if (level.getNumberStyle() == 65280)
						//Read the custom format string.
						level.setNumberText(rdr.getAttribute("format", ""));

					break;

				case 20: //lvlRestart
					// The value is decremented before storing; an lvlRestart of 2 is stored as 1.
					level.applyRestartAfterLevel(rdr.readIntValue() - 1);
					break;

				case 21: //pStyle
					level.setLinkedStyleId(reader.lookupId(rdr.getAttribute("val", null), 12287));
					break;

				case 22: //isLgl
					level.isLegal(rdr.readOnOffValue());
					break;

				case 23: //suff
					level.setTrailingCharacter(NumberingValues.parseTrailingChar(rdr.getAttribute("val", null)));
					break;

				case 24: //lvlText
					while (rdr.moveToNextAttribute())
					{
						switch (tagNames.indexOf(rdr.getLocalName()))
						{
							case 30: //val
								// Placeholders %1 to %10 become the characters with codes 0 to 9;
								// see replaceLevelPlaceholders.
								level.applyNumberFormat(replaceLevelPlaceholders(rdr.getValue()));
								break;

							case 31: //null
								// A true null attribute gives the level an empty number format.
								if (rdr.getValueAsBoolean())
									level.applyNumberFormat("");

								break;

							default:
								break;
						}
					}

					break;

				case 25: //lvlPicBulletId
					level.setListIndex(rdr.readIntValue());

					//Check if the picture bullet id is among the known picture bullet ids
					int index;

					// If ids 5 and 9 were recorded in that order, lvlPicBulletId 9 becomes index
					// 1; an id not in the list keeps its raw value.
					if ((index = reader.getPendingIds().indexOf(level.getListIndex())) >= 0)
						level.setListIndex(index); //Point it to the picture bullet shape

					break;

				case 26: //legacy
					while (rdr.moveToNextAttribute())
					{
						switch (tagNames.indexOf(rdr.getLocalName()))
						{
							// legacy is both the element name and one of its attribute names,
							// hence index 26 in both switches.
							case 26: //legacy
								level.setFlagW(rdr.getValueAsBoolean());
								break;

							case 32: //legacySpace
								level.setIndentA(rdr.readWidthTwips(compliance));
								break;

							case 33: //legacyIndent
								level.setIndentB(rdr.readWidthTwips(compliance));
								break;

							default:
								rdr.getLocalName();
								break;
						}
					}

					break;

				case 27: //lvlJc
					level.setAlignment(NumberingValues.parseAlignment(rdr.getAttribute("val", null), compliance));
					break;

				case 28: //pPr
					// readChange receives both the paragraph and the run attribute sets of the
					// level.
					levelStyleReader.readChange(reader, level.getParagraphAttrs(), level.getRunAttrs());
					break;

				case 29: //rPr
					levelRunReader.readRunProperties(reader, level.getRunAttrs());
					break;

				default:
					rdr.skipElement();
					break;
			}
		}
	}

	//#region Read alternate content

	private void readAlternateContent(ListLevel level, AbstractDocumentReader reader) throws Exception
	{
		XmlReader rdr = reader.getNodeBuilder();
		boolean choiceUsed = false;

		while (rdr.moveToNextChild("AlternateContent"))
		{
			switch (tagNames.indexOf(rdr.getLocalName()))
			{
				case 34: //Choice
					// The Choice result decides whether a later Fallback is read or finished
					// unread.
					choiceUsed = this.readChoiceBranch(level, reader);
					break;

				case 35: //Fallback
					if (!choiceUsed)
						this.readLevelProperties(level, reader);
					else
						rdr.finishElement();

					break;

				default:
					rdr.finishWithWarning(16777216, 9, rdr.getLocalName());
					break;
			}
		}
	}

	private boolean readChoiceBranch(ListLevel level, AbstractDocumentReader reader) throws Exception
	{
		boolean shouldRead = false;

		XmlReader rdr = reader.getNodeBuilder();

		while (rdr.moveToNextAttribute())
		{
			switch (tagNames.indexOf(rdr.getLocalName()))
			{
				case 36: //Requires
				{
					String content = rdr.getValue();
					// The Requires value is resolved as a namespace prefix; the branch is read
					// only when the value is non-blank and isIgnorableNamespace accepts the
					// resolved namespace.
					shouldRead = StringUtil2.isNotBlank(content) && DocxContentReader.isIgnorableNamespace(rdr.lookupNamespace(content));
					break;
				}

				default:
					rdr.emitWarning(16777216, 9, rdr.getLocalName());
					break;
			}
		}

		// This returns the reader to the Choice element, so readLevelProperties or skipElement act
		// on Choice itself and not on its last attribute.
		rdr.moveToElement();

		if (shouldRead)
			this.readLevelProperties(level, reader);
		else
			rdr.skipElement();

		return shouldRead;
	}

	//#endregion

	private void readNumInstance(AbstractDocumentReader reader) throws Exception
	{
		XmlReader rdr = reader.getNodeBuilder();
		DocumentBase document = reader.getDocument();

		int listId = rdr.getIntAttribute("numId", 0);

		List list = new List(document, listId);

		while (rdr.moveToNextChild("num"))
		{
			switch (tagNames.indexOf(rdr.getLocalName()))
			{
				case 7: //abstractNumId
				{
					//Link the list to the list id of the referenced abstract definition.
					ListDefinition absList;
					// An abstractNumId not yet in the id map leaves the list without a definition
					// id, which is why abstractNum elements have to precede the num elements that
					// use them.
					if ((absList = NodeUtils.getValue(reader.getIdToDataMap(), rdr.readIntValue())) != null)
						list.setListDefinitionId(absList.getListId());

					break;
				}

				case 37: //lvlOverride
				{
					int level = rdr.getIntAttribute("ilvl", 0);

					ListLevelOverride lvl = new ListLevelOverride(document, level);
					// Both flags start false and are set only by the matching children.
					lvl.hasStartOverride = false;
					lvl.linkedToList = false;

					while (rdr.moveToNextChild("lvlOverride"))
					{
						switch (tagNames.indexOf(rdr.getLocalName()))
						{
							case 15: //lvl
								lvl.linkedToList = true;
								// A full lvl inside the override is read into the override's own
								// level, which also updates startSeen.
								this.readLevelDefaults(lvl.getListLevel(), reader);
								break;

							case 38: //startOverride
								lvl.hasStartOverride = true;
								lvl.startOverride = rdr.readIntValue();
								break;

							default:
								rdr.skipElement();
								break;
						}
					}

					// A startOverride sets the level's start only when startSeen, left by the most
					// recent level read, is false.
					if (!this.startSeen && lvl.hasStartOverride)
						lvl.getListLevel().setStartAt(lvl.startOverride);

					list.getLevelOverrides().addLevel(lvl);
					break;
				}

				default:
					rdr.skipElement();
					break;
			}
		}

		// This runs after all overrides are collected, so a single startOverride can give the
		// others a value.
		fillMissingOverrides(list);
		document.getLists().registerList(list);
	}

	private static String replaceLevelPlaceholders(String numberText)
	{
		// For numberText "%1.%2." the loop yields (char)0, '.', (char)1, '.'.
		for (int i = 0; i < 10; i++)
			//replace字符串中的子字符串
			numberText = numberText.replace("%" + (i + 1), Character.toString((char)i));

		return numberText;
	}

	private static boolean isDuplicateNumId(AbstractDocumentReader reader, int abstractId)
	{
		//An abstractNumId of 0 that is already mapped counts as a duplicate.
		if (abstractId == 0 && reader.getIdToDataMap().containsKey(abstractId))
			return true;

		return false;
	}

	private static void fillMissingOverrides(List list)
	{
		// Nothing changes unless at least one override already has a start override.
		if (!NumberingReader.hasStartOverride(list))
			return;

		for (ListLevelOverride current : list.getLevelOverrides())
		{
			if (!current.hasStartOverride)
			{
				// Example: with overrides for levels 0 and 1 where only level 1 has startOverride
				// 3, level 0 ends with startOverride 0.
				current.startOverride = 0;
				current.hasStartOverride = true;
			}
		}
	}

	private static boolean hasStartOverride(List node)
	{
		for (ListLevelOverride current : node.getLevelOverrides())
			if (current.hasStartOverride)
				return true;

		return false;
	}

	//#region 字段

	private ParagraphPropertiesChangeReader levelStyleReader;
	/**
	 * Reads a level's rPr into its run attributes.
	 */
	private RunPropertiesReader levelRunReader;
	/**
	 * Collects shapes from pict elements; when null, pict bullets are skipped.
	 */
	private ShapeProvider pictureBulletResolver;

	/**
	 * Each name's position is the case label used in the switches, so inserting or reordering
	 * names changes which branch runs.
	 */
	private static final KeywordTable tagNames = new KeywordTable("numPicBullet",//0
		"abstractNum", //1
		"num", //2
		"numIdMacAtCleanup", //3
		"pict", //4
		"AlternateContent", //5
		"drawing", //6
		"abstractNumId", //7
		"restartNumberingAfterBreak", //8
		"nsid", //9
		"multiLevelType", //10
		"tmpl", //11
		"name", //12
		"styleLink", //13
		"numStyleLink", //14
		"lvl", //15
		"tplc", //16
		"tentative", //17
		"start", //18
		"numFmt", //19
		"lvlRestart", //20
		"pStyle", //21
		"isLgl", //22
		"suff", //23
		"lvlText", //24
		"lvlPicBulletId", //25
		"legacy", //26
		"lvlJc", //27
		"pPr", //28
		"rPr", //29
		"val", //30
		"null", //31
		"legacySpace", //32
		"legacyIndent", //33
		"Choice", //34
		"Fallback", //35
		"Requires", //36
		"lvlOverride", //37
		"startOverride"); //38

	/**
	 * Set by readLevelProperties when a start element is read and consulted by readNumInstance; it
	 * is instance state carried from one level read to the next.
	 */
	private boolean startSeen;

	//#endregion
}
