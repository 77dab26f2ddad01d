package altitude.alarm.erol.apps;

import altitude.alarm.erol.apps.bill.BillManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;

/**
 * Paywall screen offering four subscription plans: online or all, each monthly or yearly. The
 * chosen SKU is either bought here or handed back to the caller, depending on the
 * "purchase_in_place" extra.
 */
public class promote_inapp extends AppCompatActivity implements View.OnClickListener {

    private BillManager billManager;

    String purchaseType;

    private PlanIds planIds;

    public void back(View view) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    public void buy(View view) {

        // With the in-place flag set, the purchase starts here and no result is set, so the caller
        // receives whatever result the activity finishes with by default. Without it, the caller
        // gets result code 29 and must run the purchase itself using the "PURCHASE_TYPE" extra.
        if (purchaseInPlace) {
            // do an in-place purchase attempt from this activity
            billManager.purchase(purchaseType);
        }else {
            // set the right purchase package and finish activity
            Intent intent = new Intent();
            intent.putExtra("PURCHASE_TYPE", purchaseType);
            setResult(29, intent);
        }

        // finish() runs in both branches, so an in-place purchase is started just before this
        // activity closes.
        finish();
    }

    /**
     * Read only in onCreate from the "purchase_in_place" extra, so it is false when the extra is
     * absent.
     */
    private boolean purchaseInPlace = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_inapp);

        purchaseInPlace = getIntent().getBooleanExtra("purchase_in_place", false);

        // The flag picks between the primary and secondary SKU sets. Every SKU lookup below
        // depends on it, so planIds must be built before purchaseType or any price key.
        planIds = new PlanIds(config.AppConfig.Flags.isPrimarySkuSet());
        // Online monthly is the default plan. buy() sends it if no card is ever tapped, which
        // matches the initial plan text set below.
        purchaseType = PlanIds.getOnlineMonthlySku(planIds); //default
        bindCardClicks();

        // The connection starts here but is never awaited. buy() can therefore call purchase()
        // before the connection is ready.
        billManager = new BillManager(this);
        billManager.startConnection();

        TextView promotionPlanDesc = findViewById(R.id.promotion_plan_desc);
        String promotionDescription = getString(R.string.PAYWALL_FEATURE_ADS)
                + getString(R.string.PAYWALL_FEATURE_ADS_U) + " " + getString(R.string.PAYWALL_FEATURE_ADS_BLOCK);

        promotionPlanDesc.setText(promotionDescription);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (sharedPref!=null) {

            // Prices and labels are read from the keys that BillManager writes, "<sku>_price" and
            // "<sku>_full". A key that was never written gives "", so the card then shows only "/<month>".
            onlineMonthlyPrice  = sharedPref.getString(PlanIds.getOnlineMonthlySku(planIds) + "_price", "");
            onlineYearlyPrice   = sharedPref.getString(PlanIds.getOnlineYearlySku(planIds) + "_price", "");
            allMonthlyPrice     = sharedPref.getString(PlanIds.getAllMonthlySku(planIds) + "_price", "");
            allYearlyPrice      = sharedPref.getString(PlanIds.getAllYearlySku(planIds) + "_price", "");

            // The "_full" labels fill the plan price line. The "_price" values fill the card texts.
            onlineMonthlyLabel  = sharedPref.getString(PlanIds.getOnlineMonthlySku(planIds) + "_full", "");
            onlineYearlyLabel   = sharedPref.getString(PlanIds.getOnlineYearlySku(planIds) + "_full", "");
            allMonthlyLabel     = sharedPref.getString(PlanIds.getAllMonthlySku(planIds) + "_full", "");
            allYearlyLabel      = sharedPref.getString(PlanIds.getAllYearlySku(planIds) + "_full", "");

            ((TextView) findViewById(R.id.textViewOnlineMonthly)).setText(String.format("%s/%s", onlineMonthlyPrice, getString(R.string.MONTH)) );
            ((TextView) findViewById(R.id.textViewOnlineYearly)).setText(String.format("%s / %s", onlineYearlyPrice, getString(R.string.MONTH)) );
            ((TextView) findViewById(R.id.textViewAllMonthly)).setText(String.format("%s/%s", allMonthlyPrice, getString(R.string.MONTH)) );
            ((TextView) findViewById(R.id.textViewAllYearly)).setText(String.format("%s / %s", allYearlyPrice, getString(R.string.MONTH)) );

            // initial values : online monthly subscription
            TextView promotionPlanName = (TextView) findViewById(R.id.promotion_plan_name);
            // These initial texts match the card1 (online monthly) branch of onClick. If the
            // default plan changes, both places must change together.
            TextView promotionPlanPrice = (TextView) findViewById(R.id.promotion_plan_price);
            promotionPlanName.setText(getString(R.string.PAYWALL_PRO_1));
            promotionPlanPrice.setText(String.format("%s %s %s", getString(R.string.PAYWALL_PRO_3), onlineMonthlyLabel, getString(R.string.PAYWALL_PRO_4)));

        }
    }

    @Override
    public void onClick(View view) {
        // Cards are matched to plans by id: card0 online yearly, card1 online monthly, card2 all
        // yearly, card3 all monthly. bindCardClicks and the switch below rely on this mapping.
        MaterialCardView cardViewOnlineMonthly = findViewById(R.id.card1);
        MaterialCardView cardViewOnlineYearly = findViewById(R.id.card0);
        MaterialCardView cardViewAllMonthly= findViewById(R.id.card3);
        MaterialCardView cardViewAllYearly = findViewById(R.id.card2);

        TextView promotionPlanName = (TextView) findViewById(R.id.promotion_plan_name);
        TextView promotionPlanPrice = (TextView) findViewById(R.id.promotion_plan_price);
        TextView promotionPlanDesc = (TextView) findViewById(R.id.promotion_plan_desc);
        TextView promotionBuyButton = (TextView) findViewById(R.id.promotion_plan_buy_button);

        // Each branch highlights one card, dims the other three and sets purchaseType. Ids not
        // listed here leave purchaseType and the texts unchanged.
        switch (view.getId()) {
            case R.id.card0: // 12 months online
                highlightCard(cardViewOnlineYearly);
                dimCards(cardViewOnlineMonthly, cardViewAllMonthly, cardViewAllYearly);
                purchaseType = PlanIds.getOnlineYearlySku(planIds);
                promotionPlanName.setText(getString(R.string.PAYWALL_PRO_1));
                // Yearly plans end their price line with PAYWALL_PRO_2, and monthly plans end with
                // PAYWALL_PRO_4.
                promotionPlanPrice.setText(String.format("%s %s %s", getString(R.string.PAYWALL_PRO_3), onlineYearlyLabel, getString(R.string.PAYWALL_PRO_2)));
                promotionPlanDesc.setText(getString(R.string.PAYWALL_FEATURE_ADS) + getString(R.string.PAYWALL_FEATURE_ADS_U) + " " + getString(R.string.PAYWALL_FEATURE_ADS_BLOCK));
                promotionBuyButton.setText(R.string.PAYWALL_BUTTON_FREE_TRIAL);
                promotionBuyButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryNight4));
                break;
            case R.id.card1: // 1 month online
                highlightCard(cardViewOnlineMonthly);
                dimCards(cardViewOnlineYearly, cardViewAllYearly, cardViewAllMonthly);
                purchaseType = PlanIds.getOnlineMonthlySku(planIds);
                promotionPlanName.setText(getString(R.string.PAYWALL_PRO_1));
                promotionPlanPrice.setText(String.format("%s %s %s", getString(R.string.PAYWALL_PRO_3), onlineMonthlyLabel, getString(R.string.PAYWALL_PRO_4)));
                promotionPlanDesc.setText(getString(R.string.PAYWALL_FEATURE_ADS) + getString(R.string.PAYWALL_FEATURE_ADS_U) + " " + getString(R.string.PAYWALL_FEATURE_ADS_BLOCK));
                promotionBuyButton.setText(R.string.PAYWALL_BUTTON_FREE_TRIAL);
                promotionBuyButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryNight4));
                break;
            case R.id.card2: // 12 months all
                highlightCard(cardViewAllYearly);
                dimCards(cardViewOnlineYearly, cardViewOnlineMonthly, cardViewAllMonthly);
                purchaseType = PlanIds.getAllYearlySku(planIds);
                promotionPlanName.setText(getString(R.string.PAYWALL_PRO_1));
                promotionPlanPrice.setText(String.format("%s %s %s", getString(R.string.PAYWALL_PRO_3), allYearlyLabel, getString(R.string.PAYWALL_PRO_2)));
                promotionPlanDesc.setText(getString(R.string.PAYWALL_FEATURE_ADS) + getString(R.string.PAYWALL_FEATURE_ALL_U) + " " + getString(R.string.PAYWALL_FEATURE_ALL_BLOCK));
                promotionBuyButton.setText(R.string.PAYWALL_BUTTON_BUY);
                promotionBuyButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccentNight));
                break;
            case R.id.card3: // 1 month all
                highlightCard(cardViewAllMonthly);
                dimCards(cardViewOnlineYearly, cardViewOnlineMonthly, cardViewAllYearly);
                purchaseType = PlanIds.getAllMonthlySku(planIds);
                promotionPlanName.setText(getString(R.string.PAYWALL_PRO_1));
                promotionPlanPrice.setText(String.format("%s %s %s", getString(R.string.PAYWALL_PRO_3), allMonthlyLabel, getString(R.string.PAYWALL_PRO_4)));
                promotionPlanDesc.setText(getString(R.string.PAYWALL_FEATURE_ADS) + getString(R.string.PAYWALL_FEATURE_ALL_U) + " " + getString(R.string.PAYWALL_FEATURE_ALL_BLOCK));
                promotionBuyButton.setText(R.string.PAYWALL_BUTTON_BUY);
                promotionBuyButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccentNight));
                break;
        }
    }

    private void highlightCard(MaterialCardView card) {
        card.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.keypadAccentText));
        card.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.paywallDarkDay1));
    }

    /**
     * Applies the unselected colours to exactly three cards. Callers pass every card except the
     * one highlighted.
     */
    private void dimCards(MaterialCardView card1, MaterialCardView card2, MaterialCardView card3) {
        card1.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryNight4));
        card1.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));

        card2.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryNight4));
        card2.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));

        card3.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryNight4));
        card3.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));

    }

    // Costs
    String onlineMonthlyPrice = "";
    String onlineYearlyPrice =  "";
    String allMonthlyPrice =    "";
    String allYearlyPrice =     "";
    // Price labels
    private String onlineMonthlyLabel = "";
    private String onlineYearlyLabel =  "";
    private String allMonthlyLabel =    "";
    private String allYearlyLabel =     "";

    // SKU ids of the four subscription plans
    private static class PlanIds {

        private final String onlineMonthlySku;
        private final String onlineYearlySku;
        private final String allMonthlySku;
        private final String allYearlySku;

        /**
         * true selects the PrimarySkus names, false selects the SecondarySkus names. Either way
         * each SKU string is an enum constant name().
         */
        public PlanIds(boolean isEstonian) {

            if (isEstonian) {
                onlineMonthlySku = ResourceHelper.PrimarySkus.subs_access_altlas_1_month_online.name();
                onlineYearlySku = ResourceHelper.PrimarySkus.subs_access_altlas_12_month_online.name();
                allMonthlySku = ResourceHelper.PrimarySkus.subs_access_altlas_1_month_all.name();
                allYearlySku = ResourceHelper.PrimarySkus.subs_access_altlas_12_month_all.name();
            }else{
                onlineMonthlySku = ResourceHelper.SecondarySkus.subs_access_altlas_1_month_online_b.name();
                onlineYearlySku = ResourceHelper.SecondarySkus.subs_access_altlas_12_month_online_b.name();
                // In the secondary set, the "all" plans map to the *_pro_b SKUs.
                allMonthlySku = ResourceHelper.SecondarySkus.subs_access_altlas_1_month_pro_b.name();
                allYearlySku = ResourceHelper.SecondarySkus.subs_access_altlas_12_month_pro_b.name();
            }
        }

        static String getOnlineMonthlySku(PlanIds planIds) {
            return planIds.onlineMonthlySku;
        }

        static String getOnlineYearlySku(PlanIds planIds) {
            return planIds.onlineYearlySku;
        }

        static String getAllMonthlySku(PlanIds planIds) {
            return planIds.allMonthlySku;
        }

        static String getAllYearlySku(PlanIds planIds) {
            return planIds.allYearlySku;
        }
    }

    /**
     * All four cards share this activity as their listener. onClick tells them apart by view id.
     */
    private void bindCardClicks() {
        ((MaterialCardView) findViewById(R.id.card1)).setOnClickListener(this); // online monthly
        ((MaterialCardView) findViewById(R.id.card0)).setOnClickListener(this); // online yearly
        ((MaterialCardView) findViewById(R.id.card3)).setOnClickListener(this); // all monthly
        ((MaterialCardView) findViewById(R.id.card2)).setOnClickListener(this); // all yearly
    }
}
