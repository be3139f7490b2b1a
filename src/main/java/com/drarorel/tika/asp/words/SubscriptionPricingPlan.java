/*
 * Plain holder pairing a Long plan identifier with an ItemGroup, with getters and setters that
 * read and write the fields without checks.
 */
package com.drarorel.tika.asp.words;

public class SubscriptionPricingPlan {

	private Long planId ;
	
	private  ItemGroup pricingPlan;

	public Long getId() {
		return planId;
	}

	public void setId(Long id) {
		this.planId = id;
	}

	public ItemGroup getPricing_plan() {
		return pricingPlan;
	}

	public void setPricing_plan(ItemGroup pricing_plan) {
		this.pricingPlan = pricing_plan;
	}
	
	
}
