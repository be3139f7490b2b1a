/*
 * Lays out a section's paragraphs as a vertical stack and collects their drawn results; the class
 * also hosts a small factory of TypeInfo variants. layout must run before build. It stores the
 * context, wraps each paragraph in an ItemRef scaled to the renderer, and lets each item draw with
 * leading and trailing spacing. It then copies the section counter's level onto the renderer.
 * build gathers each item's result into one Canvas2.
 */
package tika.words.internal;

import java.util.ArrayList;

public class ItemLayout {
	private ItemRef[] items;
	private RenderContext3 lc;

	static TypeInfo create(Class type, Object value1, Object value2) {
		return createInfo(type, value1, value2);
	}

	/**
	 * Picks the class by which values are non-null: both gives BothValuesInfo, only the first
	 * gives FirstValueInfo, only the second gives SecondValueInfo, and neither gives a plain
	 * TypeInfo whose value getters return null.
	 */
	private static TypeInfo createInfo(Class type, Object value1, Object value2) {
		if (value1 != null && value2 != null) {
			return new BothValuesInfo(type, value1, value2);
		}
		if (value1 != null) {
			return new FirstValueInfo(type, value1);
		}
		if (value2 != null) {
			return new SecondValueInfo(type, value2);
		}
		return new TypeInfo(type);
	}


	public ItemLayout() { }

	static final class FirstValueInfo extends TypeInfo {
		private Object firstValue;

		FirstValueInfo(Class value1, Object value2) {
			super(value1);
			this.firstValue = value2;
		}

		@Override
		public final Object getValue() {
			return this.firstValue;
		}
	}

	static class SecondValueInfo extends TypeInfo {
		private Object secondValue;

		SecondValueInfo(Class value, Object value2) {
			super(value);
			this.secondValue = value2;
		}

		@Override
		public final Object getRawValue() {
			return this.secondValue;
		}
	}

	/**
	 * Inherits getRawValue returning the second value, and overrides getValue to return the first.
	 */
	static final class BothValuesInfo extends SecondValueInfo {
		private Object firstValue;

		BothValuesInfo(Class data, Object value1, Object value2) {
			super(data, value2);
			this.firstValue = value1;
		}

		@Override
		public final Object getValue() {
			return this.firstValue;
		}
	}


	public void layout(Section lt, RenderContext3 lc) throws Exception {
		this.lc = lc;
		PageRenderer renderContext = lc.getRenderer();
		this.createItems(lt, renderContext);
		this.positionItems(renderContext);
		renderContext.setLevel(lt.getCounter().getLevel());
	}

	private void positionItems(PageRenderer renderContext) throws Exception {
		for (int i = 0; i < this.items.length; i++)
		{
			LayoutItem li = this.items[i];
			ItemSpec lpi = li.getParagraphs();
			double before = lpi.getFormat().getLeading().measure(lpi);
			double after = lpi.getFormat().getTrailing().measure(lpi);
			// Leading space is skipped for the first item and trailing space for the last, so
			// spacing appears only between items and never at the edges.
			if (i != 0)
			{
				renderContext.setOffsetY(before);
			}
			li.visitRenderer(renderContext);
			if (i != this.items.length - 1)
			{
				renderContext.setOffsetY(after);
			}
		}
	}

	private void createItems(Section lt, PageRenderer renderContext) throws Exception {
		ArrayList pareList = lt.getParagraphs();
		this.items = new ItemRef[pareList.size()];
		for (int i = 0; i < pareList.size(); i++)
		{
			ItemSpec pare = (ItemSpec) pareList.get(i);
			ItemRef llpi = new ItemRef(pare,this.lc);
			// Scaling happens at creation, before positionItems measures and draws the item.
			llpi.applyScale(renderContext.getScale());
			this.items[i] = llpi;
		}
	}

	public Canvas2 build() throws Exception {
		Canvas2 group4 = new Canvas2();
		ItemRef[] itemsArray = this.items;
		int itemsCount = itemsArray.length;
		for (int itemsIndex = 0; itemsIndex < itemsCount; itemsIndex++)
		{
			ItemRef item = itemsArray[itemsIndex];
			DisplayElement paraElem = item.getResult();
			group4.add(paraElem);
		}
		return group4;
	}
}
