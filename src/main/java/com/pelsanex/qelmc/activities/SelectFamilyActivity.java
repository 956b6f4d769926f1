/*
 * Lists the product families of one section in a grid and opens SelectProductOfFamilyActivity for
 * the family the user taps, forwarding the section extras and an optional competitor. All section
 * data comes from intent extras. When sectionImageUrl is present, a header image inside a card is
 * shown, and vertical drags on the grid collapse or expand it; otherwise a text header row with
 * the section label is added. onResume registers on EventBus, sets up the no-connection error
 * dialog, posts a focus event and starts GetFamiliesListTask in activity scope. Its Families event
 * fills the grid. collapseView and expandView share isPlayingAnimation and isHeaderImageCollapsed
 * so that only one height animation runs at a time.
 */
package com.pelsanex.qelmc.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.pelsanex.ezauth.json.Families;
import com.pelsanex.ezauth.json.Family;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.FamiliesAdapter;
import com.pelsanex.qelmc.fragments.SelectSectionFragment;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetFamiliesListTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.HeaderGridView;
import com.pelsanex.qelmc.views.NavbarView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.io.Serializable;

public class SelectFamilyActivity extends AppCompatActivity implements NavbarView.NavbarNavigator, View.OnTouchListener {

    /**
     * Key of the optional competitor extra; when present, it changes the task's arguments and is
     * forwarded on family taps.
     */
    public static final String EXTRA_COMPETITOR = "competitor";

    /**
     * Public request codes that onActivityResult switches on.
     */
    public static final int REQUEST_SCAN = 0;

    public static final int REQUEST_SHOW_RESULT = 1;

    private NavbarView navbarView;

    private HeaderGridView familiesGridView;

    private ComparisonWidget.ComparisonWidgetCompetitor competitor;

    /**
     * Set only when a collapse animation ends and cleared when an expand ends; the card starts
     * expanded.
     */
    private boolean isHeaderImageCollapsed = false;

    /**
     * Set before an animator starts and cleared on its end or cancel, so a new animation is
     * refused while one runs.
     */
    private boolean isPlayingAnimation = false;

    private CardView cardView;

    /**
     * Y of the last ACTION_DOWN, the reference point for each ACTION_MOVE.
     */
    private float firstY;

    /**
     * Copies sectionImageUrl and themeColor only when this screen received them, so the next
     * screen sees the same presence or absence. sectionLabel and sectionCode are copied
     * unconditionally and are null if missing.
     */
    private final AdapterView.OnItemClickListener onFamilyClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Object tag = familiesGridView.getItemAtPosition(position);

            if (tag instanceof Family) {
                final Family family = (Family) tag;
                final Intent intent = new Intent(SelectFamilyActivity.this, SelectProductOfFamilyActivity.class);
                if (getIntent().hasExtra("sectionImageUrl")) {
                    intent.putExtra("sectionImageUrl", getIntent().getStringExtra("sectionImageUrl"));
                }
                if (getIntent().hasExtra("themeColor")) {
                    intent.putExtra("themeColor", getIntent().getStringExtra("themeColor"));
                }

                intent.putExtra("sectionLabel", getIntent().getStringExtra("sectionLabel"));
                intent.putExtra("sectionCode", getIntent().getStringExtra("sectionCode"));
                intent.putExtra("familyLabel", family.getFamilyLabel());
                intent.putExtra("familyCode", family.getFamilyCode());

                if (competitor != null) {
                    // The cast selects the Serializable overload of putExtra.
                    intent.putExtra("competitor", (Serializable) competitor);
                }

                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the extra is absent, competitor stays null, which selects the two-argument
        // GetFamiliesListTask in onResume.
        if (getIntent().hasExtra(EXTRA_COMPETITOR)) {
            this.competitor = (ComparisonWidget.ComparisonWidgetCompetitor) getIntent().getSerializableExtra(EXTRA_COMPETITOR);
        }

        setContentView(R.layout.activity_families);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setIcon(null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        // themeColor is a colour string parsed by Color.parseColor, which throws
        // IllegalArgumentException for unparseable text. Theming happens only on API 21 and up and
        // only when the extra is present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getIntent().hasExtra("themeColor")) {
            int themeColor = Color.parseColor(getIntent().getStringExtra("themeColor"));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColor);
            actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
        }

        navbarView = (NavbarView) findViewById(R.id.navbar_view);
        navbarView.setNavigator(this);
        familiesGridView = (HeaderGridView) findViewById(R.id.list_families);

        cardView = (CardView) findViewById(R.id.card_view);

        // The image header is a separate card outside the grid; the text header is a grid header
        // row.
        if (getIntent().hasExtra("sectionImageUrl")) {
            setTitle(getIntent().getStringExtra("sectionLabel"));
            ImageView headerImage = (ImageView) findViewById(R.id.header_image);
            headerImage.setVisibility(View.VISIBLE);

            Picasso.get().load(getIntent().getStringExtra("sectionImageUrl")).into(headerImage);

            cardView.setVisibility(View.VISIBLE);
            // Drag tracking is attached only in image mode, because only then is there a card to
            // resize.
            familiesGridView.setOnTouchListener(this);
        } else {
            final View headerView = LayoutInflater.from(this).inflate(R.layout.view_header_families, null);
            ((TextView) headerView.findViewById(R.id.list_families_section_name_text)).setText(getIntent().getStringExtra("sectionLabel"));
            familiesGridView.addHeaderView(headerView);
        }

        familiesGridView.setOnItemClickListener(onFamilyClicked);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        navbarView.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();

        navbarView.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openScan() {
        startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openHistory() {
        openMainActivity("history");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openLists() {
        openMainActivity("lists");
    }

    /**
     * Opens the main activity.
     *
     * @param startFragment : The id of the fragment to show first.
     */
    private void openMainActivity(String startFragment) {
        startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", startFragment));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered before the task starts so that the Families event has a subscriber.
        EventBus.getDefault().register(this);
        // A failed load shows the no-connection dialog on this screen, then closes it.
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        ErrorDialogManager.attachTo(this, true);

        // Posts a ContentFocusChanged event carrying the comparison menu title and
        // SelectSectionFragment's simple name.
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_products_comparison), SelectSectionFragment.class.getSimpleName()));

        String sectionCode = getIntent().getStringExtra("sectionCode");

        // Both variants use the shop lsaId saved in Preferences. With a competitor, its lsaId is
        // also passed as a string.
        if (competitor != null) {
            // buildForActivityScope ties the task's failure events to this activity, so the
            // ErrorDialogManager attached above can show them.
            AsyncExecutor.builder().buildForActivityScope(this).execute(new GetFamiliesListTask(Preferences.from(this).getSelectedShopLsaId(), String.valueOf(competitor.getLsaId()), sectionCode));
        } else {
            AsyncExecutor.builder().buildForActivityScope(this).execute(new GetFamiliesListTask(Preferences.from(this).getSelectedShopLsaId(), sectionCode));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        // A load that completes while paused is not delivered here; the next onResume reloads.
        EventBus.getDefault().unregister(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN records the starting Y without consuming it. On each ACTION_MOVE, the sign of the
        // offset from that Y picks the direction. A positive offset (finger moved down) expands, a
        // negative one collapses, and zero does nothing. Moves return false so the grid still
        // scrolls.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                firstY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                double diff = event.getY() - firstY;

                // A drag produces many MOVE events, and the guards in collapseView and expandView
                // ignore all but the first. For example, a down at 300 followed by moves to 290
                // and 270 gives negative offsets each time but starts only one collapse.
                if (diff > 0) {
                    expandView();
                } else if (diff < 0) {
                    collapseView();
                }
                break;

        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_SCAN returns before the super call, while REQUEST_SHOW_RESULT and unknown codes
        // still reach super.onActivityResult.
        switch (requestCode) {
            case REQUEST_SCAN:
                if (resultCode == RESULT_OK) {
                    // The scanner's "contents" extra is passed as the barcode under "ean".
                    startActivityForResult(new Intent(this, ScanResultActivity.class).putExtra("ean", data.getStringExtra("contents")).putExtra("scan_mode", "scan"), REQUEST_SHOW_RESULT);
                }
                return;

            case REQUEST_SHOW_RESULT:
                // The scanner reopens when the result screen returns OK without reporting a found
                // product, including when data is null.
                if (resultCode == RESULT_OK && (data == null || !data.getBooleanExtra("ScanResultActivity.result_found", false))) {
                    startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by EventBus on the main thread; replaces the adapter with the loaded families.
     */
    public void onEventMainThread(Families families) {
        familiesGridView.setAdapter(new FamiliesAdapter(this, families.getFamilies()));
    }

    /**
     * Collapse the header image.
     */
    public void collapseView() {
        // Runs only when the card is expanded and idle. It animates the card height from the
        // expanded dimension to the collapsed one, and getDimension's pixel value is truncated to
        // int.
        if (!isPlayingAnimation && !isHeaderImageCollapsed) {
            // Set before start() so that a second MOVE arriving before the animator reports its
            // start cannot launch a second animator.
            isPlayingAnimation = true;

            ValueAnimator anim = ValueAnimator.ofInt((int) getResources().getDimension(R.dimen.thematic_image_expanded), (int) getResources().getDimension(R.dimen.thematic_image_collapsed));
            // Each frame writes the animated height back through setLayoutParams so the card
            // relayouts.
            anim.addUpdateListener(animation -> {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                layoutParams.height = val;
                cardView.setLayoutParams(layoutParams);
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isPlayingAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isPlayingAnimation = false;
                    // Only a completed animation marks the card collapsed; a cancel clears the
                    // running flag and leaves the collapsed state as it was.
                    isHeaderImageCollapsed = true;
                }


                @Override
                public void onAnimationCancel(Animator animation) {
                    isPlayingAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    /**
     * Expand the header image.
     */
    private void expandView() {
        // Mirror of collapseView: runs only when the card is collapsed and idle, and animates from
        // the collapsed height back to the expanded one.
        if (!isPlayingAnimation && isHeaderImageCollapsed) {
            isPlayingAnimation = true;

            ValueAnimator anim = ValueAnimator.ofInt((int) getResources().getDimension(R.dimen.thematic_image_collapsed), (int) getResources().getDimension(R.dimen.thematic_image_expanded));
            anim.addUpdateListener(animation -> {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                layoutParams.height = val;
                cardView.setLayoutParams(layoutParams);
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isPlayingAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isPlayingAnimation = false;
                    // Only a completed expand marks the card expanded again, so the next upward
                    // drag can collapse it.
                    isHeaderImageCollapsed = false;
                }


                @Override
                public void onAnimationCancel(Animator animation) {
                    isPlayingAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }
}
