package tika.words;

/**
 * Represents a connection between points in the data model.
 */

final class Connection {
	/**
	 * Gets the connection id.
	 * 
	 * @return the connection id
	 */

	final ValueBase getModelId() {
		return modelId;
	}

	final void setModelId(ValueBase modelId) {
		this.modelId = modelId;
	}

	/**
	 * Gets the connection type.
	 * 
	 * @return the connection type
	 */

	final int getType() {
		return type;
	}

	/**
	 * The type defaults to 0, which the navigator treats as a child connection. Any other type is
	 * skipped by the child and incoming lookups.
	 */
	final void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the destination node. For a child connection, this is the child.
	 * 
	 * @return the destination id
	 */

	final ValueBase getDestId() {
		return destId;
	}

	final void setDestId(ValueBase destId) {
		this.destId = destId;
	}

	final int getOrder() {
		return order;
	}

	final void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Returns the source node. For a child connection, this is the parent.
	 * 
	 * @return the source node
	 */

	final ValueBase getSourceId() {
		return sourceId;
	}

	final void setSourceId(ValueBase sourceId) {
		this.sourceId = sourceId;
	}

	final int getSibOrder() {
		return sibOrder;
	}

	final void setSibOrder(int sibOrder) {
		this.sibOrder = sibOrder;
	}

	final ValueBase getStartId() {
		return startId;
	}

	final void setStartId(ValueBase startId) {
		this.startId = startId;
	}

	/**
	 * Returns the end point id.
	 * 
	 * @return the end id
	 */

	final ValueBase getEndId() {
		return endId;
	}

	final void setEndId(ValueBase endId) {
		this.endId = endId;
	}

	final String getPresName() {
		return presName;
	}

	final void setPresName(String presName) {
		this.presName = presName;
	}

	/**
	 * Connection does not override equals, so list lookups such as indexOf and contains only match
	 * the same instance.
	 */
	private ValueBase modelId;

	/** The connection type */

	private int type = 0;

	/** The destination id */

	private ValueBase destId;

	/** The order id */

	private int order;

	/** The source id */

	private ValueBase sourceId;

	/** The sibling order */

	private int sibOrder;

	/** The start id */

	private ValueBase startId;

	/** The end id */

	private ValueBase endId;

	/** Optional presentation name. */

	private String presName;
}
