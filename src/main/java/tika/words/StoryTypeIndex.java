/*
 * Records, per section, which story types the body's chain nodes use on either side so
 * hasStoryFlag can answer per section; the constructor walks the body layout once and is the only
 * place flags are set.
 */
package tika.words;

import java.util.HashMap;

final class StoryTypeIndex
{
  StoryTypeIndex(DocumentLayout layout)
  {
    HashMap bodyFlows = new HashMap();
    
    LinkedStory story = layout.getBodyLayout();
    
    for (ChainNode node = (ChainNode)story.getFirstChild(); node != null; node = (ChainNode)node.getNextSibling()) {
      ChainRoot root = (ChainRoot)node.getRoot();
      // The section for a root is found once, from the paragraph of the last character in the
      // root's last block, and cached per root for the nodes that follow.
      Section section = (Section)tika.words.internal.CollectionUtil.get(bodyFlows, root);
      if (section == null)
      {
        BorderBox border = tika.words.internal.CollectionUtil.safeCast(root.getLastBlock().getLastChild(), BorderBox.class);
        
        CharNode pointer = tika.words.internal.CollectionUtil.safeCast((InlineNode)border.getLastChild(), CharNode.class);
        
        Paragraph para = pointer.getParagraph();
        if (para != null) {
          para.isEndOfSection();
        }
        section = para.getParentSection();
        
        tika.words.internal.CollectionUtil.put(bodyFlows, root, section);
      }
      
      StoryFlags storyFlags = tika.words.internal.CollectionUtil.get(sectionFlags, section);
      if (storyFlags == null) {
        storyFlags = new StoryFlags();
        tika.words.internal.CollectionUtil.put(sectionFlags, section, storyFlags);
      }
      
      // Each present side range sets the flag for its story's type; flags are never cleared.
      if (node.getFirstRange() != null) {
        storyFlags.setFlag(((StorySection)node.getFirstRange().getStory()).getStoryType(), true);
      }
      
      if (node.getSecondRange() != null) {
        storyFlags.setFlag(((StorySection)node.getSecondRange().getStory()).getStoryType(), true);
      }
    }
  }
  
  final boolean hasStoryFlag(Section section, int storyType) {
    StoryFlags flags = tika.words.internal.CollectionUtil.get(sectionFlags, section);
    if (flags == null) {
      return false;
    }
    // Sections the constructor never saw report false; the type is normalized before lookup.
    return flags.isFlagged(StyleUtils.normalizeStoryType(storyType));
  }
  
  private HashMap<Section, StoryFlags> sectionFlags = new HashMap();
  
  static final class StoryFlags {
    // One slot for each story type from 6 to 11.
    private boolean[] flags = new boolean[11 - 6 + 1];
    
    final boolean isFlagged(int storyIndex) {
      // A type outside 6 to 11 throws ArrayIndexOutOfBoundsException.
      return flags[(storyIndex - 6)];
    }
    
    final void setFlag(int storyIndex, boolean active)
    {
      flags[(storyIndex - 6)] = true;
    }
    
    StoryFlags() {}
  }
}
