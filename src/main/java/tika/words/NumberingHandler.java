package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.CharEscaperUtils;
import tika.words.internal.TextEncoding;

final class NumberingHandler {
	private DocumentBase document;
	private ListDefinition defaultList;
	private List currentList;
	private boolean restart;

	NumberingHandler(DocumentBase document) {
		this.document = document;
	}

	final void apply(ParagraphProperties2 props, boolean inline) {
		Object listInfo = props.get(1642);
		if (listInfo != null) {
			int listIndex = ((Integer)(listInfo)).intValue();
			if (listIndex != 12) {
				BookmarkFieldHelper field =(BookmarkFieldHelper) props.get(1641);
				if (field != null) {
					applyListProperties(field, props, listIndex);
				}
			} else {
				Style style;
				if (!inline && props.has(1000)
						&& !props.has(1160)) {
					style = document.getStyles().findStyle((Integer) props.get(1000), false);
					if (style != null && style.getParagraphProps().getSpacingLeading() != 0) {
						props.setSpacingLeading(style.getParagraphProps().getSpacingLeading());
					}
				}

				props.put(1120, Integer.valueOf(0));
				props.put(1110, Integer.valueOf(12));
			}
		} else {
			restart = true;
		}
	}

	private void ensureDefaultList() {
		if (defaultList != null) return;
		ListDefinition newListDef = new ListDefinition(document, document.getLists().nextAbstractId(), 0, 0);
		document.getLists().add(newListDef);
		ListLevel firstLevel = newListDef.getLevels().get(0);
		firstLevel.setNumberStyle(23);
		firstLevel.setNumberFormat("*");
		firstLevel.setStartAt(0);
		defaultList = newListDef;
	}

	private boolean needsNewList(BookmarkFieldHelper field, int listType) {
		boolean createNew;
		if (!restart && currentList != null) {
			if (currentList.getDefinition().getLevelCount() != levelType(listType)) {
				createNew = true;
			} else if (levelType(listType) != 0) {
				createNew = false;
			} else {
				int levelNum = levelIndex(listType);
				int numStyleId = listType == 11 ? 23 : (field.header.type & 255);

				ListLevel level;
				if (listType == 11) {
					level = currentList.getOverrides().getOverride(0).getListLevel();
				} else {
					level = currentList.getListLevels().get(levelNum);
				}
				if (level.getNumberStyle() == numStyleId 
						&& MessageFormatter.isEqual(level.getNumberFormat(), buildNumberFormat(field, listType))) {
					createNew = field.flag;
				} else {
					createNew = true;
				}
			}
		} else {
			createNew = true;
		}
		return createNew;
	}

	private void applyListProperties(BookmarkFieldHelper field, ParagraphProperties2 props, int listType) {
		List targetList = currentList;
		if (needsNewList(field, listType)) {
			restart = false;
			if (listType == 11) {
				ensureDefaultList();
				targetList = new List(defaultList, document.getLists().nextListId());
				document.getLists().register(targetList);
				ListLevelFormat format = new ListLevelFormat(document, 0);
				targetList.getOverrides().add(format);
				format.inherited = true;
			} else {
				boolean isBullet = listType < 10;
				targetList = document.getLists().getListForType(isBullet ? 1 : 0);				
			}
			currentList = targetList;
		}
		configureLevel(props, field, listType);
		props.setListId(targetList.getListId());
		props.setListLevel(levelIndex(listType));
	}

	private void configureLevel(ParagraphProperties2 props, BookmarkFieldHelper field, int listType) {
		ListTemplateBuilder header = field.header;
		int levelNum = levelIndex(listType);

		ListLevel targetLevel;

		if (listType == 11) {
			targetLevel = currentList.getOverrides().getOverride(0).getListLevel();
		} else {
			targetLevel = currentList.getListLevels().get(levelNum);
		}

		targetLevel.setNumberStyle(listType == 11 ? 23 : (header.type & 255));
		String fontName = document.getFontInfos().getName(header.startAt);

		targetLevel.getRunProps().put(230, FontReference.ofName(fontName));
		targetLevel.getRunProps().put(240, FontReference.ofName(fontName));

		if (!header.hasTemplateCode || levelNum <= 0) {
			targetLevel.setNumberFormat(buildNumberFormat(field, listType));
		} else {
			ListLevel previousLevel = currentList.getDefinition().getLevels().get(levelNum - 1);
			if (StringUtil.isNullOrEmpty(previousLevel.getNumberFormat())) {
				previousLevel.setNumberFormat(MessageFormatter.format("{0}", (char)(levelNum - 1)));
				previousLevel.setStartAt(header.restartLevel);
			}
			targetLevel.setNumberFormat(MessageFormatter.format("{0}{1}", previousLevel.getNumberFormat(),
					buildNumberFormat(field, listType)));
		}

		targetLevel.setStartAt(header.restartLevel);
		targetLevel.setKeepTogether(true);
		targetLevel.setHangingIndent(header.indent);
		targetLevel.setLeftIndent(header.tabStop);

		if (listType == 11) {
			targetLevel.getParagraphProps().put(1160, props.getDirect(1160));
			props.remove(1160);
			props.remove(1170);
		} else {
			targetLevel.getParagraphProps().put(1160, Integer.valueOf(header.tabStop * (levelNum + 1)));
		}

		if (header.isLegal) {
			targetLevel.getParagraphProps().put(1170, Integer.valueOf(-header.tabStop));
		}
	}

	private static int levelIndex(int listType) {
		return listType == 11 || listType == 10 ? 0 : listType - 1;
	}

	private static String buildNumberFormat(BookmarkFieldHelper field, int listType) {
		ListTemplateBuilder header = field.header;
		if (listType == 11) {
			char marker = CharEscaperUtils.escape((char)(field.payload[0] & 255));
			String separator = (header.type & 255) == 255 ? "{0}" : "{0}\u0000";
			return MessageFormatter.format(separator, marker);
		}
		int marker = levelIndex(listType);
		String leadingText = TextEncoding.instance().decode(field.payload, 0, header.alignment & 255);
		String trailingText = TextEncoding.instance().decode(field.payload, header.alignment & 255, 
				header.followChar & 255);
		return MessageFormatter.format("{0}{1}{2}", leadingText, Character.valueOf((char)marker), trailingText);
	}

	private static int levelType(int listType) {
		return listType == 10 || listType == 11 ? 0 : 1;
	}
}
