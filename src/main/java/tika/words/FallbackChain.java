/*
 * Holds a primary and a secondary resolved declaration, an enabled flag and a link to a parent
 * chain, and hands each declaration out only when it passes checks. resolvePrimary returns null
 * when the primary is absent or has the same value as the primary of the nearest ancestor marked
 * as default. resolveSecondary returns null when the secondary is absent or has the same value as
 * the primary.
 */
package tika.words;

final class FallbackChain
{
	FallbackChain(ResolvedDeclaration primary, ResolvedDeclaration secondary, boolean enabled, FallbackChain parent,
			boolean isDefault)
	{
		this.primary = primary;
		this.enabled = enabled;
		this.parent = parent;
		this.isDefault = isDefault;
		this.secondary = secondary;
	}

	final Declaration resolvePrimary()
	{
		if (isPrimaryMissing() || isPrimaryConflicting())
			return null;

		return primary;
	}

	final Declaration resolveSecondary()
	{
		if (isSecondaryMissing() || isSecondaryConflicting())
			return null;

		return secondary;
	}

	private ResolvedDeclaration findDefaultFallback()
	{
		// The walk starts at the parent, so this chain's own isDefault flag is never checked; with
		// no default ancestor the result is null.
		for (FallbackChain curr = parent; curr != null; curr = curr.parent)
		{
			if (curr.isDefault)
				return curr.primary;
		}

		return null;
	}

	private boolean isPrimaryMissing()
	{
		if (primary == null)
			return true;

		return false;
	}

	private boolean isPrimaryConflicting()
	{
		ResolvedDeclaration cachedDeclaration = findDefaultFallback();

		if ((primary == null) && (cachedDeclaration == null))
		{
			return true;
		}

		// A primary equal in value to the inherited default counts as conflicting, so
		// resolvePrimary drops it.
		if ((primary != null) && (cachedDeclaration != null))
		{
			if (primary.getValue().equalsValue(cachedDeclaration.getValue()))
			{
				return true;
			}
		}

		return false;
	}

	private boolean isSecondaryMissing()
	{
		if (secondary == null)
			return true;

		return false;
	}

	private boolean isSecondaryConflicting()
	{
		// Without both declarations there is nothing to compare, so this is not a conflict; a
		// missing secondary is already rejected by isSecondaryMissing.
		if (isSecondaryMissing() || isPrimaryMissing())
			return false;

		if (primary.getValue().equalsValue(secondary.getValue()))
			return true;

		return false;
	}

	final ResolvedDeclaration getPrimary()
	{
		return primary;
	}

	final ResolvedDeclaration getSecondary()
	{
		return secondary;
	}

	final boolean isEnabled()
	{
		return enabled;
	}

	private FallbackChain parent;
	private ResolvedDeclaration primary;
	private ResolvedDeclaration secondary;
	private boolean enabled;
	private boolean isDefault;
}
