/*
 * Builds typed value descriptors and lays out a section's blocks. create picks a descriptor class
 * according to which of two values are present. layout turns each block into a part at the sink's
 * scale, places the parts in order, then copies the section's counter quality to the sink.
 * toResult builds the parts from the last layout, so layout must run first.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public class ValueFactory {
	
	static final class ObjectValueInfo extends TypeDescriptor {
		
		@Override
		public final Object getValue() {
			return this.value;
		}

		private Object value;
		
		ObjectValueInfo(Class type, Object value) {
			super(type);
			this.value = value;
		}
	}

	static class SingleValueInfo extends TypeDescriptor {
		
		@Override
		public final Object getDefaultValue() { return this.value; }

		private Object value;
		
		SingleValueInfo(Class type, Object value) {
			super(type);
			this.value = value;
		}
	}
	
	/**
	 * value stays in this class for getValue, and value2 goes to the superclass field for
	 * getDefaultValue. The two private fields named value are separate fields.
	 */
	static final class PairValueInfo extends ValueFactory.SingleValueInfo
	{
		@Override
		public final Object getValue() { return this.value; }

		private Object value;
		
		PairValueInfo(Class type, Object value, Object value2) {
			super(type, value2);
			this.value = value;
		}
	}
	
	private static TypeDescriptor createFor(Class type, Object value, Object value2) {
		// Both present gives PairValueInfo, only value gives ObjectValueInfo, only value2 gives
		// SingleValueInfo, and neither gives a bare TypeDescriptor. For example, (String.class,
		// "a", null) gives an ObjectValueInfo whose getValue is "a" and whose getDefaultValue is
		// null.
		if (value == null || value2 == null)
			return value != null ? 
					new ObjectValueInfo(type, value) : 
					(value2 != null ? new SingleValueInfo(type, value2) :
						new TypeDescriptor(type));
		return new PairValueInfo(type, value, value2);		
	}

	static TypeDescriptor create(Class type, Object value, Object value2) {
		return createFor(type, value, value2);				
	}	

	private BookmarkEndFactory[] parts;
	private LayoutContext owner;
	
	public void layout(SectionSource block, LayoutContext layout) throws Exception {
		// owner is set first because each part is created with it, and the parts must exist before
		// they are placed.
		this.owner = layout;
		ItemSink sink = layout.getItemSink();
		this.buildParts(block, sink);
		this.placeParts(sink);
		sink.setQuality(block.getCounter().getQuality());
	}
	
	public LayoutResult toResult() throws Exception {
		LayoutResult result = new LayoutResult();
		for (BookmarkEndFactory part : this.parts) {
			result.add(part.build());
		}
		return result;
	}
	
	private void placeParts(ItemSink sink) throws Exception {	
		for (int index = 0; index < this.parts.length; index++) {
			LayoutItem part = this.parts[index];
			ItemSpec spec = part.getSpec();
			double widthMetric = spec.getFormat()
					.getHorizontalAxis().measure(spec);
			double heightMetric = spec.getFormat()
					.getVerticalAxis().measure(spec);
			// The sink gets each part's height after it is placed and the next part's width before
			// that part is placed. For three parts the order is place 0, height 0, width 1, place
			// 1, height 1, width 2, place 2.
			if (index != 0) {
				sink.setScaleX(widthMetric);
			}
			part.place(sink);
			if (index != this.parts.length - 1) {
				sink.setScaleY(heightMetric);
			}
		}
	}
	
	private void buildParts(SectionSource block, ItemSink sink) throws Exception {
		ArrayList blocks = block.getBlocks();
		this.parts = new BookmarkEndFactory[blocks.size()];
		
		for (int index = 0; index < blocks.size(); index++) {
			// Every block must be an ItemSpec, or the cast throws ClassCastException.
			ItemSpec part = (ItemSpec) blocks.get(index);

			BookmarkEndFactory ref;
			(ref = new BookmarkEndFactory(part, this.owner)).setScale(sink.getScale());
			this.parts[index] = ref;
		}
	}
}
