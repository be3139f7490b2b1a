/*
 * Records, for each section, which header/footer story types are anchored by its paragraphs, so
 * that hasStoryType can answer per section. The constructor starts at the main story's first
 * paragraph and follows getPrevious links. It resolves each paragraph's owning story to a section
 * through the break marker ending that story's last line, and caches that mapping in a local map.
 * It then sets the story-type flag for each first or second story the paragraph holds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.HashMap;

final class SectionHeaderFooterIndex {
   SectionHeaderFooterIndex(DocumentLayout document) {
      MainTextStory mainStory = document.getMainStory();

      HashMap lookup;
      Object o;
      lookup = new HashMap();
      for(ParagraphEntity startPara = (ParagraphEntity)mainStory.getFirstChild(); startPara != null; startPara = (ParagraphEntity)startPara.getPrevious()) {
         SectionStory paragraph = (SectionStory)startPara.getOwner();
         // The cache is keyed by owning story, so the break-marker lookup runs once per story
         // rather than once per paragraph.
         Section section = (Section)NodeUtils.lookup(lookup, paragraph);
         if (section == null) {
            // The section is taken from the last span of the story's last line, which must be a
            // BreakMarker whose paragraph supplies the parent section.
            LineNode row = NodeUtils.castTo(paragraph.getTail().getLastChild(), LineNode.class);
            BreakMarker boundary = NodeUtils.castTo((SpanEntity)row.getLastChild(), BreakMarker.class);
            Paragraph lastParagraph = boundary.getParagraph();
            if (lastParagraph != null) {
               lastParagraph.isEndOfSection();
            }

            section = lastParagraph.getParentSection();
            NodeUtils.store(lookup, paragraph, section);
         }

         StoryTypeFlags flags = null;
         flags = NodeUtils.lookup(this.flagsBySection, section);
         // Flags are created lazily, so only sections that own at least one visited paragraph get
         // an entry.
         if (flags == null) {
            flags = new StoryTypeFlags();
            NodeUtils.store(this.flagsBySection, section, flags);
         }

         if (startPara.getFirstStory() != null) {
            o = startPara.getFirstStory().getParentNode();
            flags.set(((HeaderFooterStory)o).getStoryType(), true);
         }

         if (startPara.getSecondStory() != null) {
            o = startPara.getSecondStory().getParentNode();
            flags.set(((HeaderFooterStory)o).getStoryType(), true);
         }
      }

   }

   final boolean hasStoryType(Section section, int storyType) {
      StoryTypeFlags flags;
      flags = NodeUtils.lookup(this.flagsBySection, section);
      if (flags == null) {
         return false;
      } else {
         // The type is first converted through StyleUtils.toStoryType. A section that was never
         // visited gives false.
         return flags.isSet(StyleUtils.toStoryType(storyType));
      }
   }

   private HashMap<Section, SectionHeaderFooterIndex.StoryTypeFlags> flagsBySection = new HashMap();

   static final class StoryTypeFlags {
      StoryTypeFlags() {
         // There are six slots, one for each story type from 6 to 11, indexed by type minus 6.
         // Type 8 uses slot 2, and any type outside 6 to 11 throws ArrayIndexOutOfBoundsException.
         this.flags = new boolean[11 - 6 + 1];
      }

      final boolean isSet(int storyType) {
         return this.flags[storyType - 6];
      }

      final void set(int storyType, boolean on) {
         this.flags[storyType - 6] = true;
      }

      private boolean[] flags;
   }
}
