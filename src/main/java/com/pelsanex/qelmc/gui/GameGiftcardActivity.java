/*
 * Shows one gift card passed in the Intent extras: validity date, amount, short code, a CODE_128
 * barcode of the generated code, and a used/unused status. The barcode is drawn once the image
 * view is laid out and its size is known. Tapping the status check flips it at once and starts
 * RegisterGiftCardAsUsedTask. The RegistrationResult event, received while the activity is
 * resumed, either keeps the flip and updates cardStatus and the frame background or reverts the
 * check. cardStatus is saved in the instance state so a changed status survives recreation.
 */
package com.pelsanex.qelmc.gui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterGiftCardAsUsedTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.util.QLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.util.Date;

public class GameGiftcardActivity extends ActionBarActivity {
    private View loadingProgress, cardFrame;
    private CheckedTextView statusCheck;
    private TextView validuntilText, amountText, shortcodeText;
    private ImageView barcodeImage;
    private Button makedonationButton, offerButton, conditionsButton;

    /**
     * A cardStatus of "U" selects the checked state and the used frame background; any other value
     * shows unchecked and unused.
     */
    private String cardShortCode, cardGenCode, cardStatus;
    private Date cardValidityDate;
    private int cardValue;

    /**
     * Opaque ARGB colours for set and unset barcode modules.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_giftcard);

        loadingProgress = findViewById(R.id.loading_progress);
        cardFrame = findViewById(R.id.card_frame);
        statusCheck = (CheckedTextView) findViewById(R.id.status_check);
        validuntilText = (TextView) findViewById(R.id.validuntil_text);
        amountText = (TextView) findViewById(R.id.amount_text);
        barcodeImage = (ImageView) findViewById(R.id.barcode_image);
        shortcodeText = (TextView) findViewById(R.id.shortcode_text);
        makedonationButton = (Button) findViewById(R.id.makedonation_button);
        offerButton = (Button) findViewById(R.id.offer_button);
        conditionsButton  = (Button) findViewById(R.id.conditions_button);

        final ActionBar actionBar = getSupportActionBar();
        // In landscape the bar is hidden, so the icon and up options are set only in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // do not show the action bar in our landscape view.
            actionBar.hide();
        } else {
            actionBar.setIcon(null);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE |
                                        ActionBar.DISPLAY_HOME_AS_UP);
        }

        // The card status can change when the user checks it as used, so a status saved in the
        // instance state takes precedence over the one in the Intent extras.
        if (getIntent() != null && getIntent().hasExtra("card_gencode")) {
            // Only card_gencode is required to get here; a missing validity gives new Date(-1),
            // and a missing value gives -1.
            cardShortCode = getIntent().getStringExtra("card_shortcode");
            cardGenCode = getIntent().getStringExtra("card_gencode");
            cardValidityDate = new Date(getIntent().getLongExtra("card_validity", -1));
            cardValue = getIntent().getIntExtra("card_value", -1);
            if (savedInstanceState != null && savedInstanceState.containsKey("card_status")) {
                cardStatus = savedInstanceState.getString("card_status");
            } else {
                cardStatus = getIntent().getStringExtra("card_status");
            }
            // All parameters now inited in one way or the other
            if (statusCheck != null) {
                // The check and the three buttons are set up only when the layout contains
                // status_check; the text fields are filled either way.
                statusCheck.setChecked("U".equals(cardStatus));
                statusCheck.setOnClickListener(onStatusCheckClicked);
                makedonationButton.setOnClickListener(onMakedonationClicked);
                offerButton.setOnClickListener(onOfferClicked);
                conditionsButton.setOnClickListener(onConditionsClicked);
            }
            validuntilText.setText(getString(R.string.giftcards_validuntil,
                    DateFormat.getDateFormat(this).format(cardValidityDate)));
            amountText.setText(getString(R.string.giftcards_amount, cardValue));
            shortcodeText.setText(cardShortCode);
            // set the appropriate background to the card frame
            cardFrame.setBackgroundResource("U".equals(cardStatus) ?
                    R.drawable.background_game_cardframe_used :
                    R.drawable.background_game_cardframe_unused);

            // The view has no width or height until it is laid out, so the barcode is generated in
            // the first global layout callback. The listener then removes itself, so the bitmap is
            // built once.
            if (barcodeImage.getViewTreeObserver().isAlive()) {
                barcodeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @TargetApi(16)
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older devices use
                        // removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= 16) {
                            barcodeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            barcodeImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // The size passed is the content area, so a 600 px wide view with 20 px
                        // padding on each side gives 560.
                        barcodeImage.setImageBitmap(generateBarcode(cardGenCode,
                                barcodeImage.getWidth() - barcodeImage.getPaddingLeft() - barcodeImage.getPaddingRight(),
                                barcodeImage.getHeight() - barcodeImage.getPaddingTop() - barcodeImage.getPaddingBottom()));
                    }
                });
            }

            // send tracking to analytics service
            AsyncExecutor.create().execute(new RegisterTrackingTask("/account/giftCard/detail"));
        } else {
            // Without the extras there is nothing to show, so the activity closes right away.
            QLog.e(this, "Should always supply a the Card Intent extras of the card to show.");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the status as changed by successful toggles; onCreate prefers it over the Intent
        // extra.
        outState.putString("card_status", cardStatus);
    }

    /**
     * Generates a barcode of a given width and length for the given String value.
     *
     * @param valueToEncode The String value to encode as an {@link com.google.zxing.BarcodeFormat#CODE_128} barcode.
     * @param width         The width in pixels for the barcode
     * @param height        The height in pixels for the barcode
     * @return The barcode Bitmap, or <code>null</code> if value can't be converted.
     */
    private Bitmap generateBarcode(String valueToEncode, int width, int height) {
        Bitmap bitmap = null;
        BitMatrix result;
        try {
            // Both caught failures end in a null bitmap, which leaves the ImageView empty.
            result = new MultiFormatWriter().encode(valueToEncode, BarcodeFormat.CODE_128, width, height);
        } catch (IllegalArgumentException iae) {
            // Value or size not accepted by the writer, so no barcode
            return bitmap;
        } catch (WriterException e) {
            QLog.w(this, "Tried to show a barcode for " + valueToEncode + " but that value can not be encoded as " + BarcodeFormat.CODE_128);
            return null;
        }
        // 2D-formatted result wrapped in a bitmap
        int bmWidth = result.getWidth();
        int bmHeight = result.getHeight();
        int[] pixels = new int[bmWidth * bmHeight];
        for (int y = 0; y < bmHeight; y++) {
            // Pixels are stored row after row, so module (x, y) goes to index y * width + x; with
            // a width of 300, (5, 2) lands at 605.
            int offset = y * bmWidth;
            for (int x = 0; x < bmWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 matches the int colour values in the pixel array.
        bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
        return bitmap;
    }

    private View.OnClickListener onStatusCheckClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingProgress.setVisibility(View.VISIBLE);
            // The check is flipped before the server answers, and the task gets the new checked
            // state; the result handler reverts it on failure.
            statusCheck.setChecked(!statusCheck.isChecked());
            AsyncExecutor.create().execute(new RegisterGiftCardAsUsedTask(cardGenCode, statusCheck.isChecked()));
        }
    };

    private View.OnClickListener onMakedonationClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnClickListener onOfferClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnClickListener onConditionsClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the game rules page in the app that handles web links.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://rules.example/data/gameRules.html")));
        }
    };


    @Override
    protected  void onResume() {
        super.onResume();
        
        // register self to handle EventBus messages
        EventBus.getDefault().register(this);
        // register EventBus Dialog Fragments management on This activity
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        // The static factory is shared, so it is reset on each resume before attachTo routes
        // failure events to dialogs here.
        ErrorDialogManager.attachTo(this, true);
    }

    @SuppressWarnings("unused") // called by EventBus
    public void onEventMainThread(RegisterGiftCardAsUsedTask.RegistrationResult cardUpdateResult) {
        loadingProgress.setVisibility(View.GONE);
        if (!cardUpdateResult.isUpdated()) {
            ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_cardnotupdated), false);
            // Restores the check from cardStatus, which is still unchanged, undoing the flip made
            // on click.
            statusCheck.setChecked("U".equals(cardStatus));
        } else {
            // update our card status with the new value
            cardStatus = "U".equals(cardStatus) ? "A" : "U";
            // cardStatus toggles between "U" and "A" on each success, so "A" becomes "U", and the
            // frame background follows it.
            cardFrame.setBackgroundResource("U".equals(cardStatus) ?
                    R.drawable.background_game_cardframe_used :
                    R.drawable.background_game_cardframe_unused);
        }
    }

    @Override
    protected  void onPause() {
        // Events posted while the activity is paused are not delivered to it.
        super.onPause();
        
        // unregister from EventBus messages
        EventBus.getDefault().unregister(this);
    }
}
