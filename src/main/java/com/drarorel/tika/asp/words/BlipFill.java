/*
 * Holds a shape's picture data together with a per-instance cache of transparency results for
 * decoded image bytes. The cache is keyed by the hash of the image content. hasTransparency falls
 * back to decoding only when the base shape properties report no transparency.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;

class BlipFill extends ShapeProperties {
	BlipFill() {
		super();
	}

	@Override
	final ShapeWrapper duplicate(boolean deep, NodePairListener options) {
		BlipFill blipFill = (BlipFill) super.duplicate(deep, options);
		if (this.pictureData != null) {
			// When picture data is present, the duplicate receives the result of its copy(). Null
			// picture data leaves the duplicate as the base duplicate produced it.
			blipFill.pictureData = (DecorationFormat) this.pictureData.copy();
		}
		return blipFill;
	}

	@Override
	public final boolean hasTransparency() throws Exception {
		// The base check runs first, so the image bytes are decoded only when the base reports no
		// transparency.
		return super.hasTransparency() || this.isDecodable();
	}

	// decode results are cached by the hash of the image content
	private boolean isDecodable() throws Exception {
		// When the picture data or its bytes are null the result is false and nothing is
		// cached.
		if (this.pictureData != null && this.pictureData.getImageBytes() != null) {
			// The key is the int hashCode of the computed content hash, so identical byte arrays
			// always map to the same entry.
			int hashCode = com.drarorel.tika.asp.words.internal.NodeUtils.computeHash(this.pictureData.getImageBytes()).hashCode();
			if (!this.decodeCache.containsKey(hashCode)) {
				try {
					this.decodeCache.put(hashCode, com.drarorel.tika.asp.words.internal.ImageUtils.hasTransparency(this.pictureData.getImageBytes()));
				} catch (Exception e) {
					// A decode failure is stored as false, so the same bytes are not decoded again
					// on later calls.
					this.decodeCache.put(hashCode, false);
				}
			}
			return this.decodeCache.get(hashCode).booleanValue();
		}
		return false;
	}

	@Override
	final int getShapeKind() {
		return 2;
	}

	final DecorationFormat getPictureData() {
		return this.pictureData;
	}

	final void setPictureData(DecorationFormat pictureShape) {
		this.pictureData = pictureShape;
	}

	private DecorationFormat pictureData;
	private HashMap<Integer, Boolean> decodeCache = new HashMap<Integer, Boolean>();
}
