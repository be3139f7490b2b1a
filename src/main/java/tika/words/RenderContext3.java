/*
 * Holds per-render state for a chart: the document, shape settings, a position packed from the
 * context revision, a stack of Canvas2 slots and lazily made point canvases. Callers push or add a
 * canvas to make it current and pop back to its parent, dropping an emptied child.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.ObjectStack;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;

import java.util.Iterator;

final class RenderContext3
{
	RenderContext3(DocumentShape chart, ShapeContext context)
	{
		this.chart = chart;
		this.cursor = new PartFactoryCache(this);

		ContextHolder holder = context.getShape();

		this.settings = holder;

		 long offset;
		 int v;

		// Each half of the revision is normalized separately, the low 32 bits as x and unpackY as
		// y, then repacked.
		this.position = PackedFloatPair.packFloats(
			CollectionUtil.normalize(Float.intBitsToFloat(v = (int)(((long)(offset = context.getRevision())))))

		, CollectionUtil.normalize(PackedFloatPair.unpackY(context.getRevision())));

		this.stack.push(new Canvas2());
		// DEFAULT_SIZE is 25, so pointAt accepts indices 0 to 24.
		this.points = new Canvas2[DEFAULT_SIZE];

		return;
	}

	final void insertAt(int index, Canvas2 slot)
	{
		// An index at or past the child count appends instead; with 3 children, index 5 adds a
		// fourth at the end.
		if (index >= this.current().getCount())
		{
			this.append(slot);
			return;
		}

		this.current().insert(index, slot);
		this.push(slot);

		return;
	}

	final void append(Canvas2 slot)
	{ this.current().add(slot); this.push(slot); }

	final void push(Canvas2 slot)
	{ this.stack.push(slot); }

	final Canvas2 pointAt(int i)
	{
		if (this.points[i] == null)
			this.points[i] = new Canvas2();

		return this.points[i];
	}

	// Leaves the current slot and drops it from its parent if it stayed empty.
	final void pop()
	{
		Canvas2 top = this.current();

		this.stack.pop();
		int index = this.current().indexOf(top);

		// An empty slot that is its parent's first child is kept.
		if (top.getCount() == 0 && index > 0)
			this.current().removeAt(index);

		return;
	}

	private void computeMaxIndex()
	{
		Iterator iterator = this.chart.getGroup().getContext().getChartGroups().iterator();

		ChartGroup2 group;
		while (iterator.hasNext())
		{
			// Types 7, 8, 9 and 12 use the largest point count of any series; other types use
			// series count minus one, e.g. four series give 3.
			switch ((group = (ChartGroup2)iterator.next()).getChartType())
			{
				case 7:
				case 8:
				case 9:
				case 12:
				{

					Iterator enumerator = group.getSeries().iterator();

					while (enumerator.hasNext())
						this.maxIndex = Math.max(((ChartSeries)enumerator.next()).getPointCount(), this.maxIndex);

					break;
				}

			default:
				this.maxIndex = Math.max(group.getSeries().size() - 1, this.maxIndex);
				break;
			}
		}

		return;
	}

	final boolean isInClip(long point)
	{
		return
			this.clipRegion.isEmpty() ||
			CollectionUtil.contains(this.clipRegion, point);
	}

	final Canvas2 current() { return this.stack.peek(); }
	final PartFactoryCache getPartFactoryCache() { return this.cursor; }
	final ContextHolder getSettings() { return this.settings; }
	final ContextFactory getSettingsMetrics() { return this.settings.getFactory(); }
	final long getPosition() { return this.position; }
	final DocumentShape getChart() { return this.chart; }
	final int getChartIndex() { return this.chart.getLevel(); }

	/**
	 * x half of position over 5 plus twice the cache's default spacing; x 100 and spacing 4 give
	 * 20 + 8 = 28.
	 */
	final float getExtent()
	{ return (Float.intBitsToFloat((int)(this.position)) / 5f) + (2f * this.cursor.defaultSpacing); }

	final float getHalfPosition() { return Float.intBitsToFloat((int)(this.position)) / 2f; }

	final int getMaxIndex()
	{
		// Zero marks the value as not yet computed, so a computed zero is recomputed on each call.
		if (this.maxIndex == 0)
			this.computeMaxIndex();

		return this.maxIndex;
	}

	final FloatArrayMap<byte[]> getByteCache()
	{ return this.byteCache; }

	final Canvas2[] getPoints()
	{ return this.points; }

	final Rect getClipRegion()
	{ return this.clipRegion; }

	final void setClipRegion(Rect value)
	{
		// Once a non-empty region is held, later values are ignored.
		if (this.clipRegion.isEmpty())
			this.clipRegion = value;

		return;
	}

	final float getScale() { return this.scale; }
	final void setScale(float value) { this.scale = value; }

	private static int DEFAULT_SIZE = 25;

	private tika.words.internal.Canvas2[] points;
	private float scale;
	private tika.words.internal.Rect clipRegion = Rect.EMPTY;
	private DocumentShape chart;
	private ContextHolder settings;
	private PartFactoryCache cursor;
	private long position;
	private ObjectStack<Canvas2> stack = new ObjectStack();
	private int maxIndex;
	private FloatArrayMap<byte[]> byteCache = new FloatArrayMap();
}
