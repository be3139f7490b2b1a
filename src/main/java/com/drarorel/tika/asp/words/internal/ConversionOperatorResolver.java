/*
 * Chooses a conversion operator from MemberFilter's candidates to convert sourceType into
 * targetType. A candidate qualifies only if it has one parameter, is named op_Explicit or
 * op_Implicit, the source converts to its parameter type, and its return type converts to the
 * target. pick first has each ConversionSide resolve the most specific matching type at its end.
 * It then runs the base pick with m_usingReference false, and again with it true if nothing was
 * chosen. prefers favours a candidate whose by-reference state fits the current pass and whose
 * types equal both resolved types. resolve must run before matchesCandidate, which reads the
 * stored best candidate.
 */
package com.drarorel.tika.asp.words.internal;

final class ConversionOperatorResolver extends MemberFilter
{
	ConversionOperatorResolver(TypeDescriptor sourceType, TypeDescriptor targetType)
	{
		super(new TypeDescriptor[]
		{
			sourceType
		});

		sourceType.isNull();
		targetType.isNull();

		m_from = new SourceSide(this, sourceType);
		m_to = new TargetSide(this, targetType);
	}

	@Override
	protected final boolean matches(MemberCandidate operator)
	{
		if (!isConvertible(operator))
		{
			return false;
		}

		if (!m_from.accepts(operator))
		{
			return false;
		}

		if (!m_to.accepts(operator))
		{
			return false;
		}
		return true;
	}

	private static boolean isConvertible(MemberCandidate operator)
	{
		// The index is a position in conversionNames: 0 means op_Explicit and 1 means op_Implicit.
		// Any other result falls through to false.
		switch (conversionNames.indexOf(operator.getName()))
		{
		case 0:
		case 1:
			if (operator.getParameters().length == 1)
			{
				return true;
			}
			break;
		}

		return false;
	}

	@Override
	public final MemberCandidate pick()
	{
		// This guard also protects both resolve calls below, because they iterate getCandidates.
		if (getCandidates() == null)
		{
			return null;
		}

		// If either end has no exact or uniquely best type, no operator can be chosen.
		if (!m_from.resolve())
		{
			return null;
		}

		if (!m_to.resolve())
		{
			return null;
		}

		// Try candidates without reference first, then those with it.
		m_usingReference = false;
		MemberCandidate picked = super.pick();
		if (picked == null)
		{
			m_usingReference = true;
			picked = super.pick();
		}
		return picked;
	}

	@Override
	protected final boolean prefers(MemberCandidate newCandidate, MemberCandidate selectedCandidate)
	{
		// The selection is replaced only when the new candidate fits the current pass and the
		// selected one does not. When both fit, the earlier candidate is kept.
		if (matchesPhase(newCandidate))
		{
			if (!matchesPhase(selectedCandidate))
			{
				return true;
			}
		}

		return false;
	}

	private boolean matchesPhase(MemberCandidate operator)
	{
		// This restricts the first pass to candidates that are not by-reference and the second
		// pass to those that are.
		if (isByReference(operator) != m_usingReference)
		{
			return false;
		}

		if (!m_from.matchesCandidate(operator))
		{
			return false;
		}

		if (!m_to.matchesCandidate(operator))
		{
			return false;
		}
		return true;
	}

	/**
	 * m_from works on an operator's parameter type and m_to on its return type.
	 */
	private ConversionSide m_from;
	private ConversionSide m_to;

	/**
	 * Only pick sets this flag: false on the first pass, true on the retry. It is read through
	 * matchesPhase.
	 */
	private boolean m_usingReference;

	/**
	 * One end of a conversion. typeOf extracts the operator's type at this end, and m_targetType
	 * is the type that end must fit. resolve stores the winning candidate in m_bestCandidate.
	 */
	abstract static class ConversionSide
	{
		protected ConversionSide(ConversionOperatorResolver owner, TypeDescriptor typeRef)
		{
			m_owner = owner;
			m_targetType = typeRef;
		}

		abstract boolean accepts(MemberCandidate operator);

		final boolean resolve()
		{
			m_bestCandidate = findCandidate();
			if (m_bestCandidate != null)
			{
				return true;
			}
			return false;
		}

		private MemberCandidate findCandidate()
		{
			// A candidate whose value class is identical to the target wins at once. Otherwise
			// each candidate sets at most one flag: the subtype flag when isAssignable(target,
			// candidate type) holds, or else the supertype flag when the reverse holds. selectBest
			// then receives both flags.
			boolean hasSubtypeMatch = false;
			boolean hasSupertypeMatch = false;
			MemberCandidate exactMatch = null;
			for (MemberCandidate operator : m_owner.getCandidates())
			{
				TypeDescriptor candidateTypeRef = typeOf(operator);
				if (m_targetType.getValueClass() == candidateTypeRef.getValueClass())
				{
					exactMatch = operator;
					break;
				}
				if (NodeUtils.isAssignable(m_targetType, candidateTypeRef))
				{
					hasSubtypeMatch = true;
				}
				else if (NodeUtils.isAssignable(candidateTypeRef, m_targetType))
				{
					hasSupertypeMatch = true;
				}
			}

			if (exactMatch != null)
			{
				return exactMatch;
			}

			if (hasSubtypeMatch || hasSupertypeMatch)
			{
				return selectBest(hasSubtypeMatch, hasSupertypeMatch);
			}

			return null;
		}

		protected abstract MemberCandidate selectBest(boolean hasSubTypeMatch, boolean hasSuperTypeMatch);

		/**
		 * Returns the one candidate that is compatible in the given direction and better than
		 * every other compatible candidate. Candidates whose type equals the current best's type
		 * are skipped, so same-typed overloads do not count as ambiguity. A second distinct winner
		 * makes the result null.
		 */
		protected final MemberCandidate findUnique(boolean searchingSupertype)
		{
			MemberCandidate best = null;
			for (MemberCandidate alternative : m_owner.getCandidates())
			{
				if (best != null && sameType(best, alternative))
				{
					continue;
				}

				if (!isUniqueCandidate(alternative, searchingSupertype))
				{
					continue;
				}

				if (best != null)
				{
					return null;
				}
				best = alternative;
			}
			return best;
		}

		private boolean isUniqueCandidate(MemberCandidate candidate, boolean searchingSupertype)
		{
			if (!isCompatible(candidate, searchingSupertype))
			{
				return false;
			}
			for (MemberCandidate alternative : m_owner.getCandidates())
			{
				if (candidate == alternative)
				{
					continue;
				}
				if (!isCompatible(alternative, searchingSupertype))
				{
					continue;
				}
				if (!isBetter(candidate, alternative, searchingSupertype))
				{
					return false;
				}
			}
			return true;
		}

		private boolean isCompatible(MemberCandidate candidate, boolean searchingSupertype)
		{
			// The flag swaps which side is passed to isAssignable as the super type. When the flag
			// is set, the target is the super side and the candidate's type is the sub side. When
			// it is clear, the roles are reversed.
			TypeDescriptor subType = searchingSupertype ? typeOf(candidate) : m_targetType;
			TypeDescriptor superType = searchingSupertype ? m_targetType : typeOf(candidate);

			return NodeUtils.isAssignable(superType, subType);
		}

		private boolean isBetter(MemberCandidate candidate, MemberCandidate alternative, boolean searchingSupertype)
		{
			// When the flag is set, candidate's type must be the first isAssignable argument and
			// alternative's type the second. When it is clear, alternative's type comes first, so
			// candidate must be the most derived type.
			MemberCandidate currentBest = searchingSupertype ? alternative : candidate;
			TypeDescriptor alternativeType = typeOf(searchingSupertype ? candidate : alternative);
			TypeDescriptor currentBestType = typeOf(currentBest);

			return NodeUtils.isAssignable(alternativeType, currentBestType);
		}

		final boolean matchesCandidate(MemberCandidate operator)
		{
			return sameType(m_bestCandidate, operator);
		}

		private boolean sameType(MemberCandidate t0, MemberCandidate t1)
		{
			if (typeOf(t0).getValueClass() == typeOf(t1).getValueClass())
			{
				return true;
			}
			return false;
		}

		protected abstract TypeDescriptor typeOf(MemberCandidate operator);

		protected final ConversionOperatorResolver getOwner()
		{
			return m_owner;
		}

		protected final TypeDescriptor getTargetType()
		{
			return m_targetType;
		}

		private ConversionOperatorResolver m_owner;
		private TypeDescriptor m_targetType;
		private MemberCandidate m_bestCandidate;
	}

	static final class SourceSide extends ConversionSide
	{
		SourceSide(ConversionOperatorResolver owner, TypeDescriptor fromTypeRef)
		{
			super(owner, fromTypeRef);
		}

		@Override
		final boolean accepts(MemberCandidate operator)
		{
			// The source type must convert to the operator's parameter type.
			return NodeUtils.canConvert(getTargetType(), typeOf(operator));
		}

		@Override
		protected final MemberCandidate selectBest(boolean hasSubTypeMatch, boolean hasSuperTypeMatch)
		{
			// Searches with the flag set whenever some parameter type fell on the subtype side of
			// the source.
			return findUnique(hasSubTypeMatch);
		}

		@Override
		protected final TypeDescriptor typeOf(MemberCandidate operator)
		{
			return getOwner().getParameterType(operator, 0);
		}
	}

	static final class TargetSide extends ConversionSide
	{
		TargetSide(ConversionOperatorResolver owner, TypeDescriptor toTypeRef)
		{
			super(owner, toTypeRef);
		}

		@Override
		final boolean accepts(MemberCandidate operator)
		{
			// The operator's return type must convert to the target type.
			return NodeUtils.canConvert(typeOf(operator), getTargetType());
		}

		@Override
		protected final MemberCandidate selectBest(boolean hasSubTypeMatch, boolean hasSuperTypeMatch)
		{
			// Searches with the flag set only when no return type fell on the supertype side of
			// the target.
			return findUnique(!hasSuperTypeMatch);
		}

		@Override
		protected final TypeDescriptor typeOf(MemberCandidate operator)
		{
			return getOwner().getReturnType(operator);
		}
	}

	/**
	 * The order of these names fixes the indices 0 and 1 that isConvertible tests.
	 */
	private static final KeywordTable conversionNames = new KeywordTable("op_Explicit", "op_Implicit");
}
