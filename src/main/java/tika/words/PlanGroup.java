/*
 * Groups subscription pricing plans under an id and a title. The plan list is created with the
 * object and has no setter, so callers add plans through the live list that getPlans returns.
 */
package tika.words;

import java.util.ArrayList;

final class PlanGroup
{
	// region ACCESSORS

	public final Long getId()
	{
		return id;
	}

	public final void setId(Long id)
	{
		this.id = id;
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String value)
	{
		title = value;
	}

	public final java.util.List<SubscriptionPricingPlan> getPlans()
	{
		return plans;
	}

	// endregion

	// region FIELDS

	private Long id;
	private String title;

	private java.util.List<SubscriptionPricingPlan> plans = new ArrayList<SubscriptionPricingPlan>();

	// endregion
}
