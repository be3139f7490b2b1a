/*
 * Groups subscription pricing plans under an id and a code; the plan list is created empty and
 * getPlans returns it directly, so callers add plans to it in place.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class PlanGroup {

    private java.util.List<SubscriptionPricingPlan> plans;
    /**
     * Read and written through getId and setId.
     */
    private Long groupId;
    private String code;

    PlanGroup() {
        this.plans = new ArrayList<SubscriptionPricingPlan>();
    }

    public final Long getId() {
        return this.groupId;
    }

    public final void setId(Long value) {
        this.groupId = value;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setCode(String value) {
        this.code = value;
    }

    public final java.util.List<SubscriptionPricingPlan> getPlans() {
        return this.plans;
    }
}
