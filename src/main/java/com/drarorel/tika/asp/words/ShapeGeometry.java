/*
 * Holds a parsed geometry: paths, guides, connection sites, handles, a preset name and a text
 * rectangle. The constructor makes every list and the guide set empty but non-null, while
 * presetName and textRect start null. copy replaces each of these with copies, so guides can be
 * calculated on the copy without touching the original. getTextBounds evaluates the text rectangle
 * against whatever the guides last calculated.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

final class ShapeGeometry implements Cloneable {
	
	/**
	 * Null paths are ignored, so callers can pass a parser result without checking it.
	 */
	final void addPath(ShapeExtent path) {
		if (path == null) {
			return;
		}
		
		NodeUtils.addItem(paths, path);
	}
	
	final ShapeGeometry copy() {
		// The clone first shares every field; guides, each list and textRect are then replaced
		// with copies, while presetName stays shared.
		ShapeGeometry geometry;
		(geometry = (ShapeGeometry) memberwiseClone()).guides = guides.copy();
		
		// A list that is null stays null in the copy.
		if (geometry.paths != null) {
			geometry.paths = new ArrayList<ShapeExtent>();
			for (ShapeExtent path : paths) {
				NodeUtils.addItem(
						geometry.paths, path.deepCopy());
			}
		}
		
		if (geometry.connections != null) {
			geometry.connections = new ArrayList<ConnectionSite>();
			for (ConnectionSite connection : connections) {
				geometry.connections.add(connection.copy());
			}
		}
		
		if (geometry.handles != null) {
			geometry.handles = new ArrayList<NameMatcher>();
			for (NameMatcher handle : handles) {
				NodeUtils.addItem(geometry.handles, handle.copy());
			}
		}
		
		if (geometry.textRect != null) {
			geometry.textRect = textRect.copy();
		}
		
		return geometry;
	}
	
	final AdjustmentSet getGuides() {
		return guides;
	}
	
	final String getPresetName() {
		if (presetName == null) {
			return "";
		}
		
		return presetName;
	}

	final void setPresetName(String presetName) {
		this.presetName = presetName;
	}
	
	final ArrayList<ShapeExtent> getPaths() {
		return paths;
	}
	
	final ArrayList<NameMatcher> getHandles() {
		return handles;
	}
	
	final RectF getTextBounds() {
		if (textRect == null) {
			return RectF.EMPTY;
		}
		
		// The preset name is compared ignoring case, and true is passed to toRect only for
		// "uparrow".
		return textRect.toRect(guides, "uparrow".equals(getPresetName().toLowerCase()));
	}
	
	/**
	 * A copy to evaluate the guides on for another size, so the shape's own guides and text
	 * bounds stay as they were last calculated.
	 */
	final ShapeGeometry getPathGeometry() {
		return copy();
	}

	/**
	 * The text bounds as the guides were last calculated (the full shape size); a geometry
	 * evaluated for a smaller size is centred against them.
	 */
	final RectF getPathBounds() {
		return getTextBounds();
	}

	/**
	 * The path coordinate space: the largest width and height set on the paths, from the origin.
	 * Empty when no path sets a size.
	 */
	final RectF getBounds() {
		// Example: widths 100 and 200 with one height of 50 give (0, 0, 200, 50); if no path sets
		// a height, the result is EMPTY.
		double width = 0;
		double height = 0;
		for (ShapeExtent path : paths) {
			if (path.isWidthSet())
				width = Math.max(width, path.getWidth());
			if (path.isHeightSet())
				height = Math.max(height, path.getHeight());
		}

		if (width <= 0 || height <= 0) {
			return RectF.EMPTY;
		}

		return new RectF(0.0f, 0.0f, (float) width, (float) height);
	}

	final RectangleSpec getTextRect() {
		return textRect;
	}
	
	final void setTextRect(RectangleSpec textRect) {
		this.textRect = textRect;
	}
	
	final ArrayList<ConnectionSite> getConnections() {
		return connections;
	}
	
	final void setConnections(ArrayList<ConnectionSite> connections) {
		this.connections = connections;
	}
	
	private ArrayList<ShapeExtent> paths;
	private AdjustmentSet guides;
	private ArrayList<ConnectionSite> connections;
	private String presetName;
	private RectangleSpec textRect;
	private ArrayList<NameMatcher> handles;

	ShapeGeometry() {
		paths = new ArrayList<ShapeExtent>();
		guides = new AdjustmentSet();
		connections = new ArrayList<ConnectionSite>();
		handles = new ArrayList<NameMatcher>();
	}
	
	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
