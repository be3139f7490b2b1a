/*
 * Holds one BubbleStyle effect list and forwards visibility, weight and color settings to it;
 * equality, hashing and copying all include that list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class DmlEffectFormat extends Effect implements Cloneable {
	@Override
	public final boolean equals(Object obj) {
		if (super.equals(obj) == false)
			return false;
		DmlEffectFormat other;
		other = (DmlEffectFormat) obj;
		return NodeUtils.isEqual(other.effectList, effectList);
	}

	@Override
	public final int hashCode() {
		int hash;
		hash = super.hashCode();
		return hash ^ effectList.hashCode();
	}

	DmlEffectFormat() {
		// A new format starts with its effect list disabled; the setters here change visibility,
		// weight and color but not that flag.
		effectList.setEnabled(false);
	}

	@Override
	final Effect copy() {
		DmlEffectFormat result;
		// The clone is shallow, so the effect list is swapped for its own copy to keep the two
		// formats from sharing it.
		result = (DmlEffectFormat) memberwiseClone();
		if (effectList != null)
			result.effectList = (BubbleStyle) effectList.copy();
		return result;
	}

	@Override
	final int getKey() {
		return 4;
	}

	final void setFlag(boolean visible) {
		effectList.setVisible(visible);
	}

	final void setAmount(double weight) {
		effectList.setWeight(weight);
	}

	final void setStyle(Color2 color) {
		effectList.setColor(color);
	}

	final BubbleStyle getEffectList() {
		return effectList;
	}

	private Object memberwiseClone() {
		try {
			return this.clone();
		} catch (java.lang.CloneNotSupportedException e) {
			// The checked exception is rethrown unchecked so copy needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	private BubbleStyle effectList = new BubbleStyle();

}
