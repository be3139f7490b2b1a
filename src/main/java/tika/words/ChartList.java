/*
 * Iterates the charts of the chart groups reached through a shape's group context, reading that
 * group list afresh on each call to getFirstChart or iterator. The iterator starts before the
 * first group, at index -1.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Enables chart iteration over the chart groups of a DocumentShape.
 */
/*package*/ final class ChartList implements Iterable<Chart>
{
 private DocumentShape container;

 /*package*/ ChartList(DocumentShape container)
 {
  this.container = container;
 }

 public final Chart getFirstChart(int extraOptions)
 {
  // Takes the chart of the group at index zero, so the group list must not be empty.
  return getContainers().get(0).getChart();
 }

 @Override
 public final Iterator<Chart> iterator()
 {
  return new ChartIterator(getContainers());
 }

 private ArrayList<ChartGroup> getContainers()
 {
  return container.getGroup().getContext().getChartGroups();
 }

 static final class ChartIterator implements Iterator
 {
  private ArrayList<ChartGroup> items;
  private int index = -1;
  private Chart current;

  ChartIterator(ArrayList<ChartGroup> items)
  {
   this.items = items;
   reset();
  }

  // advances to the next chart; next() returns the chart reached here
  @Override
  public final boolean hasNext()
  {
   // Every call advances, so calling hasNext twice in a row skips a chart.
   ++index;
   if (index >= items.size())
    return false;
   current = (items.get(index)).getChart();
   return true;
  }

  private void reset()
  {
   index = -1;
   current = null;
  }

  @Override
  public final void remove()
  {
   throw new UnsupportedOperationException();
  }

  @Override
  public final Object next()
  {
   return current;
  }
 }

}
