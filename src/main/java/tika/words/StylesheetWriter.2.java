/*
 * Writes the stylesheet destination for a document. Each style is skipped if it fails validation,
 * is a list style, or has identifier 12. Otherwise it gets its own group: the type keyword with
 * its identifier, then metadata keywords only where the value differs from the default. Next come
 * its type-specific formatting and finally its name, which closes the group. The context field is
 * set at the start of writeStylesheet and the private helpers read it, so they only work during
 * that call.
 */
package tika.words;

import tika.words.internal.StringUtil;

/// Handles stylesheet generation for RTF output.
/// Writes the {@code \stylesheet} group containing the document styles
/// with their formatting properties and metadata.
final class StylesheetWriter {
    private RtfContext2 context;

    final void writeStylesheet(RtfContext2 context) throws Exception {
        this.context = context;

        this.context.getWriter().writeNewLine();
        this.context.getWriter().startDestination("\\stylesheet");

        StyleCollection styles = context.getDocument().getStyles();
        for (int index = 0; index < styles.getCount(); index++) {
            Style style = styles.get(index);
            // Styles that fail validation are passed over and never written, with the document's
            // warning callback passed to the check.
            if (!FieldTextHelper.validateStyle(style, context.getDocument().getWarningCallback(), 12))
                continue;

            // List styles and the style with identifier 12 are not written.
            if (style.getType() == StyleType.LIST || style.getIstd() == 12)
                continue;

            this.context.getWriter().writeNewLine();
            this.context.getWriter().startGroup();
            // For example a paragraph style with identifier 3 opens with \s3. A table style opens
            // with \*\ts3 followed by \tsrowd.
            this.context.getWriter().writeKeywordValue(styleTypeToken(style.getType()), style.getIstd());
            if (style.getType() == StyleType.TABLE)
                this.context.getWriter().writeKeyword("\\tsrowd");

            if (style.getType() == StyleType.CHARACTER)
                this.context.getWriter().writeKeyword("\\additive");

            // Based-on is left out when it is 12287 or when it points at style 12, which is itself
            // never written.
            if (style.getBasedOnIstd() != 12287 && style.getBasedOnIstd() != 12)
                this.context.getWriter().writeKeywordValue("\\sbasedon", style.getBasedOnIstd());

            // A next style is written only for paragraph and table styles.
            if ((style.getType() == StyleType.PARAGRAPH || style.getType() == StyleType.TABLE) && style.getNextIstd() != 12287)
                this.context.getWriter().writeKeywordValue("\\snext", style.getNextIstd());

            if (style.isAutoUpdate())
                this.context.getWriter().writeKeyword("\\sautoupd");

            if (style.getHidden())
                this.context.getWriter().writeKeyword("\\shidden");

            if (style.getLinkedIstd() != 12287)
                this.context.getWriter().writeKeywordValue("\\slink", style.getLinkedIstd());

            if (style.isLocked())
                this.context.getWriter().writeKeyword("\\slocked");

            if (style.isPersonal())
                this.context.getWriter().writeKeyword("\\spersonal");

            if (style.isCompose())
                this.context.getWriter().writeKeyword("\\scompose");

            if (style.isReply())
                this.context.getWriter().writeKeyword("\\sreply");

            // Zero is treated as no rsid.
            if (style.getRsid() != 0)
                this.context.getWriter().writeKeywordValue("\\styrsid", style.getRsid());

            if (style.isSemiHidden())
                this.context.getWriter().writeKeyword("\\ssemihidden");

            if (style.isQuickStyle())
                this.context.getWriter().writeKeyword("\\sqformat");

            // 99 is the priority StyleEventHandler.beginStyle gives every new style when reading,
            // so only a changed priority is written.
            if (style.getPriority() != 99)
                this.context.getWriter().writeKeywordValue("\\spriority", style.getPriority());

            if (style.isUnhideWhenUsed())
                this.context.getWriter().writeKeyword("\\sunhideused");

            // List styles were skipped above, so they never reach the throwing default branch.
            switch (style.getType()) {
                case StyleType.PARAGRAPH: {
                    writeParagraphStyle(style);
                    break;
                }
                case StyleType.CHARACTER: {
                    writeCharacterStyle(style);
                    break;
                }
                case StyleType.TABLE: {
                    writeTableStyle(style);
                    break;
                }
                default: {
                    throw new IllegalStateException("Unexpected style type.");
                }
            }

            // Must come after the formatting: it writes the name and then closes the group opened
            // above.
            writeStyleBody(style);
        }

        this.context.getWriter().endDestination();
        this.context.getWriter().writeNewLine();
    }

    private void writeStyleBody(Style style) throws Exception {
        // The name is written first. Then comes a comma and the display name, if any, matching the
        // comma-separated name and aliases that the reader splits apart.
        context.getWriter().writeText(RtfCodeLookup.getRtfStyleName(style.getStyleIdentifier(), style.getName()));

        String displayName;
        if (StringUtil.isNotNullOrEmpty(displayName = style.getStyles().getDisplayName(style, false))) {
            context.getWriter().writeText(",");

            context.getWriter().writeText(displayName);
        }
        context.getWriter().endEntry();
        context.getWriter().endGroup();
    }

    private void writeCharacterStyle(Style style) throws Exception {
        context.getRunWriter().writeRunProperties(style.getEffectiveRunProperties(0), false);
    }

    private void writeParagraphStyle(Style style) throws Exception {
        // Paragraph properties are taken at level 3. Run properties are taken at level 1 in
        // stylesheet mode and at level 0 otherwise.
        context.getParaWriter().writeParaProperties(style.getEffectiveParaProperties(3), false, false);
        boolean isStylesheet = context.isStylesheetMode();
        context.getRunWriter().writeRunProperties(style.getEffectiveRunProperties(isStylesheet ? 1 : 0), false);
    }

    private void writeTableStyle(Style style) throws Exception {
        // Writes the flattened copy from StyleResolver2, so the default borders and table
        // properties are included along with inherited values.
        Style resolvedStyle = StyleResolver2.copyStyle(style);
        context.getParaWriter().writeParaProperties(resolvedStyle.getParaProperties(), false, false);
        context.getRunWriter().writeRunProperties(resolvedStyle.getRunProperties(), false);

        TableStyle resolvedTableStyle = (TableStyle) resolvedStyle;
        context.getCellFormatWriter().writeCellFormat(resolvedTableStyle.getShading(), true);
        context.getRowWriter().writeRowProperties(resolvedTableStyle.getBorders(), true);

        TableStyle tableStyle = (TableStyle) style;
        // Each conditional style closes the group open so far with the style's name. It then opens
        // a new group carrying the same identifier and \tsrowd, writes the attributes it defines,
        // and ends with its condition keyword. The last group is closed by the writeStyleBody call
        // after the switch. For example, two conditional styles give three groups, each ending
        // with the style's name.
        for (ConditionalStyle condStyle : tableStyle.getConditionalStyles().getDefinedStyles()) {
            writeStyleBody(style);
            context.getWriter().writeNewLine();
            context.getWriter().startGroup();
            context.getWriter().writeKeywordValue(styleTypeToken(style.getType()), style.getIstd());
            context.getWriter().writeKeyword("\\tsrowd");

            if (condStyle.hasParaAttrs())
                context.getParaWriter().writeParaProperties(condStyle.getParaAttrs(), false, false);

            if (condStyle.hasRunAttrs())
                context.getRunWriter().writeRunProperties(condStyle.getRunAttrs(), false);

            if (condStyle.hasShadingAttrs())
                context.getRowWriter().writeRowProperties(condStyle.getShadingAttrs(), true);

            if (condStyle.hasCellAttrs())
                context.getRowWriter().writeRowProperties(condStyle.getCellAttrs(), true);

            if (condStyle.hasBorderAttrs())
                context.getCellFormatWriter().writeCellFormat(condStyle.getBorderAttrs(), true);

            context.getWriter().writeKeyword(CellKeywordTables.tableStyleCondName(condStyle.getTypeIndex()));
        }
    }

    /**
     * Paragraph styles get a plain keyword. Character and table keywords carry the \*
     * ignorable-destination marker. Any other type throws.
     */
    private static String styleTypeToken(int type) {
        switch (type) {
            case StyleType.PARAGRAPH:
                return "\\s";
            case StyleType.CHARACTER:
                return "\\*\\cs";
            case StyleType.TABLE:
                return "\\*\\ts";
            default:
                throw new IllegalStateException("Unexpected style type.");
        }
    }
}
