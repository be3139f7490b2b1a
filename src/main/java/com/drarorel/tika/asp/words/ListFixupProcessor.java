/*
 * Normalizes a document's list definitions and list references before export. Construction decides
 * once, from the list id map, whether ids need remapping. process then rewrites style list ids and
 * renumbers the lists, drops definitions with repeated ids, adjusts level number styles and
 * formats for the target save format, sorts definitions by id and resizes picture bullets.
 * processParagraph applies the same id remapping to each paragraph and its revision properties,
 * using the flag fixed at construction.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntMap;
import java.util.Collections;
import java.util.Iterator;

final class ListFixupProcessor {
    private DocumentShapeState exportContext;
    private IWarningCallback warningCallback;
    private ListCollection lists;
    private boolean needsListFixup;

    ListFixupProcessor(ListCollection lists, DocumentShapeState exportContext, IWarningCallback warningCallback) {
        this.lists=lists;
        // Runs before the other fields are set, which works because shouldFixLists reads only
        // lists, and lists must already be assigned.
        this.needsListFixup=this.shouldFixLists();
        this.exportContext=exportContext;
        this.warningCallback=warningCallback;
    }

    final void process() throws Exception {
        if(this.needsListFixup) {
            StyleCollection styles=this.lists.getDocument().getStyles();

            Iterator iterator=styles.iterator();
            while(iterator.hasNext()) {
                Style style=(Style)iterator.next();
                this.resolveListFormat(style.getParagraphProps());
            }

            // Called only after every style's list id has been remapped.
            this.lists.renumberLists();
        }

        // Keeps the first definition for each list id; later ones with the same id are removed
        // with a warning.
        IdMap2 seenIds=new IdMap2();

        for(int i=0;i<this.lists.getDefinitions().size();){
            ListDefinition definition=this.lists.getDefinitions().get(i);
            if(seenIds.get(definition.getListId())!=null) {
                this.warn(65536,"Non-unique list definition removed.");
                this.lists.getDefinitions().remove(i);
            } else {
                seenIds.put(definition.getListId(), definition);
                // The index advances only when nothing was removed, since removal shifts the next
                // definition into slot i; ids 4, 7, 4 leave 4, 7.
                ++i;
            }
        }

        this.fixListLevels();
        // Sorting is skipped when the ids are already strictly ascending.
        if(!this.isListIdsSorted()) {
            Collections.sort(this.lists.getDefinitions());
        }

        this.updateShapes();
    }

    final void processParagraph(Paragraph paragraph) {
        if(!paragraph.isPrepared()) {
            // Preparation happens before the paragraph properties are read or remapped.
            paragraph.prepare();
        }

        if(this.needsListFixup) {
            this.resolveListFormat(paragraph.getParagraphProperties());
            if(paragraph.getParagraphProperties().hasAttrCollection()) {
                this.resolveListFormat((ParagraphAttrCollection)paragraph.getParagraphProperties().getAttrCollection().getRevisionProps());
            }
        }
    }

    private void resolveListFormat(ParagraphAttrCollection prop) {
        // A list id of zero is left unchanged; any other id is replaced by its mapped value.
        if(prop.getListId()!= 0) {
            prop.setListId(this.lists.mapListId(prop.getListId()));
        }

    }

    private void fixListLevels() {
        Iterator iterator=this.lists.getDefinitions().iterator();

        while(iterator.hasNext()) {
            ListDefinition definition=(ListDefinition)iterator.next();

            for(ListLevel level : definition.getLevelCollection()) {
                // A format starting with a control character is dropped for number style 23.
                if(level.getNumberStyle() == 23 && isControlCharFormat(level.getNumberFormat())) {
                    level.setNumberFormat("");
                }

                // When the target format lacks support, style 65280 falls back to 0, with a
                // warning naming the style and the save format number.
                if(level.getNumberStyle() == 65280 && !this.supportsExtendedNumberStyles()) {
                    this.warn(65536, MessageFormatter.format("The number style {0} is not supported by the {1} file format.", Integer.valueOf(level.getNumberStyle()), Integer.valueOf(this.exportContext.saveOptions.getSaveFormat())));
                    level.setNumberStyle(0);
                }
            }

            Style listStyle;
            // Reassigns style id 12 when the definition's style refers to a list whose own
            // definition has no style.
            if((listStyle = definition.getStyle()) != null && listStyle.getList() != null && listStyle.getList().getListDefinition() != null && listStyle.getList().getListDefinition().getStyle() == null) {
                definition.setStyleId(12);
            }
        }
    }

    private void updateShapes() throws Exception {
        for(int i = 0; i < this.lists.getPictureBulletCount(); ++i) {
            Shape pictureBullet=this.lists.getPictureBullet(i);
            // Runs last, after level and definition changes; each picture bullet shape recomputes
            // its image size with false as the argument.
            pictureBullet.updateImageSize(false);
        }
    }

    private boolean supportsExtendedNumberStyles() {
        int saveType = this.exportContext.saveOptions.getSaveFormat();
        // False when the export is a compound format with zero compliance flags, or when the save
        // format is 10, 11, 30 or 31; true otherwise.
        return this.exportContext.isCompoundFormat() && getSaveOptionFlags() == 0 || saveType == 10 || saveType == 11 || saveType == 31 || saveType == 30 ?false:true;
    }

    private static boolean isControlCharFormat(String format) {
        // True only for a non-empty format whose first character's code is below 10; an empty
        // format gives false.
        return format.length() > 0 && format.charAt(0) < '\n';
    }

    private void warn(int source, String message) {
        // Without a callback, warnings are dropped; each warning reports minor formatting loss
        // from the validator.
        if(this.warningCallback != null) {
            this.warningCallback.warning(new WarningInfo(WarningType.MINOR_FORMATTING_LOSS,WarningSource.VALIDATOR, message));
        }

    }

    private boolean isListIdsSorted() {
        if(this.lists.getDefinitionCount() == 0) {
            return true;
        } else {
            // Requires strictly ascending ids: ids 3, 5, 5 fail at the third, because 5 is not
            // above 5. No definitions counts as sorted.
            int listId = Integer.MIN_VALUE;
            for(int i=0;i<this.lists.getDefinitions().size();++i){
                ListDefinition definition=this.lists.getDefinitions().get(i);
                if(definition.getListId() <= listId) {
                    return false;
                }

                listId=definition.getListId();
            }

            return true;
        }
    }

    private boolean shouldFixLists() {
        if(this.lists.getCount() == 0) {
            return false;
        } else {
            // Any list id mapped to a different one means the lists must be renumbered.
            IntMap.CollectionEnumerator it = this.lists.getListIdMap().getEnumerator();

            while(it.moveNext()) {
                if(it.getKey() != it.getValue()) {
                    return true;
                }
            }

            // Reached only when every id maps to itself, so the result depends on the entry for 1;
            // a missing entry throws IllegalStateException.
            int nextListId = this.lists.getListIdMap().get(1);
            if(IntMap.isMissing(nextListId)) {
                throw new IllegalStateException();
            } else {
                return nextListId != 1;
            }
        }
    }

    private int getSaveOptionFlags() {
        // Combines the document's compliance info with the save options viewed as OOXML options
        // into a flag value; zero enables the compound-format case in
        // supportsExtendedNumberStyles.
        return DocumentCompliance.resolveCompliance(this.exportContext.document.getComplianceInfo(), com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.exportContext.saveOptions, OoxmlSaveOptions.class));
    }
}
