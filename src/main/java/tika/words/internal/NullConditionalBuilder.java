/*
 * Builds null-conditional access chains such as a?.b.c?.d. Each conditional step opens a ChainLink
 * whose slot variable stands in for the operand, and later plain steps wrap that link's
 * expression, so only conditional steps add null checks. A builder must start from one of the
 * static factories, because a plain step reads mLast and build needs at least one link. build
 * packs the links into a NullConditionalValue, which feeds each step's result into the next link's
 * slot at evaluation time.
 */
package tika.words.internal;

final class NullConditionalBuilder
{
	static NullConditionalBuilder forMember(Expression root, String name, Scope scope)
	{
		return(new NullConditionalBuilder(root).appendMember(true, name, scope));
	}

	static NullConditionalBuilder forIndexer(Expression root, Expression[] indexes, Scope scope)
	{
		return(new NullConditionalBuilder(root).appendIndexer(true, indexes, scope));
	}

	static NullConditionalBuilder forMethod(Expression root, String name, Expression[] arguments, Scope scope)
	{
		return(new NullConditionalBuilder(root).appendMethod(true, name, arguments, scope));
	}

	private NullConditionalBuilder(Expression root)
	{
		mRoot = root;
	}

	final NullConditionalBuilder appendMember(boolean conditional, String name, Scope scope)
	{
		// With conditional false, the member access wraps the current link's expression and adds
		// no null check.
		return(setLastValue(MemberAccess.create(appendConditional(conditional), name, scope)));
	}

	final NullConditionalBuilder appendIndexer(boolean conditional, Expression[] indexes, Scope scope)
	{
		return(setLastValue(IndexExpression.create(appendConditional(conditional), indexes, scope)));
	}

	final NullConditionalBuilder appendMethod(boolean conditional, String name, Expression[] arguments, Scope scope)
	{
		return(setLastValue(MethodAccess.create(appendConditional(conditional), name, arguments, scope)));
	}

	private NullConditionalBuilder setLastValue(Expression expression)
	{
		// The new access replaces the link's expression, so consecutive plain accesses nest, each
		// taking the previous one as its operand.
		mLast.expression = expression;
		return(this);
	}

	// Starts a new link whose slot holds the operand's value; the next access reads from that slot.
	private Expression appendConditional(boolean conditional)
	{
		if (!conditional)
		{
			return(mLast.expression);
		}

		// The first conditional step reads from the root; later ones read from the previous link's
		// full expression.
		Expression operand = (mLast != null ? mLast.expression : mRoot);

		// Operands whose isNotCollectionOnly is false are rejected here, before any link is added.
		if (!operand.isNotCollectionOnly())
		{
			throw new StateTransitionException(MessageFormatter.format("Can not use null-conditional access on a value of type '{0}'.", operand.getValueType()));
		}

		ForEachVariable ex;

		// The slot is typed from the operand, so accesses built on it resolve against the
		// operand's type.
		ex = ForEachVariable.create(Checks.getVariableType(operand, true), null);

		ChainLink link = new ChainLink(ex);

		if (mLast != null)
		{
			mLast.next = link;
		}
		mLast = link;

		if (mFirst == null)
		{
			mFirst = link;
		}
		return(mLast.slot);
	}

	final Expression build()
	{
		// When the last expression fails isNotCollectionOnly, its type goes through
		// TypeUtils.toWrapper, since the chain can yield null.
		Class resultType = mLast.expression.isNotCollectionOnly() ? mLast.expression.getValueType() : TypeUtils.toWrapper(mLast.expression.getValueType());

		return(new NullConditionalValue(resultType, mFirst, mRoot, mLast.expression));
	}

	final Expression getCurrentValue()
	{
		return(mLast.expression);
	}

	static final class NullConditionalValue extends Expression
	{
		NullConditionalValue(Class type, ChainLink links, Expression root, Expression target)
		{
			super(type);

			mLinks = links;
			mRoot = root;
			mTarget = target;
		}

		@Override
		public final Object evaluate() throws Exception
		{
			// For a?.b.c?.d, o starts as a; if a is usable, it goes into the first slot and o
			// becomes a.b.c; if that is usable, it goes into the second slot and o becomes d read
			// from it.
			Object o = mRoot.evaluate();

			for (ChainLink v = mLinks; v != null; v = v.next)
			{
				if (isNullOrInvalid(o))
				{
					return(null);
				}

				v.slot.setValue(o);
				o = v.expression.evaluate();
				// Clearing the slot after each step keeps it from holding a value beyond this
				// evaluation.
				v.slot.reset();
			}

			return(o);
		}

		private static boolean isNullOrInvalid(Object item)
		{
			if (item == null)
			{
				return(true);
			}

			// A value that exposes EnabledCheck and reports itself disabled ends the chain just as
			// null does.
			EnabledCheck n = Checks.export(item, EnabledCheck.class);

			if (n != null && !n.isEnabled())
			{
				return(true);
			}
			return(false);
		}

		@Override
		final String getNameInternal()
		{
			// Name, values, flags and fallback all come from the final target expression, so the
			// wrapper reports the same metadata as the last access.
			return((mTarget).getNameInternal());
		}

		@Override
		public final Object getValue()
		{
			return((mTarget).getValue());
		}

		@Override
		public final Object getRawValue()
		{
			return((mTarget).getRawValue());
		}

		@Override
		final boolean isReadOnlyFlag()
		{
			return((mTarget).isReadOnlyFlag());
		}

		@Override
		public final boolean isResolved()
		{
			return((mTarget).isResolved());
		}

		@Override
		final Object getFallbackValue()
		{
			return((mTarget).getFallbackValue());
		}

		@Override
		final boolean isConstantFlag()
		{
			return((mTarget).isConstantFlag());
		}

		private ChainLink mLinks;
		private Expression mRoot;
		private Expression mTarget;
	}

	static final class ChainLink
	{
		ChainLink(ForEachVariable slot)
		{
			this.slot = slot;
		}

		/**
		 * The slot receives the operand at evaluation time, expression reads from it, and next
		 * points to the link for the following conditional step.
		 */
		ForEachVariable slot;
		Expression expression;
		ChainLink next;
	}

	private Expression mRoot;
	private ChainLink mFirst, mLast;
}
