/*
 * Shows the upgrade screen. It themes the layout from the saved theme preference and connects a
 * SubscriptionManager, and once products load it reveals the action button, which opens a bottom
 * sheet offering two plans. In that sheet, the cards and radio buttons share two Runnables that
 * check one plan and rewrite the shared text views, and the pay button buys whichever plan's radio
 * is checked. Separately, ad-free callbacks from the base class put a price on a NoAdsSideTabView,
 * reserve padding for it, and hide it again once the licence is enabled.
 */
package com.dranotia.skitracker.pro;

import ads.banner.Purchase;
import app.base.BaseAdActivity;

import app.subscription.FeatureFlags;
import app.subscription.PlanInfo;
import app.subscription.PriceUtils;
import app.subscription.SubscriptionListener;
import app.subscription.SubscriptionManager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.views.ScrollViewExt;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.dranotia.skitracker.interfaces.ScrollViewListener;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The activity is its own click, scroll and subscription listener, so views and the
 * SubscriptionManager call back into the methods below.
 */
public class ProActivity extends BaseAdActivity implements View.OnClickListener, ScrollViewListener, SubscriptionListener {
    private SubscriptionManager billingManager2;
    private boolean licensedBefore; // the ad-free licence as it was before the store's answers are stored
    private View progressView;
    private AppCompatButton actionButton;
    private ScrollViewExt scrollView;
    private View scrollUpButton;
    private View scrollDownButton;
    private View promoView;
    private NoAdsSideTabView sideTab;
    private BottomSheetDialog bottomSheet;
    private ColorTheme theme;
    private int accentColor;
    private int textColor;
    /**
     * Set only in onProductsLoaded, and until then updateSubscribeButton leaves the button text
     * alone.
     */
    private boolean pricesReady;

    private void applySystemBars() {
        View root = findViewById(R.id.rootLayout);
        // The cast assumes a plain colour background, which applyThemeColors sets with
        // setBackgroundColor during onCreate, before onResume runs this.
        int color = ((ColorDrawable) root.getBackground()).getColor();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        // Themes that are not dark get one flag, plus a second one from API 26 up, while dark
        // themes pass zero, which clears any flags set earlier.
        int flags = !isDarkTheme() ? 8192 : 0;
        if (!isDarkTheme() && Build.VERSION.SDK_INT >= 26) {
            flags |= 16;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void applyThemeColors() {
        // Any theme other than DARK or BLACK falls back to white.
        int bg = this.theme == ColorTheme.DARK ? ContextCompat.getColor(this, R.color.colorPrimaryDark) : this.theme == ColorTheme.BLACK ? Color.BLACK : Color.WHITE;
        findViewById(R.id.rootLayout).setBackgroundColor(bg);
        tintViewTree(findViewById(R.id.container));
        ((TextView) findViewById(R.id.txtHeaderMain)).setTextColor(this.textColor);
        ((ImageView) findViewById(R.id.pro_close_icon)).setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        ((ImageView) this.scrollUpButton).setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        ((ImageView) this.scrollDownButton).setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        if (this.isDarkTheme()) {
            findViewById(R.id.pro_action_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorButtonDark));
        }
    }

    /**
     * Fills one plan's texts. With a trial on the regular plan, it shows the trial-days button
     * text, shows the price label, formats a zero amount in the plan's currency and puts a dated
     * end-of-trial note before the underlined cancel note. Otherwise it shows the plan's price, or
     * the fixed zero-price string for the alternative plan.
     */
    private void bindPlanText(PlanInfo plan, boolean altPlan, TextView buttonText, TextView priceView, TextView priceLabel, TextView disclaimer, TextView cancelText) {
        // True only when the alternative plan is off and the plan reports a positive trial length,
        // so a 7-day trial on the regular plan sets it and any trial on the alternative plan does
        // not.
        boolean trialUsed = !altPlan && plan.getTrialDays() > 0L;
        buttonText.setText(trialUsed ? this.getString(R.string.sub_start_trial_days, (int) plan.getTrialDays()) : this.getString(R.string.pro_plan_header));
        priceLabel.setVisibility(trialUsed ? View.VISIBLE : View.GONE);
        if (altPlan) {
            priceView.setText(R.string.price_zero);
        } else {
            priceView.setText(trialUsed ? this.formatPrice(plan.getCurrencyCode()) : plan.getPrice());
        }
        cancelText.setText(altPlan ? R.string.pro_start_free : trialUsed ? R.string.pro_start_trial : R.string.pro_subscribe);
        SpannableString cancelClickable = new SpannableString(this.getString(R.string.sub_cancel_note_sub));
        cancelClickable.setSpan(new UnderlineSpan(), 0, cancelClickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (trialUsed) {
            Calendar cal = Calendar.getInstance();
            // The long trial length is narrowed to int and added to the current date to give the
            // end date.
            cal.add(5, (int) plan.getTrialDays());
            String dateFormatted = DateFormat.getDateInstance(2).format(cal.getTime());
            // The dated note and the cancel note are joined by one space, and the underline covers
            // only the cancel note.
            SpannableStringBuilder spannable = new SpannableStringBuilder(this.getString(R.string.sub_cancel_note_trial, dateFormatted)).append(" ").append(cancelClickable);
            disclaimer.setText(spannable);
        } else {
            disclaimer.setText(cancelClickable);
        }
    }

    /**
     * Formats zero with the default locale's currency pattern. An invalid or null code makes
     * Currency.getInstance throw, and the fallback is then "0 " plus the symbol, which itself
     * falls back to the raw code.
     */
    private String formatPrice(String currencyCode) {
        try {
            java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance();
            nf.setCurrency(java.util.Currency.getInstance(currencyCode));
            return nf.format(0L);
        } catch (Exception e) {
            return "0 " + getCurrencySymbol(currencyCode);
        }
    }

    private String getCurrencySymbol(String code) {
        try {
            return java.util.Currency.getInstance(code).getSymbol();
        } catch (Exception e) {
            return code;
        }
    }

    /**
     * Must run after setContentView and after accentColor is set, since updateHeaderText reads
     * that colour.
     */
    private void initViews() {
        this.progressView = findViewById(R.id.progressBarContainer);
        this.actionButton = findViewById(R.id.btnAction);
        this.actionButton.setOnClickListener(this);
        this.scrollView = findViewById(R.id.scrollView);
        this.scrollView.setScrollViewListener(this);
        this.scrollUpButton = findViewById(R.id.scrollUpButton);
        this.scrollDownButton = findViewById(R.id.scrollDownButton);
        this.scrollUpButton.setOnClickListener(this);
        this.scrollDownButton.setOnClickListener(this);
        // Arrow visibility is worked out after the scroll view has been laid out, when it and its
        // child report real sizes.
        this.scrollView.post(this::updateScrollArrows);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.closeButtonCircle).setOnClickListener(this);
        this.promoView = findViewById(R.id.promoLayout);
        TextView promoText = findViewById(R.id.txtPromo);
        promoText.setText(this.getText(R.string.system_promotion_text));
        if (Build.VERSION.SDK_INT >= 29) {
            promoText.setJustificationMode(1);
        }
        this.sideTab = findViewById(R.id.sideTab);
        this.sideTab.setOnBuyClickListener(() -> onBuyClicked());
        this.updateHeaderText();
    }

    private boolean isDarkTheme() {
        return this.theme == ColorTheme.DARK || this.theme == ColorTheme.BLACK;
    }

    /**
     * The side tab slides away and the padding reserved for it in layoutSideTab is removed, and
     * the thanks toast and result code appear only when success is true.
     */
    private void handlePurchaseResult(boolean success) {
        this.sideTab.hideAnimated();
        this.setScrollPaddingEnd(0);
        if (success) {
            Toast.makeText(this, R.string.msg_thanks_for_support, Toast.LENGTH_LONG).show();
            this.setResult(37);
        }
    }

    /**
     * The tab gets a price and is shown only while the activity is not finishing and neither the
     * licence nor a subscription is active.
     */
    private void onProductLoaded(Purchase product) {
        if (!this.isFinishing() && !SettingsPrefs.isLicensed(this) && !FeatureFlags.isSubscriptionActive(this)) {
            this.sideTab.setPrice(product.getPrice());
            this.layoutSideTab();
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        this.finish();
    }

    /**
     * Cancelling the dialog, for example with back, closes the screen just as the OK button does.
     */
    private void onExitCancelled(DialogInterface dialog) {
        this.finish();
    }

    /**
     * Buys the first card's offer when its radio is checked, and otherwise the second card's
     * offer.
     */
    private void onSubscribeClick(AppCompatRadioButton abButton, PlanInfo aSub, PlanInfo bSub, View btn) {
        this.billingManager2.launchPurchase(this, abButton.isChecked() ? aSub.getOfferId() : bSub.getOfferId());
    }

    private void onManageClick(View btn) {
        this.openSubscriptionManagement();
    }

    private void selectFirstPlan(AppCompatRadioButton fRButton, AppCompatRadioButton sRButton, PlanInfo plan, boolean altPlan, TextView buttonText, TextView priceLabel, TextView disclaimer, TextView cancelText, AppCompatButton payButton) {
        fRButton.setChecked(true);
        sRButton.setChecked(false);
        this.bindPlanText(plan, altPlan, buttonText, priceLabel, disclaimer, cancelText, payButton);
    }

    public static void selectPlan(ProActivity context, AppCompatRadioButton fRButton, AppCompatRadioButton sRButton, PlanInfo plan, boolean altPlan, TextView buttonText, TextView priceLabel, TextView disclaimer, TextView cancelText, AppCompatButton payButton) {
        context.selectSecondPlan(fRButton, sRButton, plan, altPlan, buttonText, priceLabel, disclaimer, cancelText, payButton);
    }

    /**
     * otherRunnable passes the radio buttons in swapped order, so the first parameter here is the
     * second card's radio, and this checks it and unchecks the first card's.
     */
    private void selectSecondPlan(AppCompatRadioButton fRButton, AppCompatRadioButton sRButton, PlanInfo plan, boolean altPlan, TextView buttonText, TextView priceLabel, TextView disclaimer, TextView cancelText, AppCompatButton payButton) {
        fRButton.setChecked(true);
        sRButton.setChecked(false);
        this.bindPlanText(plan, altPlan, buttonText, priceLabel, disclaimer, cancelText, payButton);
    }

    /**
     * The view is ignored, so a radio button and its card container both run the same selection
     * Runnable.
     */
    private static void dispatchFirstClick(Runnable firstClick, View view) {
        firstClick.run();
    }

    private static void dispatchSecondClick(Runnable firstClick, View view) {
        firstClick.run();
    }

    private static void dispatchThirdClick(Runnable secondClick, View view) {
        secondClick.run();
    }

    private static void dispatchFourthClick(Runnable secondClick, View view) {
        secondClick.run();
    }

    private void launchPurchase(PlanInfo plan, View v) {
        this.billingManager2.launchPurchase(this, plan.getOfferId());
    }

    /**
     * Runs once the sheet is shown and removes the bottom-sheet container's own background and
     * tint. The null check covers a layout without that container.
     */
    private void clearSheetBackground(DialogInterface dialog) {
        View sheet = this.bottomSheet.findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundColor(Color.TRANSPARENT);
            sheet.setBackgroundTintList((ColorStateList) null);
        }
    }

    /**
     * Opens the store's subscription page for this app's product. If no activity can handle that,
     * it tries the general subscriptions page, and if that fails too, nothing happens.
     */
    private void openSubscriptionManagement() {
        String productId = this.billingManager2.getProductId();
        String uriStr = "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + this.getPackageName();
        try {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uriStr)));
        } catch (ActivityNotFoundException e) {
            try {
                this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions")));
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    private int resolveTextColor() {
        switch (this.theme) {
            case DARK: {
                return ContextCompat.getColor(this, R.color.colorTextLight);
            }
            case BLACK: {
                return Color.WHITE;
            }
        }
        return Color.BLACK;
    }

    /**
     * Only the right padding changes and the other three sides are kept. layoutSideTab widens it
     * to make room for the tab, and handlePurchaseResult sets it back to zero.
     */
    private void setScrollPaddingEnd(int paddingPx) {
        View scroll = findViewById(R.id.container);
        scroll.setPadding(scroll.getPaddingLeft(), scroll.getPaddingTop(), paddingPx, scroll.getPaddingBottom());
    }

    /**
     * Picks the intro or the regular monthly and yearly plans according to the alternative-plan
     * flag, themes the sheet and builds its header and price texts. It then wires both cards so
     * that choosing one rewrites the shared views, and runs fullRunnable once so the first card
     * starts selected.
     */
    private void setupPlanSheet(BottomSheetDialog dialog) {
        PlanInfo subBSimple;
        PlanInfo subASimple;
        boolean altPlan = FeatureFlags.isAltPlanEnabled(this);
        if (altPlan) {
            subASimple = this.billingManager2.getMonthlyIntroPlan();
            subBSimple = this.billingManager2.getYearlyIntroPlan();
        } else {
            subASimple = this.billingManager2.getMonthlyPlan();
            subBSimple = this.billingManager2.getYearlyPlan();
        }
        View card1 = dialog.findViewById(R.id.card1);
        TextView fHeaderText = (TextView) dialog.findViewById(R.id.txtCard1HeaderTitle);
        TextView fPrimaryText = (TextView) dialog.findViewById(R.id.txtCard1Primary);
        TextView fPriceLabel = (TextView) dialog.findViewById(R.id.txtCard1Price);
        TextView fBottomNote = (TextView) dialog.findViewById(R.id.txtCard1Bottom);
        TextView sPrimaryText = (TextView) dialog.findViewById(R.id.txtCard2Primary);
        TextView sSavings = (TextView) dialog.findViewById(R.id.txtCard2Savings);
        TextView sPriceLabel = (TextView) dialog.findViewById(R.id.txtCard2Price);
        TextView fPriceText = (TextView) dialog.findViewById(R.id.txtManage);
        AppCompatRadioButton fRButton = (AppCompatRadioButton) dialog.findViewById(R.id.rbCard1);
        AppCompatRadioButton sRButton = (AppCompatRadioButton) dialog.findViewById(R.id.rbCard2);
        AppCompatButton payButton = (AppCompatButton) dialog.findViewById(R.id.btnPlanAction);
        // Only the first card gets a themed background, and the light theme keeps the layout's
        // default.
        if (this.theme == ColorTheme.DARK) {
            card1.setBackgroundResource(R.drawable.bg_sub_card_dark);
        } else if (this.theme == ColorTheme.BLACK) {
            card1.setBackgroundResource(R.drawable.bg_sub_card_black);
        }
        if (this.isDarkTheme()) {
            dialog.findViewById(R.id.toggleGroup).setBackgroundResource(R.drawable.bg_toggle_dark);
            // Every id listed here must exist in the sheet layout, or findViewById returns null
            // and setTextColor throws.
            int[] ids = new int[]{R.id.txtCard1HeaderTitle, R.id.txtCard1Primary, R.id.txtCard1Price, R.id.txtCard1Bottom, R.id.txtCard1Bottom2, R.id.txtCard1Bottom3, R.id.txtCard2Savings, R.id.txtCard2Price, R.id.txtManage};
            for (int id : ids) {
                TextView textView = (TextView) dialog.findViewById(id);
                textView.setTextColor(this.textColor);
            }
        }
        CompoundButtonCompat.setButtonTintList(fRButton, ColorStateList.valueOf(this.accentColor));
        CompoundButtonCompat.setButtonTintList(sRButton, ColorStateList.valueOf(this.accentColor));
        String aHeaderText = this.getString(R.string.pro_plan_header);
        SpannableString format = new SpannableString(aHeaderText);
        String proText = this.getString(R.string.system_pro_text2);
        // If a translation of the header lacks the phrase, the index is -1 and the header stays
        // unstyled. Otherwise everything from the phrase to the end is bold and accent-coloured.
        int highlightStart = aHeaderText.lastIndexOf(proText);
        if (highlightStart >= 0) {
            format.setSpan(new StyleSpan(Typeface.BOLD), highlightStart, aHeaderText.length(), 0);
            format.setSpan(new ForegroundColorSpan(accentColor), highlightStart, aHeaderText.length(), 0);
        }
        fHeaderText.setText(format);

        // Only a positive discount adds the "save N%" suffix, so zero or a negative value shows
        // the plain label.
        int discount = PriceUtils.discountPercent(subASimple.getPriceMicros(), subBSimple.getPriceMicros());
        sPrimaryText.setText(discount > 0 ? this.getString(R.string.no_subscription) + " | " + this.getString(R.string.save) + " " + discount + "%" : this.getString(R.string.no_subscription));
        String monthlyPriceOnly = PriceUtils.formatAmount(subASimple.getPriceMicros()) + " " + this.getCurrencySymbol(subASimple.getCurrencyCode());
        String fPriceFirst = this.getString(R.string.sub_auto_renew) + subASimple.getPrice() + this.getString(R.string.per_month);
        String fPriceSecond = fPriceFirst + " (" + monthlyPriceOnly + this.getString(R.string.drop) + ")";
        SpannableStringBuilder priceSpan = new SpannableStringBuilder(fPriceSecond);
        // Bold and the accent colour cover only the renewal sentence, so with a 30-character first
        // part, characters 0 to 29 are styled and the bracketed amount stays plain.
        priceSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, fPriceFirst.length(), 0);
        priceSpan.setSpan(new ForegroundColorSpan(this.accentColor), 0, fPriceFirst.length(), 0);
        sSavings.setText((CharSequence) priceSpan);
        sPriceLabel.setText(subBSimple.getPrice() + this.getString(R.string.drop));
        fPriceText.setOnClickListener(this::onManageClick);
        // Both Runnables pass the first card's text views, so choosing either plan rewrites the
        // same views.
        Runnable fullRunnable = () -> this.selectFirstPlan(fRButton, sRButton, subASimple, altPlan, fPrimaryText, fPriceLabel, fBottomNote, fPriceText, payButton);
        Runnable otherRunnable = () -> this.selectSecondPlan(sRButton, fRButton, subBSimple, altPlan, fPrimaryText, fPriceLabel, fBottomNote, fPriceText, payButton);
        fRButton.setOnClickListener(v -> ProActivity.dispatchFirstClick(fullRunnable, v));
        ((View) dialog.findViewById(R.id.card1Container)).setOnClickListener(v -> ProActivity.dispatchSecondClick(fullRunnable, v));
        sRButton.setOnClickListener(v -> ProActivity.dispatchThirdClick(otherRunnable, v));
        ((View) dialog.findViewById(R.id.card2Container)).setOnClickListener(v -> ProActivity.dispatchFourthClick(otherRunnable, v));
        fullRunnable.run();
        sPrimaryText.setOnClickListener(v -> this.launchPurchase(subASimple, v));
        payButton.setOnClickListener(v -> this.onSubscribeClick(fRButton, subASimple, subBSimple, v));
    }

    /**
     * A new dialog is built on each call and kept in bottomSheet, which onDestroy and onSubscribed
     * dismiss. setupPlanSheet runs after setContentView so its lookups find the inflated views.
     */
    private void showPlanSheet() {
        this.bottomSheet = new BottomSheetDialog((Context) this, R.style.ProBottomSheet);
        this.bottomSheet.setContentView(R.layout.dialog_subscription);
        this.setupPlanSheet(this.bottomSheet);
        this.bottomSheet.setOnShowListener(this::clearSheetBackground);
        this.bottomSheet.show();
    }

    /**
     * Reserves padding equal to the handle width plus an 8 dp peek, minus the small spacing,
     * clamped at zero. At density 2.0 the peek is 16 px, so a 40 px handle with 8 px spacing gives
     * 48 px.
     */
    private void layoutSideTab() {
        int hiddenPeekPx = Math.round(8.0f * getResources().getDisplayMetrics().density);
        int scrollOffset = getResources().getDimensionPixelSize(R.dimen.popup_spacing_small);
        int paddingEndNeeded = Math.max(0, this.sideTab.getHandleWidth() + hiddenPeekPx - scrollOffset);
        this.setScrollPaddingEnd(paddingEndNeeded);
        this.sideTab.show();
    }

    /**
     * A depth-first walk that never tints a ViewGroup itself. It tints only leaf ImageViews and
     * TextViews, and TextView subclasses such as buttons also match the TextView test.
     */
    private void tintViewTree(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                this.tintViewTree(vg.getChildAt(i));
            }
        } else if (root instanceof ImageView) {
            ((ImageView) root).setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        } else if (root instanceof TextView) {
            ((TextView) root).setTextColor(this.textColor);
        }
    }

    /**
     * Needs at least one child in the scroll view. The up arrow's state follows whether scrollY is
     * above zero, and the down arrow's state follows whether any content lies below the viewport.
     * For example, a child ending at 2000 px in an 800 px view scrolled to 1200 leaves 0
     * remaining.
     */
    private void updateScrollArrows() {
        int childBottom = this.scrollView.getChildAt(this.scrollView.getChildCount() - 1).getBottom();
        int scrollViewBottom = this.scrollView.getHeight() + this.scrollView.getScrollY();
        int remainingPx = childBottom - scrollViewBottom;
        this.scrollUpButton.setVisibility(this.scrollView.getScrollY() <= 0 ? 4 : 0);
        this.scrollDownButton.setVisibility(remainingPx <= 0 ? 4 : 0);
    }

    /**
     * Builds main text, a space, then the highlight phrase. Only the phrase is bold,
     * accent-coloured and 1.33 times larger, because the spans start at the main text's length
     * plus one, so a 10-character main text is styled from index 11.
     */
    private void updateHeaderText() {
        boolean altPlan = FeatureFlags.isAltPlanEnabled(this);
        String mainText = this.getString(altPlan ? R.string.app_name : R.string.system_pro_text1);
        String highlightText = this.getString(R.string.system_pro_text2);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mainText + " " + highlightText);
        int start = mainText.length() + 1;
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(accentColor), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.33f), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) this.findViewById(R.id.txtHeaderMain)).setText(spannableStringBuilder);
        ((TextView) this.findViewById(R.id.txtSubheaderText)).setText(altPlan ? R.string.sub_sugg_text_alt_on : R.string.sub_sugg_text_alt_off);
        this.promoView.setVisibility(FeatureFlags.isPromoEnabled(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Under the alternative plan the label is the free-start text. Otherwise it is the trial text
     * or the subscribe text, depending on whether the regular monthly plan has a positive trial.
     */
    private void updateSubscribeButton() {
        if (!this.pricesReady) {
            return;
        }
        if (FeatureFlags.isAltPlanEnabled(this)) {
            this.actionButton.setText(R.string.pro_start_free);
        } else {
            this.actionButton.setText(this.billingManager2.getMonthlyPlan().getTrialDays() > 0L ? R.string.pro_start_trial : R.string.pro_subscribe);
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        this.updateScrollArrows();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.licensedBefore = SettingsPrefs.isLicensed(this);
        super.initActivityCompat(savedInstanceState, 2052);
        this.setContentView(R.layout.activity_subscriptions);
        this.theme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences((Context) this).getInt("theme", 0));
        this.accentColor = ContextCompat.getColor(this, R.color.colorText);
        this.textColor = this.resolveTextColor();
        this.initViews();
        this.applyThemeColors();
        // Created after the views exist, with this activity as its listener, so its callbacks can
        // update them.
        this.billingManager2 = new SubscriptionManager((Context) this, true, this);
        this.billingManager2.connect();
    }

    @Override
    protected void onDestroy() {
        if (this.billingManager2 != null) {
            this.billingManager2.disconnect();
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.applySystemBars();
        // Re-read on every resume, so a changed setting takes effect when the user returns, and
        // otherwise a window flag is cleared.
        boolean keepOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false);
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(128);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnAction) {
            this.showPlanSheet();
        } else if (id == R.id.scrollUpButton) {
            // Each arrow scrolls by half the visible height, for example 400 px for an 800 px
            // view, and the scroll change updates the arrows through onScrollChanged.
            this.scrollView.smoothScrollBy(0, -(this.scrollView.getHeight() / 2));
        } else if (id == R.id.scrollDownButton) {
            this.scrollView.smoothScrollBy(0, this.scrollView.getHeight() / 2);
        } else if (id == R.id.close_btn || id == R.id.closeButtonCircle) {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back collapses an expanded side tab first, and leaves the screen only when the tab is
        // already collapsed.
        if (this.sideTab.isExpanded()) {
            this.sideTab.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onProductsLoaded() {
        // Set before the update, since updateSubscribeButton returns early while it is false.
        this.pricesReady = true;
        this.progressView.setVisibility(View.GONE);
        this.actionButton.setVisibility(View.VISIBLE);
        this.updateSubscribeButton();
    }

    @Override
    public void onUnavailable() {
        this.progressView.setVisibility(View.GONE);
        // The spinner is hidden even when the activity is finishing, but a finishing activity
        // shows no dialog.
        if (this.isFinishing()) {
            return;
        }
        new AlertDialog.Builder((Context) this).setMessage(R.string.cannot_connect_to_google_play).setPositiveButton(R.string.au_ok, (dialog, which) -> this.onExitConfirmed(dialog, which)).setOnCancelListener(dialog -> this.onExitCancelled(dialog)).show();
    }

    @Override
    public void onStatusChanged(boolean isActive) {
        this.updateHeaderText();
        this.updateSubscribeButton();
    }

    @Override
    public void onSubscribed() {
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
        }
        // The sheet is dismissed first so it does not outlive the activity being finished.
        this.setResult(27);
        this.finish();
    }

    @Override
    protected void onAdFreePurchased(Purchase product) {
        super.onAdFreePurchased(product);
        // Store callbacks may arrive off the main thread, so the view work is posted with
        // runOnUiThread.
        this.runOnUiThread(() -> this.onProductLoaded(product));
    }

    @Override
    protected void onAdFreeEnabled() {
        // Read before the base class handles the new licence, so success is true only when no
        // licence was held when the screen was created.
        boolean success = !this.licensedBefore;
        super.onAdFreeEnabled();
        this.runOnUiThread(() -> this.handlePurchaseResult(success));
    }

    @Override
    protected void onPremiumActivated() {
        super.onPremiumActivated();
        this.runOnUiThread(this::updateHeaderText);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a press that starts outside an expanded tab collapses it, and returning true
        // consumes that press so the view beneath it gets no click.
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.sideTab.isExpanded() && !this.sideTab.isTouchInside(event.getRawX(), event.getRawY())) {
            this.sideTab.collapse();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
