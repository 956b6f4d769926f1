/*
 * Renders one scan as a card and starts the game score-bar animations that go with it. The
 * two-argument constructor inflates the layout, binds the child views, then fills them in this
 * order: the availability notice, label and type, shop, price, the no-comparison state, the price
 * date, photo and add button, and finally the game branch that calls animateScoreBar and may set
 * up the "more expensive" alert. The constructor also stores scanDataLoaded, familyCode,
 * gameScanId and gameScanEan, and the click listeners read these later, at click time. setConcept
 * is meant to be called after construction with data, since it reads scanDataLoaded and can
 * override the no-comparison labels the constructor chose.
 */
package com.pelsanex.qelmc.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.GameShopNotifiedActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.dialogs.AddProductToListDialog;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.network.ProductPhotoLoader;
import com.pelsanex.qelmc.util.Preferences;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.text.DateFormat;
import java.util.Random;

/**
 * Card showing one scan result: product, price, shop, competitor-price state and game score.
 * Everything is filled once from the ScanDataLoaded passed in; without one, the card is left
 * unfilled.
 */
public class ScanResultView extends RelativeLayout {

    /**
     * Both values are in milliseconds. The flip animation runs from 1000 to 2000 ms and back from
     * 4000 to 5000 ms. The plus-one overlay starts at 2 * 1000 + 1250 = 3250 ms.
     */
    private final static int PRE_ANIMATION_START_DELAY = 1000;
    private final static int PRE_ANIMATION_DURATION = 1000;

    /**
     * The constructor sets this to false when it shows the no-prices state and passes it to
     * animateScoreBar. Only the PLUS_ONE_CHANCE path reads it, where false skips the star burst.
     */
    private boolean showAnimation = true;

    /**
     * Stays null when the one-argument constructor is used. onAddProductClicked and setConcept
     * dereference it, so they assume the card was built with data.
     */
    private ScanResultActivity.ScanDataLoaded scanDataLoaded;

    /**
     * Uses the device's short date pattern from android.text.format.DateFormat, so the price date
     * follows the user's locale.
     */
    private final DateFormat displayDateFormat;

    private final ScorebarView scorebarView;
    private final ImageView photoImage;
    private final TextView labelText;
    private final TextView typeText;
    private final TextView addButton;
    private final TextView localshopText;
    private final TextView resulttypeText;
    private final TextView priceText;
    private final TextView pricestarText;
    private final TextView priceDateText;
    private final TextView moreexpensiveText;
    private final View gamescanView;
    private final View moreexpensiveView;
    private final View otherpricesLabel;
    private final TextView duplicateText;
    private final TextView productAvailableAroundMeText;
    private final TextView noComparisonText;
    private final View scorebarLayout;
    private final TextView noPricesFoundLabel;
    private final TextView shopLabelText;
    private final TextView similarProductsLabel;
    private final TextView localShopSurfaceText;
    private final ImageView eleclercImage;

    /**
     * The listener reads scanDataLoaded when clicked, not when built. It is attached only after a
     * non-null scan was stored, so savedScan is available by then.
     */
    private final View.OnClickListener onAddProductClicked = v -> new AddProductToListDialog(getContext(), scanDataLoaded.savedScan).show();

    /**
     * Reads familyCode, which the constructor sets from the saved scan. The listener is attached
     * only to noComparisonText in the no-prices state. It opens MainActivity directly on the named
     * start fragment.
     */
    private final View.OnClickListener onLinkClicked = v -> {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("family_code", this.familyCode);
        intent.putExtra("start_fragment", "the_largest_prices_discrepancies");
        getContext().startActivity(intent);
    };

    /**
     * Needs a FragmentActivity context to reach the support FragmentManager; with any other
     * context the click does nothing. gameScanId and gameScanEan are assigned before this listener
     * is attached.
     */
    private final View.OnClickListener onMoreExpensiveClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getContext() != null && getContext() instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
                NotifyShopDialogFragment.newInstance(gameScanId, gameScanEan).show(fm, "NotifyShopDialog");
            }
        }
    };

    /**
     * Inflates and binds the card but fills nothing, because the scan data is null.
     */
    public ScanResultView(Context context) {
        this(context, null);
    }

    /**
     * Every view lookup must follow the inflate, and scanDataLoaded is stored before the early
     * return so the field is consistent in both cases.
     */
    public ScanResultView(Context context, ScanResultActivity.ScanDataLoaded scanData) {
        super(context);

        // Passing this as root attaches the inflated children directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.part_scanresult, this);

        scorebarView = findViewById(R.id.scorebar_view);
        photoImage = findViewById(R.id.photo_image);
        labelText = findViewById(R.id.label_text);
        typeText = findViewById(R.id.type_text);
        addButton = findViewById(R.id.add_button);
        localshopText = findViewById(R.id.localshop_text);
        resulttypeText = findViewById(R.id.resulttype_text);
        priceText = findViewById(R.id.price_text);
        pricestarText = findViewById(R.id.pricestar_text);
        priceDateText = findViewById(R.id.price_date_text);
        moreexpensiveText = findViewById(R.id.moreexpensive_text);
        gamescanView = findViewById(R.id.scanforgame_view);
        moreexpensiveView = findViewById(R.id.moreexpensive_view);
        otherpricesLabel = findViewById(R.id.otherprices_label);
        duplicateText = findViewById(R.id.duplicate_textview);
        productAvailableAroundMeText = findViewById(R.id.product_available_around_me_textview);
        noComparisonText = findViewById(R.id.no_comparison_text);
        scorebarLayout = findViewById(R.id.scorebar_layout);
        noPricesFoundLabel = findViewById(R.id.no_rivals_prices_found_label);
        shopLabelText = findViewById(R.id.eleclerc_text);
        similarProductsLabel = findViewById(R.id.similar_products_label);
        localShopSurfaceText = findViewById(R.id.localshopsurface_text);
        eleclercImage = findViewById(R.id.eleclerc_image);

        scanDataLoaded = scanData;

        // Built once from the context so every date shown by this card uses the same format.
        displayDateFormat = android.text.format.DateFormat.getDateFormat(context);

        // Without scan data (the one-argument constructor) the card stays as inflated.
        if (scanData == null) {
            return;
        }

        Preferences preferences = Preferences.from(context);

        // May be null when no shop is selected. Long.equals(null) is then false, so the scan
        // counts as coming from another shop.
        final Long shopId = preferences.getSelectedShopId();

        // The notice shows only when the scan's shop differs from the selected shop and the case
        // code is neither 0 nor 4. For example, scan shop 12, selected shop 15 and case code 2
        // make it VISIBLE; the same shops with case code 4 make it GONE.
        if (!Long.valueOf(scanData.savedScan.getShopId()).equals(shopId) && scanData.savedScan.getCaseCode() != 0 && scanData.savedScan.getCaseCode() != 4) {
            productAvailableAroundMeText.setVisibility(VISIBLE);
        } else {
            productAvailableAroundMeText.setVisibility(GONE);
        }

        labelText.setText(scanData.savedScan.getLabel());

        // Only the types "MN" and "MP" set typeText; any other type leaves the text from the
        // layout.
        if (scanData.savedScan.getProductType().equals("MN")) {
            typeText.setText(getContext().getString(R.string.home_type_mn));
        } else if (scanData.savedScan.getProductType().equals("MP")) {
            typeText.setText(getContext().getString(R.string.home_type_mp));
        }

        // The shop is optional; without it both shop texts keep their inflated values.
        if(scanData.shop != null){
            localshopText.setText(scanData.shop.getLabel());
            localShopSurfaceText.setText(scanData.shop.getSurface(getContext()));
        }

        resulttypeText.setText(scanData.savedScan.getResultTypeResource());

        // An exact comparison with 0 hides both the price and its star, so a scan with no price
        // shows neither.
        if (scanData.savedScan.getPriceFloat() == 0) {
            priceText.setVisibility(GONE);
            pricestarText.setVisibility(GONE);
        } else {
            priceText.setText(getContext().getString(R.string.scan_price, scanData.savedScan.getPriceFloat()));
            priceText.setVisibility(VISIBLE);
            pricestarText.setVisibility(VISIBLE);
        }

        // The no-prices state applies for case codes 3 and 4 whatever the prices, and for case
        // code 2 only when the competitor list is null or empty. For example, case 2 with one
        // competitor price takes the else branch. This branch also sets showAnimation, which later
        // decides whether the plus-one burst plays.
        if (((scanData.savedScan.getCompetitorPrices() == null || scanData.savedScan.getCompetitorPrices().size() == 0) && scanData.savedScan.getCaseCode() == 2) || scanData.savedScan.getCaseCode() == 3
                || scanData.savedScan.getCaseCode() == 4) {
            noPricesFoundLabel.setVisibility(VISIBLE);
            noComparisonText.setVisibility(VISIBLE);
            noComparisonText.setOnClickListener(onLinkClicked);
            showAnimation = false;
        } else {
            noPricesFoundLabel.setVisibility(GONE);
            noComparisonText.setVisibility(GONE);
            // Clears the link listener so the hidden text cannot open MainActivity.
            noComparisonText.setOnClickListener(null);
            showAnimation = true;
        }

        // With no date, priceDateText keeps its layout text rather than being hidden.
        if (scanData.savedScan.getPriceDate() != null) {
            priceDateText.setText(getContext().getString(R.string.scan_price_leclerc, displayDateFormat.format(scanData.savedScan.getPriceDate())));
        }

        // Must be set before any click on noComparisonText, whose listener reads it.
        familyCode = scanData.savedScan.getFamilyCode();

        addButton.setOnClickListener(onAddProductClicked);
        // The photo is looked up by the scan's EAN and delivered into photoImage by
        // ProductPhotoLoader.
        ProductPhotoLoader.displayProductPhoto(scanData.savedScan.getEan(), photoImage);
        addButton.setVisibility(View.VISIBLE);

        // Only ever switched to VISIBLE here, so when there are no competitor prices its
        // visibility is whatever the layout declares.
        if (scanData.savedScan.getCompetitorPrices() != null && !scanData.savedScan.getCompetitorPrices().isEmpty()) {
            otherpricesLabel.setVisibility(View.VISIBLE);
        }

        // Every branch below also keeps gamescanView GONE.
        gamescanView.setVisibility(View.GONE);

        if (Preferences.from(context).isGameV2Enabled()) {
            // With no game data, the scorebar is hidden only when there is also no player. A
            // signed-in player keeps the scorebar visible, but updatePoints is never called for
            // it.
            if (scanData.game == null) {
                if (scanData.player == null) {
                    // Not signed in ; hide scorebar
                    scorebarLayout.setVisibility(View.GONE);
                }
                gamescanView.setVisibility(View.GONE);
            } else {
                // Case code 7 is checked before the duplicate flag, so a duplicate scan with case
                // code 7 still gets MAX_SCANS_REACHED. Everything else gets PLUS_ONE_CHANCE. The
                // current points are truncated to int.
                if(scanData.savedScan.getCaseCode() == 7){
                    animateScoreBar(PreAnimationType.MAX_SCANS_REACHED, scanData.game.getScore().getCurrentPoints().intValue(), showAnimation);
                } else if(scanData.game.isDuplicate()){
                    animateScoreBar(PreAnimationType.ALREADY_SCANNED, scanData.game.getScore().getCurrentPoints().intValue(), showAnimation);
                } else {
                    animateScoreBar(PreAnimationType.PLUS_ONE_CHANCE, scanData.game.getScore().getCurrentPoints().intValue(), showAnimation);
                }

                // The candidate flag is a Boolean object; the null check comes first so that null
                // is treated as false instead of being unboxed.
                if (scanData.game.isCandidateForScanAlert() != null && scanData.game.isCandidateForScanAlert()) {
                    gamescanView.setVisibility(View.GONE);
                    moreexpensiveView.setVisibility(View.VISIBLE);

                    moreexpensiveText.setOnClickListener(onMoreExpensiveClicked);
                    moreexpensiveText.setText(getContext().getString(R.string.game_moreexpensive_scantext, scanData.game.getAlertPoints()));

                    // The scan id and EAN are kept for onMoreExpensiveClicked, which passes them
                    // to NotifyShopDialogFragment.
                    gameScanId = scanData.game.getScanId();
                    gameScanEan = scanData.savedScan.getEan();

                }
            }
        } else {
            // Game v2 disabled ; hide scorebar
            scorebarLayout.setVisibility(View.GONE);
            // With game v2 off, no score-bar animation runs at all.
            gamescanView.setVisibility(View.GONE);

            // "Show me more expensive products" without the game
            if (scanData.game != null && scanData.game.isCandidateForScanAlert() != null && scanData.game.isCandidateForScanAlert()) {
                // The alert can still be offered from game data, using a message without the
                // points count.
                gamescanView.setVisibility(View.GONE);
                moreexpensiveView.setVisibility(View.VISIBLE);

                moreexpensiveText.setOnClickListener(onMoreExpensiveClicked);
                moreexpensiveText.setText(getContext().getString(R.string.game_moreexpensive_scantext_no_game));

                gameScanId = scanData.game.getScanId();
                gameScanEan = scanData.savedScan.getEan();
            }

        }

    }

    /**
     * Sets the logo and label from the concept. For case code 2 with an empty competitor list, it
     * replaces the no-prices and no-comparison texts shown by the constructor with the
     * similar-products label. It reads scanDataLoaded, so it needs a card built with data.
     */
    public void setConcept(Concept concept){
        eleclercImage.setImageResource(concept.getLogo());
        shopLabelText.setText(concept.getLabel());

        // Showing similar products only once logo is ready
        if(scanDataLoaded.savedScan.getCaseCode() == 2 && scanDataLoaded.savedScan.getCompetitorPrices().isEmpty()){
            noComparisonText.setVisibility(GONE);
            noPricesFoundLabel.setVisibility(GONE);
            similarProductsLabel.setVisibility(VISIBLE);
        }
    }

    /**
     * NONE matches no branch in animateScoreBar, so passing it changes nothing.
     */
    private enum PreAnimationType { ALREADY_SCANNED, MAX_SCANS_REACHED, PLUS_ONE_CHANCE, NONE }

    /**
     * Flips between the score bar and duplicateText for ALREADY_SCANNED and MAX_SCANS_REACHED. For
     * PLUS_ONE_CHANCE it updates points and, when showAnimation is true, overlays a star burst and
     * a shrinking plus-one on the activity window.
     */
    private void animateScoreBar(PreAnimationType animationType, int points, final boolean showAnimation) {

        // Only the two flip types set a title; for the other types duplicateText keeps its current
        // text.
        switch (animationType) {
            case ALREADY_SCANNED:
                duplicateText.setText(R.string.game_dup_scantitle);
                break;
            case MAX_SCANS_REACHED:
                duplicateText.setText(R.string.game_maxpoint_scantitle);
                break;
        }

        // Pre animate score bar
        if (animationType == PreAnimationType.ALREADY_SCANNED || animationType == PreAnimationType.MAX_SCANS_REACHED) {


            // The new count is set before the flip, so the bar already shows it when it turns
            // back.
            scorebarView.updatePoints(points);
            AnimatorSet firstSetPre = new AnimatorSet();
            // The bar rotates away (0 to -180 degrees) and fades out while duplicateText rotates
            // in (180 to 0 degrees) and fades in, so the two look like the faces of one card.
            firstSetPre.playTogether(ObjectAnimator.ofFloat(scorebarView, "rotationX", 0, -180), ObjectAnimator.ofFloat(scorebarView, "alpha", 1, 0));
            AnimatorSet firstSetDuplicateText = new AnimatorSet();
            firstSetDuplicateText.playTogether(ObjectAnimator.ofFloat(duplicateText, "rotationX", 180, 0), ObjectAnimator.ofFloat(duplicateText, "alpha", 0, 1));


            AnimatorSet secondSetPre = new AnimatorSet();
            secondSetPre.playTogether(ObjectAnimator.ofFloat(scorebarView, "rotationX", -180, 0), ObjectAnimator.ofFloat(scorebarView, "alpha", 0, 1));
            AnimatorSet secondSetDuplicateText = new AnimatorSet();
            secondSetDuplicateText.playTogether(ObjectAnimator.ofFloat(duplicateText, "rotationX", 0, 180), ObjectAnimator.ofFloat(duplicateText, "alpha", 1, 0));


            // All four sets are started at once below; their start delays alone put them in order.
            // The text is fully shown from 2000 to 4000 ms, then both views flip back by 5000 ms.
            firstSetPre.setStartDelay(PRE_ANIMATION_START_DELAY);
            firstSetDuplicateText.setStartDelay(PRE_ANIMATION_START_DELAY);
            firstSetPre.setDuration(PRE_ANIMATION_DURATION);
            firstSetDuplicateText.setDuration(PRE_ANIMATION_DURATION);

            secondSetPre.setStartDelay(PRE_ANIMATION_START_DELAY * 4);
            secondSetDuplicateText.setStartDelay(PRE_ANIMATION_START_DELAY * 4);
            secondSetPre.setDuration(PRE_ANIMATION_DURATION);
            secondSetDuplicateText.setDuration(PRE_ANIMATION_DURATION);

            firstSetPre.start();
            firstSetDuplicateText.start();
            secondSetPre.start();
            secondSetDuplicateText.start();


        } else if (animationType == PreAnimationType.PLUS_ONE_CHANCE) {

            // Without animation the count is updated in place and nothing is added to the window.
            if(!showAnimation){
                scorebarView.updatePoints(points);
                return;
            }


            // Inflating with a root but without attaching gives the view layout params from its
            // XML. The position math below reads those params, and addContentView uses them.
            View plusOneView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.part_round_plus_one, this, false);

            Resources resources = getContext().getResources();
            // Subtracted from the vertical centre so the overlay sits higher by the navbar height.
            float navbarHeightPx = resources.getDimension(R.dimen.navbar_height);

            final AnimatorSet plusOneAnimatorSet = new AnimatorSet();

            scorebarView.updatePoints(points);

            // Simple way to get window size
            WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // The x value uses integer division before converting to float. For example,
            // widthPixels 1080 and view width 200 give 540 - 100 = 440.
            float plusOneX = displayMetrics.widthPixels / 2 - plusOneView.getLayoutParams().width / 2;
            float plusOneY = displayMetrics.heightPixels / 2f - plusOneView.getLayoutParams().height / 2 - navbarHeightPx;

            ViewHelper.setTranslationX(plusOneView, plusOneX);
            ViewHelper.setTranslationY(plusOneView, plusOneY);

            // This cast requires the view to be created with an Activity context; any other
            // context throws ClassCastException here.
            Activity activity = (Activity) getContext();
            final Window window = activity.getWindow();

            // Anim
            plusOneAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(plusOneView, "translationX", plusOneX, 0 - (plusOneView.getLayoutParams().width / 2)),
                    ObjectAnimator.ofFloat(plusOneView, "translationY", plusOneY, 0 - (plusOneView.getLayoutParams().height / 2)),
                    ObjectAnimator.ofFloat(plusOneView, "scaleX", 1, 0),
                    ObjectAnimator.ofFloat(plusOneView, "scaleY", 1, 0)
            );

            // Adds 25 star views to the window content, each with its own animation.
            for (int i = 0; i < 25; i++) {


                View winStarView = LayoutInflater.from(getContext()).inflate(R.layout.part_win_star, this, false);

                float starX = displayMetrics.widthPixels / 2f - winStarView.getLayoutParams().width / 2;
                float starY = displayMetrics.heightPixels / 2f - winStarView.getLayoutParams().height / 2 - navbarHeightPx;

                ViewHelper.setTranslationX(winStarView, starX);
                ViewHelper.setTranslationY(winStarView, starY);

                // Each star is added to the window right away, before its animation starts, so
                // every star first appears at the centre.
                window.addContentView(winStarView, winStarView.getLayoutParams());


                // nextInt(4 * H) - 2 * H gives targets in [-2H, 2H). For H = 1920 that is -3840 to
                // 3839, so most stars end outside the visible screen.
                Random random = new Random();
                float endY = random.nextInt(displayMetrics.heightPixels * 4) - (displayMetrics.heightPixels * 2);
                float endX = random.nextInt(displayMetrics.widthPixels * 4) - (displayMetrics.widthPixels * 2);

                final AnimatorSet winStarAnimatorSet = new AnimatorSet();

                winStarAnimatorSet.playTogether(
                        ObjectAnimator.ofFloat(winStarView, "translationX", starX, endX),
                        ObjectAnimator.ofFloat(winStarView, "translationY", starY, endY),
                        ObjectAnimator.ofFloat(winStarView, "scaleX", 1, 0),
                        ObjectAnimator.ofFloat(winStarView, "scaleY", 1, 0)
                );


                // The stars are staggered by 50 ms. The last one (i = 24) starts at 1200 ms and
                // ends at 3200 ms, just before the plus-one starts at 3250 ms.
                winStarAnimatorSet.setDuration(2000);
                winStarAnimatorSet.setStartDelay(i * 50);
                winStarAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

                winStarAnimatorSet.start();
            }

            // Added after the stars, so the plus-one is drawn above them.
            window.addContentView(plusOneView, plusOneView.getLayoutParams());


            scorebarView.updatePoints(points);

            // Starts at 2 * 1000 + 1250 = 3250 ms and runs 1000 ms, ending at 4250 ms.
            plusOneAnimatorSet.setStartDelay((PRE_ANIMATION_DURATION * 2) + 1250);
            plusOneAnimatorSet.setDuration(PRE_ANIMATION_DURATION);
            plusOneAnimatorSet.start();

        }
    }

    /**
     * True only when the competitor list is non-empty and every competitor price is strictly
     * higher. For example, a price of 2.50 against 2.60 and 2.50 returns false because 2.50 <=
     * 2.50.
     */
    private boolean isCheapest(SavedScan savedScan) {
        if (savedScan.getCompetitorPrices() == null || savedScan.getCompetitorPrices().isEmpty()) {
            return false;
        }
        for (SavedScan.CompetitorPrice competitorPrice : savedScan.getCompetitorPrices()) {
            if (competitorPrice.getPrice() <= savedScan.getPrice()) {
                return false;
            }
        }
        return true;
    }

    /**
     * These fields are written by the constructor and read by the click listeners. gameScanId and
     * gameScanEan stay null unless the scan-alert branch ran.
     */
    private String familyCode;
    private String gameScanId;
    private String gameScanEan;

    /**
     * Stores the scan id and EAN in fragment arguments, so they come back when the framework
     * recreates the dialog.
     */
    public static class NotifyShopDialogFragment extends DialogFragment {
        public static NotifyShopDialogFragment newInstance(String scanId, String ean) {
            NotifyShopDialogFragment f = new NotifyShopDialogFragment();

            Bundle args = new Bundle();
            args.putString("gameScanId", scanId);
            args.putString("gameScanEan", ean);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.QelmcDialogStyle))
                    .setTitle(R.string.game_notifyshop_title)
                    .setMessage(getString(Preferences.from(getActivity()).isGameV2Enabled() ? R.string.game_notifyshop_question : R.string.game_notifyshop_question_no_game))
                    .setPositiveButton(R.string.game_notifyshop, (dialog, which) -> {
                        startActivity(new Intent(getActivity(), GameShopNotifiedActivity.class)
                                .putExtra("scan_id", getArguments().getString("gameScanId"))
                                .putExtra("ean", getArguments().getString("gameScanEan"))
                        );
                        // Closes the fragment-managed dialog after launching the activity.
                        dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }

}
