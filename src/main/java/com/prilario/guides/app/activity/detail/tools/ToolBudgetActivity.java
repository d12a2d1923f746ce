/*
 * Shows a city's budget card: the action bar title, then five sections (daily cost, low, mid and
 * high tiers, money) filled from a Budget passed as the "KEY_INTENT_BUDGET" serializable extra.
 * onCreate calls getIntentData before any section is read. Each section follows the same pattern:
 * its texts are set only when its data is complete, and otherwise its whole container is set to
 * GONE. The home arrow leads back.
 */
package com.prilario.guides.app.activity.detail.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.model.Budget;
import com.prilario.guides.app.model.BudgetItem;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.Utils;

public final class ToolBudgetActivity extends BaseActivity {
    /**
     * Filled only by getIntentData; onCreate reads it without a null check, so the starting intent
     * is expected to carry the budget extra.
     */
    public Budget budget;
    LinearLayout llBudgetHigh;
    LinearLayout llBudgetLow;
    LinearLayout llBudgetMid;
    LinearLayout llDailyCost;
    LinearLayout llMoney;

    TextView tvTitleActivity;
    TextView tvBudgetHighBody;
    TextView tvBudgetHighTitle;
    TextView tvBudgetLowBody;
    TextView tvBudgetLowTitle;
    TextView tvBudgetMidBody;
    TextView tvBudgetMidTitle;
    TextView tvDailyCostBody;
    TextView tvDailyCostTitle;
    TextView tvMoneyBody;
    TextView tvMoneyTitle;

    /**
     * Builds an explicit intent with no extras; the caller must add the budget under
     * "KEY_INTENT_BUDGET" before starting it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ToolBudgetActivity.class);
        return intent;
    }

    private void getIntentData() {
        // The extra is cast to Budget, so it must have been put as a Budget.
        if (getIntent() != null && getIntent().hasExtra("KEY_INTENT_BUDGET")) {
            this.budget = (Budget) getIntent().getSerializableExtra("KEY_INTENT_BUDGET");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        BudgetItem low;
        BudgetItem mid;
        BudgetItem high;
        super.onCreate(bundle);
        setContentView(R.layout.activity_budget);
        // Enables the up arrow in the support action bar; its tap arrives in onOptionsItemSelected
        // as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(Utils.getHomeAsUpIndicator(this, 0.0f));
        tvTitleActivity = findViewById(R.id.title_actionbar);
        tvTitleActivity.setVisibility(View.VISIBLE);
        FontUtils.setFont(tvTitleActivity, 2);
        tvTitleActivity.setText(R.string.tool_budget_title);
        // Must run before the sections below, which all read this.budget.
        getIntentData();
        llDailyCost = findViewById(R.id.ll_daily_cost);
        llBudgetLow = findViewById(R.id.ll_budget_low);
        llBudgetMid = findViewById(R.id.ll_budget_mid);
        llBudgetHigh = findViewById(R.id.ll_budget_high);
        llMoney = findViewById(R.id.ll_money);
        // Daily cost needs both title and description. The check that follows is the exact
        // negation of this one, so the row is either filled or hidden, never shown empty.
        if (!(this.budget.getTitle() == null || this.budget.getDesc() == null)) {
            tvDailyCostTitle = findViewById(R.id.tv_daily_cost_titile);
            FontUtils.setFont(tvDailyCostTitle);
            tvDailyCostTitle.setText(this.budget.getTitle());
            tvDailyCostBody = findViewById(R.id.tv_daily_cost_body);
            FontUtils.setFont(tvDailyCostBody);
            tvDailyCostBody.setText(this.budget.getDesc());
        }
        if (this.budget.getTitle() == null || this.budget.getDesc() == null) {
            llDailyCost.setVisibility(View.GONE);
        }
        // The inner assignment captures getLow() into low for the texts below; low.getTitle() and
        // low.getDesc() must both be non-null. Titles get setFont with style 2, bodies the
        // one-argument form.
        if (!(this.budget.getLow() == null || (low = this.budget.getLow()) == null || low.getTitle() == null || low.getDesc() == null)) {
            tvBudgetLowTitle = findViewById(R.id.tv_budget_low_titile);
            FontUtils.setFont(tvBudgetLowTitle, 2);
            tvBudgetLowTitle.setText(low.getTitle());
            tvBudgetLowBody = findViewById(R.id.tv_budget_low_body);
            FontUtils.setFont(tvBudgetLowBody);
            tvBudgetLowBody.setText(low.getDesc());
        }
        // Hides the low tier when anything the block above needed is missing, e.g. a tier with a
        // title but a null description.
        if (this.budget.getLow() == null || this.budget.getLow().getTitle() == null || this.budget.getLow().getDesc() == null) {
            llBudgetLow.setVisibility(View.GONE);
        }
        // Same show-or-hide pattern as the low tier, for the mid tier.
        if (!(this.budget.getMid() == null || (mid = this.budget.getMid()) == null || mid.getTitle() == null || mid.getDesc() == null)) {
            tvBudgetMidTitle = findViewById(R.id.tv_budget_mid_titile);
            FontUtils.setFont(tvBudgetMidTitle, 2);
            tvBudgetMidTitle.setText(mid.getTitle());
            tvBudgetMidBody = findViewById(R.id.tv_budget_mid_body);
            FontUtils.setFont(tvBudgetMidBody);
            tvBudgetMidBody.setText(mid.getDesc());
        }
        if (this.budget.getMid() == null || this.budget.getMid().getTitle() == null || this.budget.getMid().getDesc() == null) {
            llBudgetMid.setVisibility(View.GONE);
        }
        // The high tier reads getTop(); same show-or-hide pattern.
        if (!(this.budget.getTop() == null || (high = this.budget.getTop()) == null || high.getTitle() == null || high.getDesc() == null)) {
            tvBudgetHighTitle = findViewById(R.id.tv_budget_high_titile);
            FontUtils.setFont(tvBudgetHighTitle, 2);
            tvBudgetHighTitle.setText(high.getTitle());
            tvBudgetHighBody = findViewById(R.id.tv_budget_high_body);
            FontUtils.setFont(tvBudgetHighBody);
            tvBudgetHighBody.setText(high.getDesc());
        }
        if (this.budget.getTop() == null || this.budget.getTop().getTitle() == null || this.budget.getTop().getDesc() == null) {
            llBudgetHigh.setVisibility(View.GONE);
        }
        // Money differs from the other sections: an empty string also counts as missing, and the
        // text is parsed as HTML rather than set as plain text.
        if (this.budget.getMoney() != null && !this.budget.getMoney().equals("")) {
            tvMoneyTitle = findViewById(R.id.tv_money_titile);
            FontUtils.setFont(tvMoneyTitle);
            tvMoneyBody = findViewById(R.id.tv_money_body);
            FontUtils.setFont(tvMoneyBody);
            // The two-argument fromHtml exists only from API 24 (N); older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvMoneyBody.setText(Html.fromHtml(this.budget.getMoney(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvMoneyBody.setText(Html.fromHtml(this.budget.getMoney()));
            }
        }
        if (this.budget.getMoney() == null || this.budget.getMoney().equals("")) {
            llMoney.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true for every item, so all menu selections are marked handled; only home acts, by
     * going back.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
