/*
 * Mutable bean whose accessors read and write two fields directly, without checks; the
 * pricing_plan accessors use the pricingPlan field.
 */
package tika.words;

public class SubscriptionPricingPlan {
    private Long id;
    private GroupNode pricingPlan;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public GroupNode getPricing_plan() {
        return pricingPlan;
    }

    public void setPricing_plan(GroupNode pricing_plan) {
        this.pricingPlan = pricing_plan;
    }
}
