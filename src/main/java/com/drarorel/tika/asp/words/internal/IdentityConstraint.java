/*
 * Validates an identity-constraint schema component and wires it into the validation context.
 * validate checks the name and registers the component in the context's constraint map under a
 * qualified name with an empty namespace. It then validates the selector, and only if the selector
 * has no errors builds a ConstraintTree selector node, adding one field node per field that
 * validates cleanly. Finally it registers the id and adds the component to the context's owner,
 * returning the accumulated error count. setParent passes this component down as the parent of the
 * selector and of each field.
 */
package com.drarorel.tika.asp.words.internal;

public class IdentityConstraint extends SchemaComponent
{
	private FieldList fields = new FieldList();
	private XPathSelector selector;
	private ConstraintTree.SelectorNode pathTable;

	public IdentityConstraint()
	{
		expandedName = QualifiedName.EMPTY;
	}

	public final FieldList getFields()
	{
		return fields;
	}

	public final XPathSelector getSelector() {
		return selector;
	}

	public final void setSelector(XPathSelector value)
	{
		selector = value;
	}

	@Override
	public int validate(ValidationContext r)
	{
		// If this component already belongs to the context's owner, it reports no errors and does
		// no further work.
		if (getOwner() == r.getOwner())
			return 0;
		if (getName() == null) {
			// validation messages are built here but not reported
			(new String[1])[0] = "Required attribute name must be present";
		} else if (!NameUtil.isNCName(getName()))
			(new String[1])[0] = "attribute name must be NCName";
		else {
			expandedName = new QualifiedName(getName(), "");

			if (r.getConstraints().containsKey(expandedName)) {
				r.getConstraints().remove(expandedName);
				(new String[1])[0] = MessageFormatter.format("There is already same named identity constraint in this namespace. Existing item is at {0}({1},{2})", Integer
						.valueOf(0));
			} else
			{
				r.getConstraints().put(expandedName, this);
			}

		}

		if (selector == null) {
			(new String[1])[0] = "selector must be present";
			errorCount++;
		} else {
			// Attribute axes are turned off on the selector before it is validated.
			selector.disallowAttributeAxes(true);

			errorCount += selector.validate(r);

			// The path table exists only when the selector itself counted no errors; field nodes
			// are added to it below.
			if (selector.errorCount == 0) {
				pathTable = new ConstraintTree.SelectorNode(selector);
			}
		}
		// Any error from the selector stops validation here, before the fields are checked, the id
		// is registered or the component is added to the owner.
		if (errorCount > 0) {
			return errorCount;
		}
		if (fields.getCount() == 0)
			(new String[1])[0] = "atleast one field value must be present";
		else {
			for (int i = 0; i < fields.getCount(); i++) {
				XPathSelector field = fields.get(i);

				if (field != null) {
					errorCount += field.validate(r);

					// Each field node records its position i in the fields list.
					if (field.errorCount == 0)
						pathTable.add(new ConstraintTree.FieldNode(field, i));
				}
				else {
					(new String[1])[0] = "Object of type "
							+ fields.get(i).getClass()
							+ " is invalid in the Fields Collection";
				}
			}
		}

		SchemaUtil.registerId(getId(), this, r.getIdMap());

		addToOwner(r.getOwner());

		return errorCount;
	}

	@Override
	public final void setParent(SchemaComponent parent)
	{
		super.setParent(parent);

		if (selector != null) {
			selector.setParent(this);
		}

		for (SchemaComponent current : fields) {
			current.setParent(this);
		}
	}
}
