/*
 * Holds the license key and merchant id handed to the billing processor, plus product ids; the
 * yearly ids also match the plan names compared against saved memberships.
 */
package fm.player.premium;

public class BillingConstants {
    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    public static final String SUBSCRIPTION_ID_GOLD_PLAN_YEARLY = "gold_plan_yearly";
    public static final String SUBSCRIPTION_ID_PLATINUM_PLAN_YEARLY = "platinum_plan_yearly";
    public static final String SUBSCRIPTION_ID_PLATINUM_PLAN_MONTHLY = "platinum_plan_monthly";
}
