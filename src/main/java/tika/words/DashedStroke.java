package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Contains data about a custom dash style of the current stroke.
 */
final class DashedStroke extends StrokeStyle{
	/** Writes the dashes as alternating dash and gap lengths. */
	@Override
	final void applyTo(tika.words.internal.Pen s){
		// Two slots per segment, with the dash at the even index and the gap at the odd one;
		// segments (3,1) and (2,1) give [3, 1, 2, 1].
		float[] arr = new float[getDashes().size() << 1];
		for(int i = 0; i < getDashes().size(); i++){
			DashSegment item = getDashes().get(i);
			arr[i << 1] = (float) item.getDash();
			arr[(i << 1) + 1] = (float) item.getGap();
		}
		// This style value is set together with the dash array on every call.
		s.setDashStyle(5);
		s.setDashArray(arr);
	}
	/** Copy current style. */
	@Override
	final StrokeStyle copy(){
		DashedStroke res = new DashedStroke();
		// Each segment is copied, so editing the copy's segments leaves this stroke unchanged.
		res.dashes = new ArrayList<DashSegment>(getDashes().size());
		for(DashSegment item : getDashes()){
			CollectionUtil.add(res.getDashes(), item.copy());
		}
		return res;
	}
	/** {@inheritDoc} */
	@Override public final boolean equals(Object obj) {
		if (obj == this) return true;
		if (!CollectionUtil.sameType(this, obj)) return false;
		DashedStroke other = (DashedStroke) obj;
		return CollectionUtil.equalLists(other.getDashes(), getDashes());
	}
	/** {@inheritDoc} */
	@Override public final int hashCode() {
		int hash = 0;
		for(DashSegment item : getDashes()){
			// XOR ignores order, and two identical segments cancel each other, for example
			// [(3,1),(3,1)] hashes to 0.
			hash ^= item.hashCode();
		}
		return hash;
	}
	/**
	 * Gets the list of dash segments for creating custom dashes.
	 * 
	 * @return The list of dash segments.
	 */
	final ArrayList<DashSegment> getDashes(){
		// Created on demand, so getDashes never returns null; no segments means an empty dash
		// array.
		if(dashes == null){
			dashes = new ArrayList<DashSegment>();
		}
		return dashes;
	}
	/** Gets the custom (dash) style. */
	@Override
	final int getKind(){ return 0; }
	private ArrayList<DashSegment> dashes;
}
