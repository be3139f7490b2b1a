package tika.words;

/**
 * 
 * Associates a group ID with a set of style formats. Used for style templates
 * and style presets.
 * 
 */

class ChartElementGroup {
	/**
	 * Associates a single style format for a single point.
	 * 
	 * @param gid    the group ID
	 * @param index  the point index
	 * @param format the single format
	 */

	ChartElementGroup(int gid, int index, ContextNode format) {
		// Wraps the single index and format in one-element arrays, so every constructor ends in
		// the array form.
		this(gid, new int[] { index }, new ContextNode[] { format });
	}

	/**
	 * Associates the same format to a set of points.
	 * 
	 * @param gid     the group ID
	 * @param indices the point indices
	 * @param format  the format for all the points
	 */

	ChartElementGroup(int gid, int[] indices, ContextNode format) {
		// A single format is shared by every index, so indices and formats need not have the same
		// length.
		this(gid, indices, new ContextNode[] { format });
	}

	/**
	 * Associates a separate format to each point.
	 * 
	 * @param gid     the group ID
	 * @param indices the point indices
	 * @param formats the individual formats for each point
	 */

	ChartElementGroup(int gid, int[] indices, ContextNode[] formats) {
		groupId = gid;
		// The arrays are stored as given, not copied; later changes by the caller show through the
		// getters.
		this.indices = indices;
		this.formats = formats;
	}

	final int getGroupId() {
		return groupId;
	}

	final int[] getIndices() {
		return indices;
	}

	final ContextNode[] getFormats() {
		return formats;
	}

	private int groupId;
	private int[] indices;
	private ContextNode[] formats;
}
