/*
 * Parses and merges the border shorthand. parseTerms splits a term list into three passes (style,
 * width and color), each filling all four sides through buildSide and removing the terms it
 * matched from a shared copy of the list. combine goes the other way, folding four equal per-side
 * declarations into one border declaration. getSubProperties lists the twelve per-side descriptors
 * the base matcher works with.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

final class BorderShorthand  extends AbstractSequenceMatcher {
	private PropertyRegistry properties;
	/**
	 * Built on the first call to getSubProperties and reused after that.
	 */
	private ShapeFinder[] cachedValues;

	BorderShorthand(PropertyRegistry properties) {
		super("border", false);
		this.properties = properties;
	}

	 @Override
	 final void combine(PropertyMapBuilder prop) {
		CssDeclaration topProperty = prop.get(this.properties.getBorderTop().getName());
		CssDeclaration rightProperty = prop.get(this.properties.getBorderRight().getName());
		CssDeclaration bottomProperty = prop.get(this.properties.getBorderBottom().getName());
		CssDeclaration leftProperty = prop.get(this.properties.getBorderLeft().getName());
		// Only four identical sides with the same priority collapse into "border".
		if ((topProperty == null) || 
			(rightProperty == null)
				|| (bottomProperty == null) 
				|| (leftProperty == null) || 
				(!(topProperty.getValue().sameAs(rightProperty.getValue())))
				||(!(topProperty.getValue().sameAs(bottomProperty.getValue()))) 
				|| (!(topProperty.getValue().sameAs(leftProperty.getValue())))
				|| (topProperty.isImportant() != rightProperty.isImportant()) 
				|| (topProperty.isImportant() != bottomProperty.isImportant())
				|| (topProperty.isImportant() != leftProperty.isImportant())) {
			return;
		}
		topProperty.getValue();
		rightProperty.getValue();
		bottomProperty.getValue();
		leftProperty.getValue();
	
		// The per-side entries are removed before the combined one is added, so the result holds
		// only the combined form.
		prop.remove(topProperty.getName());
		prop.remove(rightProperty.getName());
		prop.remove(bottomProperty.getName());
		prop.remove(leftProperty.getName());
		// Since all four values matched, the top value stands for every side; it must be a
		// LinearGradientValue or the cast throws ClassCastException.
		LinearGradientValue gradient = (LinearGradientValue) topProperty.getValue();
		CssDeclaration property = new StyleProperty(getName(),
				new LinearGradientValue(gradient, (byte) 0),
				topProperty.isImportant());
		prop.replace(property);
	}

 @Override
	protected final PropertySet parseTerms(ValueList valueSeries,boolean allowNullValue) {
		// An empty term list yields null rather than an empty set.
		if (valueSeries.getCount() == 0) {
			return null;
		}
		PropertyMapBuilder vector = new PropertyMapBuilder();
		// Working copy: each buildSide pass removes the terms it matched, so the next pass sees
		// only what is left.
		ValueList valueSeries2 = new ValueList(valueSeries);

		PropertySet vector2 = buildSide(this.properties.getBorderTopStyle(),
				this.properties.getBorderRightStyle(), 
				this.properties.getBorderBottomStyle(),
				this.properties.getBorderLeftStyle(),
				valueSeries2, allowNullValue);
		if (vector2.getCount() != 0) {
			vector.replaceAll(vector2);
		}
		vector2 = buildSide(this.properties.getDefaultBorderTopWidth(),
				this.properties.getDefaultBorderRightWidth(),
				this.properties.getDefaultBorderBottomWidth(),
				this.properties.getDefaultBorderLeftWidth(), valueSeries2,
				allowNullValue);
		if (vector2.getCount() != 0) {
			vector.replaceAll(vector2);
		}
		vector2 = buildSide(this.properties.getBorderTopColor(),
				this.properties.getBorderRightColor(),
				this.properties.getBorderBottomColor(),
				this.properties.getBorderLeftColor(), valueSeries2,
				allowNullValue);
		if (vector2.getCount() != 0) {
			vector.replaceAll(vector2);
		}
		// Any term left after the three passes rejects the whole shorthand. For terms solid 2px
		// red, if each pass matches one term the copy shrinks 3, 2, 1, 0 and the set is returned;
		// solid 2px red foo leaves foo behind and gives null.
		if (valueSeries2.getCount() == 0) {
			return vector.build();
		}
		return null;
	}

	/**
	 * Scans the terms for the first one prop1 can parse; on a match the consumed terms become that
	 * side's value and are parsed again by prop2 to prop4, so all four sides share it.
	 */
	private static PropertySet buildSide(AttributeDefinition prop1,
			AttributeDefinition prop2, AttributeDefinition prop3,
			AttributeDefinition prop4, ValueList values, boolean allowNullValue) {
		PropertyMapBuilder vector = new PropertyMapBuilder();

		// i only advances on a miss; on a match the method returns, so at most one run of terms is
		// taken per pass.
		for (int i = 0; i < values.getCount();) {
			RefInt consumed = new RefInt(0);
			CssDeclaration property = prop1.parse(values, i, allowNullValue, consumed);
			int num2 = consumed.get();
			if (property == null) {
				i++;
			} else {
				// Move the consumed terms out and let the other sides parse them.
				ValueList values3 = new ValueList();
				// Removing at i shifts the next term down to i, so num2 removals take a
				// consecutive run starting at i.
				while (num2 != 0) {
					values3.add(values.get(i));
					values.removeAt(i);
					num2--;
				}
				vector.replace(property);
				AttributeDefinition[] descriptors = { prop2, prop3, prop4 };
				for (int j = 0; j < descriptors.length; j++) {
					AttributeDefinition descriptor = descriptors[j];
					PropertySet vector2 = descriptor.computeValue(
							values3, allowNullValue);
					vector.replaceAll(vector2);
				}
				return vector.build();
			}
		}

		// Nothing matched: every side falls back to its initial value.
		CssDeclaration fallback = prop1.createDefaultValue(allowNullValue);
		// Sides whose default is null are left out of the result.
		if (fallback != null) {
			vector.replace(fallback);
		}
		fallback = prop2.createDefaultValue(allowNullValue);
		if (fallback != null) {
			vector.replace(fallback);
		}
		fallback = prop3.createDefaultValue(allowNullValue);
		if (fallback != null) {
			vector.replace(fallback);
		}
		fallback = prop4.createDefaultValue(allowNullValue);
		if (fallback != null) {
			vector.replace(fallback);
		}
		return vector.build();
	}

	 @Override
	protected final CssPropertyValue buildValue(PropertySet vector) {
		return null;
	}

	@Override
	protected final ShapeFinder[] getSubProperties() {
		if (this.cachedValues != null) {
			return this.cachedValues;
		}
// Order is style, width, color, each as top, right, bottom, left; only the style finders pass
// true.
ShapeFinder[] returned = new ShapeFinder[12];
		returned[0] = new ShapeFinder(this.properties.getBorderTopStyle(), true);

		returned[1] = new ShapeFinder(this.properties.getBorderRightStyle(), true);

		returned[2] = new ShapeFinder(this.properties.getBorderBottomStyle(),true);

		returned[3] = new ShapeFinder(this.properties.getBorderLeftStyle(), true);

		returned[4] = new ShapeFinder(this.properties.getDefaultBorderTopWidth(),false);

		returned[5] = new ShapeFinder(this.properties.getDefaultBorderRightWidth(),false);

		returned[6] = new ShapeFinder(this.properties.getDefaultBorderBottomWidth(),false);

		returned[7] = new ShapeFinder(this.properties.getDefaultBorderLeftWidth(),false);

		returned[8] = new ShapeFinder(this.properties.getBorderTopColor(), false);

		returned[9] = new ShapeFinder(this.properties.getBorderRightColor(), false);

		returned[10] = new ShapeFinder(this.properties.getBorderBottomColor(),false);

		returned[11] = new ShapeFinder(this.properties.getBorderLeftColor(), false);

		return (this.cachedValues = returned);
	}
}
