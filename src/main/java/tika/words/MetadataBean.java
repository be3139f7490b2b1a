/*
 * Holds optional width, height, unit, scale, name, description and enabled values, with plain
 * getters and setters and no checks. Every field is a wrapper or String type that starts null, and
 * any field can be set back to null.
 */
package tika.words;

final class MetadataBean
{
	// region ACCESSORS

	public final Long getWidth()
	{
		return width;
	}

	public final void setWidth(Long value)
	{
		width = value;
	}

	public final Long getHeight()
	{
		return height;
	}

	public final void setHeight(Long value)
	{
		height = value;
	}

	public final String getUnit()
	{
		return unit;
	}

	public final void setUnit(String value)
	{
		unit = value;
	}

	public final Double getScale()
	{
		return scale;
	}

	public final void setScale(Double value)
	{
		scale = value;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getDescription()
	{
		return description;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Returns a Boolean that may be null; unboxing it directly in a condition throws
	 * NullPointerException.
	 */
	public final Boolean isEnabled()
	{
		return enabled;
	}

	public final void setEnabled(Boolean value)
	{
		enabled = value;
	}

	// endregion

	// region FIELDS

	private Long width;
	private Long height;
	private String unit;
	private Double scale;

	private String name;
	private String description;

	private Boolean enabled;

	// endregion
}
