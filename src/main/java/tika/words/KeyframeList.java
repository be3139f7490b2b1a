/*
 * Collects keyframes in insertion order for a render context and reports each addition and each
 * truncation to the owner's diagnostics. The helper methods build flag, trigger and peak
 * keyframes. Peak keyframes target child vertices 61 and 16 of an element, and infinite times are
 * dropped. A size read earlier can later be passed to truncate to roll the list back to that
 * length.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;

final class KeyframeList
{
	public KeyframeList(RenderContext2 owner)
	{
		this.owner = owner;
		keyframes = new ArrayList<Keyframe>();
	}
	
	private void addKeyframe(Keyframe keyframe)
	{
		CollectionUtil.addItem(keyframes, keyframe);
		// The logged index is the new keyframe's position, which is size minus one after the add.
		owner.getDiagnostics().logConstraintApplied(keyframe, keyframes.size() - 1);
	}
	
	public final void addAll(Iterable<Keyframe> iterable)
	{
		for (Keyframe current : iterable)
			addKeyframe(current);
	}
	
	public final void addFlag(float time, BoxShape target, boolean locked)
	{
		addKeyframe(new FlagKeyframe(time, target, locked));
	}
	
	public final void addTrigger(float time, BoxShape target)
	{
		addKeyframe(new TriggerKeyframe(time, target));
	}
	
	private void addPeakValue(float time, LayoutVertex vertex)
	{
		// Positive or negative infinity returns early, so no peak keyframe is added; NaN is not
		// checked and passes through.
		if (Float.isInfinite(time))
			return;
		
		addKeyframe(new PeakKeyframe(time, vertex));
	}
	
	public final void addPeak(float time, Element2 element)
	{
		addPeakValue(time, element.getChild(61));
	}
	
	public final void addPeakOffset(float time, Element2 element)
	{
		addPeakValue(time, element.getChild(16));
	}
	
	// The low 32 bits hold the first float, the rest is unpacked separately.
	public final void addPacked(long packed, Element2 element)
	{
		// The int cast keeps the low 32 bits, which are read as float bits; for example, packed
		// 0x3F800000 yields 1.0f.
		addPeak(Float.intBitsToFloat((int)packed), element);
		addPeakOffset(PackedFloatPair.unpackY(packed), element);
	}
	
	public final int size()
	{
		return keyframes.size();
	}
	
	public final void truncate(int count)
	{
		int length = keyframes.size();
		
		// An equal size means there is nothing to remove, so no restore is logged.
		if (count == length)
			return;
		
		// Removes every keyframe from index count through the end, leaving exactly count entries.
		CollectionUtil.removeRange(keyframes, count, keyframes.size() - count);
		owner.getDiagnostics().logStateRestored(count);
	}
	
	public final boolean containsValue(ValueKeyframe other)
	{
		for (Keyframe keyframe : keyframes)
			if (keyframe.matches(other))
				return true;
		
		return false;
	}
	
	private RenderContext2 owner;
	private ArrayList<Keyframe> keyframes;
	
	public final ArrayList<Keyframe> getKeyframes()
	{
		return keyframes;
	}
}
