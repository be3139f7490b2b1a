/*
 * Holds a style's list level position and name, plus per-level criteria, each a
 * CompositeListVisitor stored in an IdMap2 keyed by level number. The setters append rules or
 * filters to the visitor for a level, creating it on first use. matchesAll checks every stored
 * visitor against the matching ListLevelState. writeTo advances the state to this style's level,
 * applies each visitor, then calls the subclass's writeSpecific.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

abstract class ListLevelStyle
{
  private ListLevelPosition level;
  private String name;
  private IdMap2<CompositeListVisitor> entries;

  protected ListLevelStyle(ListLevelPosition level, String name)
  {
    this.level = level;
    this.name = name;
    entries = new IdMap2<CompositeListVisitor>();
  }

  abstract void writeSpecific(ListState state)
    throws Exception;

  abstract boolean hasContent();

  /**
   * Changes the given collection in place, dropping the four listed property ids and nothing else.
   */
  protected static void removeUnsupported(RunAttrCollection props)
  {
    props.remove(230);
    props.remove(235);
    props.remove(240);
    props.remove(270);
  }

  /**
   * With no stored entries, the loop never runs and the method returns true. Otherwise it stops at
   * the first level whose visitor rejects its state.
   */
  final boolean matchesAll(ListState state) {
    IdMap2.GlyphCursor it = entries.cursor();
    while (it.moveNext())
    {
      ListLevelState ls = state.getLevel(it.getKey());
      CompositeListVisitor criteria = (CompositeListVisitor)it.getValue();
      if (!criteria.accepts(ls)) {
        return false;
      }
    }
    return true;
  }

  final void writeTo(ListState state) throws Exception {
    // The state is advanced to this style's own level before any visitor is applied. writeSpecific
    // runs last, after every per-level rule has been applied.
    state.advanceTo(level.getListLevelNumber());
    IdMap2.GlyphCursor it = entries.cursor();
    while (it.moveNext()) {
      ListLevelState ls = state.getLevel(it.getKey());
      CompositeListVisitor criteria = (CompositeListVisitor)it.getValue();
      criteria.apply(ls);
    }
    writeSpecific(state);
  }

  final void setStart(int value) {
    entryAt(level.getListLevelNumber()).addChild(new ListIdFilter(value));
  }

  final void setNumberFormat(String value) {
    entryAt(level.getListLevelNumber()).addChild(new NumberFormatRule(value));
  }

  final void setNumberStyleAt(int levelNumber, int value) {
    entryAt(levelNumber).addChild(new NumberStyleRule(value));
  }

  final void setNumberStyle(int value) {
    setNumberStyleAt(level.getListLevelNumber(), value);
  }

  final void setIndentAt(int levelNumber, int value) {
    // At a level other than this style's own, the indent becomes a ValueMatchFilter. At its own
    // level it becomes a ListLevelRule.
    if (levelNumber != level.getListLevelNumber())
      entryAt(levelNumber).addChild(new ValueMatchFilter(value));
    else
      entryAt(levelNumber).addChild(new ListLevelRule(value));
  }

  final void setIndent(int value) {
    setIndentAt(level.getListLevelNumber(), value);
  }

  final void setSuffix(int value) {
    entryAt(level.getListLevelNumber()).addChild(new ListLevelMatcher(value));
  }

  final ListLevelPosition getLevel()
  {
    return level;
  }

  final String getName() {
    return name;
  }

  /**
   * Get-or-create: repeated setters for the same level append more children to one shared visitor
   * rather than replacing earlier ones.
   */
  private CompositeListVisitor entryAt(int levelNumber) {
    if (!entries.containsKey(levelNumber)) {
      CompositeListVisitor matchLevel = new CompositeListVisitor();
      entries.put(levelNumber, matchLevel);
      return matchLevel;
    }
    return entries.get(levelNumber);
  }
}
