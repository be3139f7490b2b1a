/*
 * Ties a story of a given type to the layout and, through processStory, fits the two side ranges
 * of a ChainNode: it snapshots their positions and sizes, resolves or builds each range,
 * deactivates stories that fail validation, narrows widths to the space left, and marks the node's
 * content for relayout if the snapshot changed.
 */
package tika.words;

final class StorySection extends StoryBlock
{
  StorySection(DocumentLayout layout, int storyType)
  {
    super(layout);
    this.storyType = storyType;
  }
  
  @Override
  final int getStoryType() {
    return storyType;
  }
  
  @Override
  final DocumentNode getFirstChild() {
    // Children come from the story's first and last blocks; attachNode and detachNode do nothing.
    return getFirstBlock().getFirstChild();
  }
  
  @Override
  final void attachNode(DocumentNode node) {}
  
  @Override
  final DocumentNode getLastChild() {
    return getLastBlock().getLastChild();
  }
  
  @Override
  final void detachNode(DocumentNode node) {}
  
  @Override
  final BlockPart createRange(DocumentNode root)
  {
    throw new IllegalStateException();
  }
  
  @Override
  final boolean isFixed() {
    return true;
  }
  
  final boolean isSpecialStory() {
    switch (storyType) {
    case 6: 
    case 7: 
    case 10: 
      return true;
    }
    return false;
  }
  
  final ChainRoot getStartRun() {
    if (storyStart == null) {
      return null;
    }
    return (ChainRoot)storyStart.getRoot();
  }
  
  final ChainNode getStoryStart() {
    return storyStart;
  }
  
  final void setStoryStart(ChainNode startNode) {
    storyStart = startNode;
  }
  
  static void processStory(ChainNode node) throws Exception {
    // The snapshot has to be taken before ranges are resolved or narrowed, since revertIfChanged
    // compares against it at the end.
    int[] markers = getStoryMarkers(node);
    
    TextRange2 firstRange = resolveStory(node, true);
    TextRange2 secondRange = resolveStory(node, false);
    
    releaseStory(firstRange);
    
    if (secondRange != null) {
      secondRange.validate();
    }
    adjustWidths(node);
    
    revertIfChanged(node, markers);
  }
  
  private static int[] getStoryMarkers(ChainNode node) throws Exception
  {
    // An absent range records Integer.MIN_VALUE, so a range appearing or vanishing changes the
    // snapshot just as a moved or resized one does.
    return new int[] { node.getFirstRange() == null ? Integer.MIN_VALUE : node
      .getFirstRange().getPosition(), 
      node.getFirstRange() == null ? Integer.MIN_VALUE : node
      .getFirstRange().getSize(), 
      node.getSecondRange() == null ? Integer.MIN_VALUE : node
      .getSecondRange().getPosition(), 
      node.getSecondRange() == null ? Integer.MIN_VALUE : node
      .getSecondRange().getSize() };
  }
  
  private static void revertIfChanged(ChainNode node, int[] expected) throws Exception {
    int[] actual = getStoryMarkers(node);
    
    // Stops at the first differing slot: it dirties each child, resets both side containers and
    // the body layout once, then returns.
    for (int i = 0; i < expected.length; i++) {
      if (expected[i] == actual[i]) continue;
      Object[] args = { node };
      
      for (DocumentNode item = (TableCell)node.getFirstChild(); item != null; item = item.getNextNode()) {
        item.markDirty(1);
      }
      node.getFirstContainer(true).reset();
      node.getSecondContainer(true).reset();
      node.getBodyContainer(true).resetLayout();
      
      return;
    }
  }
  
  private static TextRange2 resolveStory(ChainNode node, boolean isLeft) throws Exception {
    TextRange2 range = isLeft ? node.getFirstRange() : node.getSecondRange();
    
    // A range is built from StoryStyleCache only when the node has none, and the result is stored
    // on the node even when null.
    if (range == null) {
      StorySection section = StoryStyleCache.buildFor(node, isLeft);
      if (section != null) {
        range = (TextRange2)section.getFirstBlock().getFirstChild();
      }
      
      if (isLeft) {
        node.setFirstRange(range);
      } else
        node.setSecondRange(range);
      if (range != null) {
        Object[] params = {node, Integer.valueOf(range.getStory().getStoryType()), range };
      }
    }
    
    releaseStory(range);
    return range;
  }
  
  private static void releaseStory(TextRange2 range) throws Exception {
    // Nothing happens for a null range or one that validates; a failing range's story is
    // deactivated and loses its owner.
    if ((range == null) || (range.validate())) {
      return;
    }
    range.getStory().setActive(false);
    range.getStory().setOwner(null);
  }
  
  private static void adjustWidths(ChainNode node) throws Exception
  {
    int firstMargin = node.getFirstRange() == null ? 0 : node.getFirstRange().getSize();
    int secondMargin = node.getSecondRange() == null ? 0 : node.getSecondRange().getSize();
    
    // With no margin on either side there is nothing to narrow.
    if (firstMargin + secondMargin <= 0) {
      return;
    }
    int totalWidth = node.getSize();
    
    LayoutProcessor section = node.getOwner().getCurrentSection();
    
    if (node.getSettings().isEnabled()) {
      if (section.isLeftAligned()) {
        return;
      }
      
      // With width 1000, leftMax is 400; margins 500 and 400 leave 100, below the 200 floor, so
      // narrowing goes on, while 150 and 200 leave 650 and return early.
      int leftMax = (int)(totalWidth * 0.4);
      int avail = totalWidth - firstMargin - secondMargin;
      
      if (avail >= (int)(totalWidth * 0.2)) {
        return;
      }
      TextRange2 left = node.getFirstRange();
      TextRange2 right = node.getSecondRange();
      boolean swapped = false;
      
      // checkFlag(true) exchanges the two ranges; either flag marks the pair as swapped.
      if (section.checkFlag(true)) {
        left = node.getSecondRange();
        right = node.getFirstRange();
        swapped = true;
      }
      else if (section.checkFlag(false)) {
        left = node.getFirstRange();
        right = node.getSecondRange();
        swapped = true;
      }
      
      int limit = leftMax;
      int overflowLimit = (int)(totalWidth * 1.4);
      // Unswapped, both sides are cut at 400 of 1000; swapped, the left is cut only when the
      // margins exceed 1400 and the right gets 1400 minus the left's size.
      if ((!swapped) || (firstMargin + secondMargin > overflowLimit))
      {
        TextRange2.truncateAt(left, limit);
      }
      if (swapped) {
        limit = overflowLimit - (left == null ? 0 : left.getSize());
      }
      TextRange2.truncateAt(right, limit);
    } else {
      // Without the setting, each side is capped at half the width, 500 of 1000, or at the full
      // width when its own flag is set.
      int sideLimit = (int)(totalWidth * 0.5);
      TextRange2.truncateAt(node.getFirstRange(), 
        section.checkFlag(true) ? totalWidth : sideLimit);
      TextRange2.truncateAt(node.getSecondRange(), 
        section.checkFlag(false) ? totalWidth : sideLimit);
    }
  }
  
  private int storyType;
  private ChainNode storyStart;
}
