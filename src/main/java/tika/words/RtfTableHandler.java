/*
 * Interprets RTF table-row keywords while reading and stores their values as attributes on a
 * RowProperties target. applyBorderValue looks each keyword up in KEYWORDS and passes it along a
 * chain: handleSecondaryKeyword and then handleStyleKeyword each take a further range of indices.
 * applyBorderStyle separately tries tab, position, frame, alignment and leader code tables. \trowd
 * and \tsrowd clear the per-row scratch fields. Several keywords come in pairs, where an amount is
 * remembered in a field and applied only when its unit keyword arrives. The RowProperties that
 * receives values depends on whether the reader is inside a list or table style and on the current
 * token depth, with a private scratch object as fallback.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * 管理处理 RTF 表格行的状态，包括单元格定义、边框、对齐方式、宽度和样式。
 *
 * 此处理程序拦截与表格行相关的关键字，并将其值应用于行属性。
 */
final class RtfTableHandler extends AbstractBorderHandler {
    /**
     * Padding amounts remembered from \trpaddl, \trpaddr, \trpaddt and \trpaddb, in that order,
     * and applied only when the matching unit keyword follows.
     */
    private int savedLeftSpacing;
    private int savedTopSpacing;
    private int savedRightSpacing;
    private int savedBottomSpacing;
    /**
     * Spacing amounts from \trspdl, \trspdr, \trspdt and \trspdb, read later by the matching
     * \trspdf unit keyword.
     */
    private int cellWidth1;
    private int cellWidth2;
    private int cellWidth3;
    private int cellWidth4;
    /**
     * The two halves of the preferred row width, from \trwWidth and \trftsWidth; either keyword
     * rebuilds the combined value.
     */
    private int cellWidthUnit;
    private int cellWidthType;

    /**
     * 初始化表格事件处理程序。
     * @param context 活动 RTF 读取器上下文。
     */
    RtfTableHandler(RtfReaderContext context) {
        super(context);
    }

    /**
     * 将解析的属性应用于单元格或行格式。
     */
    @Override
    protected final boolean applyBorderValue(RtfToken token) throws Exception {
        // With fallback disabled, no keyword is consumed and false is returned.
        if (isFallbackDisabled()) return false;

        // Indices follow the order of KEYWORDS, and any index not listed here falls through to the
        // secondary handler. Inserting a name into the table therefore shifts every later case.
        switch (KEYWORDS.indexOf(token.getName())) {
            case 0:
                // 初始化新定义的行。
                if (getTarget().getSectionState().getContainer().getNodeType() == 4) {
                    getTarget().getSectionState().closeContainer();
                }
                // The table is closed before the scratch state is reset, because resetRowState
                // overwrites the recorded row count that flushRowIfNeeded compares against.
                flushRowIfNeeded();
                resetRowState();
                break;
            case 1:
                getTarget().getStyleState().setLastRow(true);
                break;
            case 2:
                // \trleft is stored both as the style state's cell index and under attribute 5102.
                getTarget().getStyleState().setCellIndex(token.getIntValue());
                getProperties().setAttr(5102, token.getIntValue());
                break;
            case 3:
                getProperties().setAttr(4340, token.getIntValue());
                break;
            case 4:
                // \trautofit stores its toggle state as given, while \tabsnoovrlp further down
                // stores the inverse of its toggle.
                getProperties().setAttr(4240, token.isToggleOn());
                break;
            case 5:
                getProperties().setAttr(4040, Boolean.TRUE);
                break;
            case 6:
                getProperties().setAttr(4360, Boolean.FALSE);
                break;
            case 7:
                getTarget().fillBorder(getProperties(), 4060);
                break;
            case 8:
                getTarget().fillBorder(getProperties(), 4080);
                break;
            case 9:
                getTarget().fillBorder(getProperties(), 4050);
                break;
            case 10:
                getTarget().fillBorder(getProperties(), 4070);
                break;
            case 11:
                getTarget().fillBorder(getProperties(), 4090);
                break;
            case 12:
                getTarget().fillBorder(getProperties(), 4100);
                break;
            case 13:
                getProperties().setAttr(4210, token.getIntValue());
                break;
            case 14:
                getProperties().setAttr(4270, token.getIntValue());
                break;
            case 15:
                getProperties().setAttr(4220, token.getIntValue());
                break;
            case 16:
                getProperties().setAttr(4280, token.getIntValue());
                break;
            case 17:
                getProperties().setAttr(4350, !token.isToggleOn());
                break;
            case 18:
                getProperties().setAttr(4380, Boolean.FALSE);
                break;
            case 19:
                getProperties().setAttr(4380, Boolean.TRUE);
                break;
            case 20:
                // \trgaph sets left and right padding to the same value.
                getProperties().setLeftPadding(token.getIntValue());
                getProperties().setRightPadding(token.getIntValue());
                break;
            case 21:
                savedLeftSpacing = token.getIntValue();
                break;
            case 22:
                // Each unit keyword applies the amount saved by its paired keyword only when the
                // unit's value is 3; any other unit leaves padding untouched. The amount must
                // therefore come first. For example, \trpaddl108 then \trpaddfl3 sets left padding
                // to 108, while \trpaddfl3 right after \trowd applies the reset value 0.
                if (token.getIntValue() == 3) getProperties().setLeftPadding(savedLeftSpacing);
                break;
            case 23:
                savedTopSpacing = token.getIntValue();
                break;
            case 24:
                // \trpaddfr takes the amount saved by \trpaddr, which is held in savedTopSpacing.
                if (token.getIntValue() == 3) getProperties().setRightPadding(savedTopSpacing);
                break;
            case 25:
                savedRightSpacing = token.getIntValue();
                break;
            case 26:
                // \trpaddft takes the amount saved by \trpaddt, which is held in
                // savedRightSpacing.
                if (token.getIntValue() == 3) getProperties().setTopPadding(savedRightSpacing);
                break;
            case 27:
                savedBottomSpacing = token.getIntValue();
                break;
            case 28:
                if (token.getIntValue() == 3) getProperties().setBottomPadding(savedBottomSpacing);
                break;
            case 29:
                PreferredWidth width;
                // The unit value is passed first and the saved spacing amount second, and an
                // invalid combination is skipped. All four unit keywords write attribute 4290, so
                // the last valid one in a row is what remains.
                if ((width = PreferredWidth.create(token.getIntValue(), cellWidth1)).isValid()) {
                    getProperties().setAttr(4290, width);
                }
                break;
            case 30:
                if ((width = PreferredWidth.create(token.getIntValue(), cellWidth2)).isValid()) {
                    getProperties().setAttr(4290, width);
                }
                break;
            case 31:
                if ((width = PreferredWidth.create(token.getIntValue(), cellWidth3)).isValid()) {
                    getProperties().setAttr(4290, width);
                }
                break;
            case 32:
                if ((width = PreferredWidth.create(token.getIntValue(), cellWidth4)).isValid()) {
                    getProperties().setAttr(4290, width);
                }
                break;
            case 33:
                cellWidth1 = token.getIntValue();
                break;
            case 34:
                cellWidth2 = token.getIntValue();
                break;
            case 35:
                cellWidth3 = token.getIntValue();
                break;
            case 36:
                cellWidth4 = token.getIntValue();
                break;
            case 37:
                cellWidthUnit = token.getIntValue();
                // The combined value is rebuilt from both halves each time, so the result is the
                // same whichever of \trwWidth and \trftsWidth comes last. The first one seen is
                // combined with the other half's current value.
                getProperties().setAttr(4230, PreferredWidth.create(cellWidthType, cellWidthUnit));
                break;
            case 38:
                cellWidthType = token.getIntValue();
                getProperties().setAttr(4230, PreferredWidth.create(cellWidthType, cellWidthUnit));
                break;
            case 39:
                getProperties().setAttr(4260, token.getIntValue());
                break;
            case 40:
            // These keywords are recognised but ignored; returning true keeps them from reaching
            // the later handlers.
            case 42:
            case 50:
                break;
            case 41:
                int value = token.getIntValue();
                // \trwWidthB stores the same value under two attribute keys.
                getProperties().setAttr(4250, value);
                getProperties().setAttr(4251, value);
                break;
            case 43:
                getProperties().setAttr(4120, RtfValueConverter.toColorRef(token.getIntValue()));
                break;
            case 44:
            case 45:
                // The positive and negative forms of each position keyword share one attribute
                // key, as do \ts and \yts below.
                getProperties().setAttr(4170, token.getIntValue());
                break;
            case 46:
            case 47:
                getProperties().setAttr(4190, token.getIntValue());
                break;
            case 48:
            case 49:
                getProperties().setAttr(4005, token.getIntValue());
                break;
            case 51:
                // Each table-look keyword changes one bit of the style options through
                // updateStyleOptions.
                updateStyleOptions(32);
                break;
            case 52:
                updateStyleOptions(64);
                break;
            case 53:
                updateStyleOptions(128);
                break;
            case 54:
                updateStyleOptions(256);
                break;
            case 55:
                updateStyleOptions(512);
                break;
            case 56:
                updateStyleOptions(1024);
                break;
            default:
                // Indices outside this range go on to the next group.
                return handleSecondaryKeyword(token);
        }
        return true;
    }

    private boolean handleSecondaryKeyword(RtfToken token) throws Exception {
        switch (KEYWORDS.indexOf(token.getName())) {
            case 57:
                // \tsrowd clears the per-row state like \trowd, but closes no container or table.
                resetRowState();
                break;
            case 58:
                getProperties().setAttr(4500, token.getIntValue());
                break;
            case 59:
                getProperties().setAttr(4510, token.getIntValue());
                break;
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
                // Known but unsupported keywords only raise a warning, and are still reported as
                // handled.
                getTarget().warnUnsupportedElement(token.getName());
                break;
            default:
                return handleStyleKeyword(token);
        }
        return true;
    }

    private boolean handleStyleKeyword(RtfToken token) throws Exception {
        // Names are parsed as style keywords only when the current handler carries a table style.
        if (getTableStyle() != null) {
            // styleIndex is overwritten even when parsing yields 0. An unrecognised name therefore
            // also clears a previously parsed index, and the token is reported as unhandled.
            styleIndex = RtfValueConverter.parseNumberingStyle(token.getName());
            if (styleIndex != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 依次尝试各类关键字代码，并将识别出的值应用于行属性。
     */
    @Override
    protected final boolean applyBorderStyle(RtfToken token) throws Exception {
        int tabCode;
        // The lookups run in a fixed order, and the first one that does not return
        // Integer.MIN_VALUE wins. A name present in two tables is treated as the earlier kind.
        if ((tabCode = RtfTabCodes.tabCodeOf(token.getName())) != Integer.MIN_VALUE) {
            getProperties().setAttr(5101, tabCode);
            return true;
        } else if ((tabCode = RtfTabCodes.positionCodeOf(token.getName())) != Integer.MIN_VALUE) {
            getProperties().setAttr(4180, tabCode);
            return true;
        } else if ((tabCode = RtfTabCodes.frameCodeOf(token.getName())) != Integer.MIN_VALUE) {
            getProperties().setAttr(4200, tabCode);
            return true;
        } else if ((tabCode = RtfTabCodes.alignCodeOf(token.getName())) != Integer.MIN_VALUE) {
            getProperties().setAttr(4150, tabCode);
            return true;
        } else if ((tabCode = RtfTabCodes.leaderCodeOf(token.getName())) != Integer.MIN_VALUE) {
            getProperties().setAttr(4160, tabCode);
            return true;
        }
        return false;
    }

    /**
     * 在开始新行之前，如果行所在的级别超出当前层数，则关闭表格。
     */
    private void flushRowIfNeeded() throws Exception {
        // The style state's row count holds the token depth recorded at the last row reset. If
        // that row sat more than one level deeper than the current depth, the inner table is
        // closed. For example, a recorded 5 with a current depth of 3 gives 5 > 4 and the table
        // closes, while a recorded 4 does not.
        if (getTarget().getStyleState().getRowCount() > getTarget().getTokenState().getCount() + 1) {
            getTarget().getSectionState().closeTable();
        }
    }

    /**
     * 为下一行清除临时行字段。
     */
    private void resetRowState() {
        savedLeftSpacing = 0;
        savedTopSpacing = 0;
        savedRightSpacing = 0;
        savedBottomSpacing = 0;
        cellWidthUnit = 0;
        styleIndex = 0;
        // Recording the current token depth ties later keywords to this row, because getProperties
        // targets the style state's properties only while the depth matches.
        getTarget().getStyleState().setRowCount(getTarget().getTokenState().getCount());
    }

    /**
     * 根据当前标志更新表格样式布尔选项。
     */
    private void updateStyleOptions(int flag) {
        // Without an existing 4140 value, options start at 0x600, which has bits 512 and 1024 set.
        // Those two flags are cleared and every other flag is set. For example, \tbllkhdrrows on a
        // fresh row gives 0x620, and a following \tbllknorowband gives 0x420.
        int options = getProperties().hasAttr(4140) ? getProperties().getStyleOptions() : 0x600;
        if (flag == 1024 || flag == 512) {
            options &= ~flag;
        } else {
            options |= flag;
        }
        getProperties().setAttr(4140, options);
    }

    final int getStyleIndex() {
        // Returns the last style index parsed by handleStyleKeyword; it is zero after a row reset
        // or a failed parse.
        return styleIndex;
    }

    private TableStyle getTableStyle() {
        if (getTarget().isInListOrTable()) {
            // Inside a list or table, the current token handler is cast to StyleEventHandler
            // without a check.
            return ((StyleEventHandler) getTarget().getTokenState().getCurrent().getHandler()).getTableStyle();
        }
        return null;
    }

    private RowProperties getProperties() {
        if (getTarget().isInListOrTable()) {
            return ((StyleEventHandler) getTarget().getTokenState().getCurrent().getHandler()).getBorders();
        } else if (getTarget().getTokenState().getCount() == getTarget().getStyleState().getRowCount()) {
            return getTarget().getStyleState().getProperties();
        }
        return defaultProperties;
    }

    /**
     * Scratch target for keywords at a depth with no matching row; resetRowState does not clear
     * it, so values build up there.
     */
    private RowProperties defaultProperties = new RowProperties();
    private int styleIndex;

    private static final KeywordTable KEYWORDS = new KeywordTable(
            "\\trowd",           // 0 表格行默认值
            "\\lastrow",           // 1 最后一个表格行
            "\\trleft",            // 2 表格最左侧的位置
            "\\tblind",           // 3 表格左缩进
            "\\trautofit",        // 4 自动适合单元格内容
            "\\trhdr",            // 5 标题行
            "\\trkeep",           // 6 不允许跨页中断
            "\\trbrdrl",          // 7 表的左边界
            "\\trbrdrr",          // 8 右边界
            "\\trbrdrt",          // 9 表的上边界
            "\\trbrdrb",          // 10 表的下边界
            "\\trbrdrh",          // 11 表水平边界
            "\\trbrdrv",          // 12 表格垂直边框
            "\\tdfrmtxtLeft",     // 13
            "\\tdfrmtxtRight",    // 14
            "\\tdfrmtxtTop",      // 15
            "\\tdfrmtxtBottom",   // 16
            "\\tabsnoovrlp",      // 17 (0x11)
            "\\ltrrow",           // 18
            "\\rtlrow",           // 19
            "\\trgaph",           // 20
            "\\trpaddl",          // 21 左内边距
            "\\trpaddfl",         // 22 左内边距的单位
            "\\trpaddr",          // 23 右内边距
            "\\trpaddfr",         // 24 右内边距的单位
            "\\trpaddt",          // 25 顶部内边距
            "\\trpaddft",         // 26 顶部内边距的单位
            "\\trpaddb",          // 27 底部内边距
            "\\trpaddfb",         // 28 底部内边距的单位
            "\\trspdfl",          // 29 左侧单元格间距的单位
            "\\trspdfr",          // 30 右侧单元格间距的单位
            "\\trspdft",          // 31 顶部单元格间距的单位
            "\\trspdfb",          // 32 底部单元格间距的单位
            "\\trspdl",           // 33 左侧单元格间距
            "\\trspdr",           // 34 右侧单元格间距
            "\\trspdt",           // 35 顶部单元格间距
            "\\trspdb",           // 36 底部单元格间距
            "\\trwWidth",         // 37 首选行宽
            "\\trftsWidth",       // 38 首选宽度单位
            "\\trwWidthA",        // 39
            "\\trftsWidthA",      // 40
            "\\trwWidthB",        // 41
            "\\trftsWidthB",      // 42
            "\\trrh",             // 43 行高
            "\\tposx",            // 44 表格水平位置
            "\\tposnegx",         // 45
            "\\tposy",            // 46
            "\\tposnegy",         // 47
            "\\ts",               // 48 表格样式
            "\\yts",              // 49
            "\\tposyil",          // 50
            "\\tbllkhdrrows",     // 51 (0x33)
            "\\tbllklastrow",     // 52 (0x34)
            "\\tbllkhdrcols",     // 53 (0x35)
            "\\tbllklastcol",     // 54 (0x36)
            "\\tbllknorowband",   // 55 (0x37)
            "\\tbllknocolband",   // 56 (0x38)
            "\\tsrowd",           // 57
            "\\tscbandsh",        // 58
            "\\tscbandsv",        // 59
            "\\tbllkborder",      // 60
            "\\tbllkshading",     // 61
            "\\tbllkfont",        // 62
            "\\tbllkcolor",       // 63
            "\\tbllkbestfit",     // 64
            "\\taprtl",           // 65
            "\\trkeepfollow",     // 66
            "\\trpadob",          // 67
            "\\trpadol",          // 68
            "\\trpador",          // 69
            "\\trpadot",          // 70
            "\\trpadofb",         // 71
            "\\trpadofl",         // 72
            "\\trpadofr",         // 73
            "\\trpadoft",         // 74
            "\\trspob",           // 75
            "\\trspol",           // 76
            "\\trspor",           // 77
            "\\trspofb",          // 78
            "\\trspofl",          // 79
            "\\trspofr",          // 80
            "\\trspoft",          // 81
            "\\tblindtype",       // 82
            "\\trcbpat",          // 83
            "\\trcfpat",          // 84
            "\\trpat",            // 85
            "\\trshdng",          // 86
            "\\trbgbdiag",        // 87
            "\\trbgdcross",       // 88
            "\\trbgcross",        // 89
            "\\trbgdkbdiag",      // 90
            "\\trbgdkcross",      // 91
            "\\trbgdkdcross",     // 92
            "\\trbgdkhor",        // 93
            "\\trbgdkvert",       // 94
            "\\trbgfdiag",        // 95
            "\\trbghoriz",        // 96
            "\\trbgvert",         // 97
            "\\clshdngraw",       // 98
            "\\rawclbghoriz",     // 99
            "\\rawclbgvert",      // 100
            "\\rawclbgfdiag",     // 101
            "\\rawclbgbdiag",     // 102
            "\\rawclbgcross",     // 103
            "\\rawclbgdcross",    // 104
            "\\rawclbgdkhor",     // 105
            "\\rawclbgdkvert",    // 106
            "\\rawclbgdkfdiag",   // 107
            "\\rawclbgdkbdiag",   // 108
            "\\rawclbgdkcross",   // 109
            "\\rawclbgdkdcross",  // 110
            "\\clcfpatraw",       // 111
            "\\clcbpatraw"        // 112
    );
}
