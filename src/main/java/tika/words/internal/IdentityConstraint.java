/*
 * Validates a schema identity constraint against a SchemaContext: it registers itself under its
 * name with an empty namespace, validates the selector and compiles it into a SelectorPath, then
 * validates each field and adds those without errors as FieldPaths keyed by their index. The
 * returned count sums its own errors and those of its expressions.
 */
package tika.words.internal;

public class IdentityConstraint extends AttributeSink
{
	// ///////////////////////////////////////////////////////////////////
	// /// Properties

	public IdentityConstraint()
	{
		qualifiedName = QName.EMPTY;
	}

	private AttributeList fields = new AttributeList();

	public final AttributeList getFields()
	{
		return fields;
	}

	private XPathExpression selector;

	public final XPathExpression getSelector()
	{
		return selector;
	}

	public final void setSelector(XPathExpression value)
	{
		selector = value;
	}

	private CompiledConstraint.SelectorPath fieldsCollector;

	// ///////////////////////////////////////////////////////////////////
	// /// Methods

	// error messages are built but not reported
	@Override
	public int validate(SchemaContext r)
	{
		// A constraint already validated in the context's current pass returns 0 without repeating
		// the work.
		if (getValidationId() == r.getValidationId())
			return 0;
		if (getName() == null)
		{
			(new String[1])[0] = "Required attribute name must be present";
		}
		else
		{
			String name;
			if (!XmlNames.isNCName(name = getName()))
				(new String[1])[0] = "attribute name must be NCName";
			else
			{
				qualifiedName = new QName(getName(), "");

				// On a duplicate name the constraint registered first stays in the table.
				if (r.getIdentityConstraints().contains(qualifiedName))
				{
					r.getIdentityConstraints().get(qualifiedName);
					(new String[1])[0] = MessageFormatter.format("There is already same named identity constraint in this namespace. Existing item is at {0}({1},{2})", 0);
				}
				else
				{
					r.getIdentityConstraints().add(qualifiedName, this);
				}
			}
		}

		if (selector == null)
		{
			(new String[1])[0] = "selector must be present";
			errorCount++;
		}
		else
		{
			selector.setIsSelector(true);
			errorCount += selector.validate(r);
			if (selector.errorCount == 0)
			{
				fieldsCollector = new CompiledConstraint.SelectorPath(selector);
			}
		}

		// Returning here skips the fields and leaves the validation id unset, so a later call
		// validates again.
		if (errorCount > 0)
			return errorCount;

		if (fields.getCount() != 0)
		{
			for (int i = 0; i < fields.getCount(); i++)
			{
				XPathExpression field;
				if ((field = (XPathExpression) fields.get(i)) != null)
				{
					errorCount += field.validate(r);
					// A field with errors is left out of the compiled path but the loop goes on,
					// and later fields keep their own index i.
					if (field.errorCount == 0)
						fieldsCollector.addField(new CompiledConstraint.FieldPath(field, i));
				}
				else
					(new String[1])[0] = "Object of type " + fields.get(i).getClass() + " is invalid in the Fields Collection";
			}
		}
		else
			(new String[1])[0] = "atleast one field value must be present";

		SchemaTypeUtil.registerId(getId(), this, r.getIdCollection());

		setValidationId(r.getValidationId());

		return errorCount;
	}

	@Override
	public final void accept(AttributeSink v)
	{
		super.accept(v);
		if (selector != null)
			selector.accept(this);
		for (AttributeSink field : fields)
			field.accept(this);
	}
}
