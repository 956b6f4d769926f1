/*
 * Shows one gift card passed in by Intent extras: its short code, amount, validity date, a
 * CODE_128 barcode of its gen code, and a check box for its status. onCreate reads the extras and
 * fills the views, then waits until the image view has been laid out before drawing the barcode,
 * because the barcode needs the view's size. Toggling the check box posts a
 * RegisterGiftCardAsUsedTask, and its result comes back on the main thread through EventBus, which
 * this activity listens to only between onResume and onPause. cardStatus decides whether the card
 * is faded, and it is carried across recreation in the saved state.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.Constants;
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

public class GameGiftcardActivity extends AppCompatActivity {

    private View loadingProgress, cardFrame;
    private CheckedTextView statusCheck;
    private TextView validuntilText, amountText, shortcodeText;
    private ImageView barcodeImage;

    /**
     * cardStatus holds the status string; the code only tests it against "U", and after a
     * successful toggle it is set to either "U" or "A".
     */
    private String cardShortCode, cardGenCode, cardStatus;
    private Date cardValidityDate;
    /**
     * Defaults to -1 when the extra is absent, and that -1 is then shown as the amount.
     */
    private int cardValue;

    private final static int WHITE = 0xFFFFFFFF;
    private final static int BLACK = 0xFF000000;

    /**
     * ErrorDialogManager.factory is a static field, so this screen sets it before super.onCreate
     * to get its own connection-error dialog texts.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        //Set the ErrorDialog configuration
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_giftcard);

        //Find references
        loadingProgress = findViewById(R.id.loading_progress);
        cardFrame = findViewById(R.id.card_frame);
        statusCheck = (CheckedTextView) findViewById(R.id.status_check);
        validuntilText = (TextView) findViewById(R.id.validuntil_text);
        amountText = (TextView) findViewById(R.id.amount_text);
        barcodeImage = (ImageView) findViewById(R.id.barcode_image);
        shortcodeText = (TextView) findViewById(R.id.shortcode_text);

        ActionBar ab = getSupportActionBar();
        //Hide the action bar in landscape to increase room available in landscape mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            ab.hide();
        else {
            //Remove the icon in portrait mode
            ab.setIcon(null);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }

        //Check that the Intent exists and contains the Card itself
        if (getIntent() == null || !getIntent().hasExtra("card_gencode")) {
            // Only card_gencode is required; the other extras fall back to null or -1 when
            // missing, and finish plus return stops setup before any view is filled.
            QLog.e(this, "Should always supply a the Card Intent extras of the card to show.");
            finish();
            return;
        }

        //Read the infos from the Intent extras
        cardShortCode = getIntent().getStringExtra("card_shortcode");
        cardGenCode = getIntent().getStringExtra("card_gencode");
        // -1 marks a missing date. GameGiftcardsActivity sends -1 for a card with no validity
        // date, and the cardVal > 0 check turns both that and an absent extra into a null date,
        // which leaves the validity text unset.
        long cardVal = getIntent().getLongExtra("card_validity", -1);
        if (cardVal > 0)
            cardValidityDate = new Date(cardVal);
        cardValue = getIntent().getIntExtra("card_value", -1);

        //If no saved instance, first time viewing, use status given in Intent,
        //else, rotating, status could have been changed, reload from savedInstance
        if (savedInstanceState == null || !savedInstanceState.containsKey("card_status"))
            cardStatus = getIntent().getStringExtra("card_status");
        else
            cardStatus = savedInstanceState.getString("card_status");

        //Set all the infos received
        if (cardValidityDate != null)
            validuntilText.setText(getString(R.string.giftcards_validuntil, DateFormat.getDateFormat(this).format(cardValidityDate)));
        // giftcards_amount is formatted with cardValue: a card_value extra of 20 passes 20, and a
        // missing extra passes -1.
        amountText.setText(getString(R.string.giftcards_amount, cardValue));
        shortcodeText.setText(cardShortCode);
        //Change opacity to reflect the used status
        cardFrame.setAlpha("U".equals(cardStatus) ? 0.2f : 1.0f);
        // statusCheck may be absent from the layout, so it is filled and wired only when found,
        // while cardFrame is faded to 0.2 alpha for "U" either way.
        if (statusCheck != null) {
            // "U" marks a used card. cardStatus comes from either the saved state or the extras,
            // and may be null when neither holds it.
            statusCheck.setChecked("U".equals(cardStatus));
            statusCheck.setOnClickListener(onStatusCheckClicked);
        }

        //Generate Barcode by first requesting the barcodeImage drawing zone
        //We need to wait for the layout to be done before we know the drawing zone width & height
        if (barcodeImage.getViewTreeObserver().isAlive()) {
            // The listener removes itself on its first call, so the barcode is built once, after
            // the first layout pass has given the view its size.
            barcodeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    barcodeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The drawing zone is the view size minus padding: a 600x200 view with 16 px
                    // padding on every side asks for a 568x168 barcode.
                    barcodeImage.setImageBitmap(generateBarcode(cardGenCode,
                            barcodeImage.getWidth() - barcodeImage.getPaddingLeft() - barcodeImage.getPaddingRight(),
                            barcodeImage.getHeight() - barcodeImage.getPaddingTop() - barcodeImage.getPaddingBottom()));
                }
            });
        }

        // The conditions button is optional in the layout; when present it opens the game rules
        // URL in whatever app handles ACTION_VIEW.
        View conditionsButton = findViewById(R.id.conditions_button);
        if (conditionsButton != null) {
            conditionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameGiftcardActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GAME_RULES_URL)));
                }
            });
        }

        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/giftCard/detail"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only cardStatus is saved, because it can change after the Intent was built; the other
        // fields are read again from the extras on recreation.
        super.onSaveInstanceState(outState);

        outState.putString("card_status", cardStatus);
    }

    /**
     * Encodes textToEncode as CODE_128 into a BitMatrix and copies it into an ARGB_8888 bitmap. It
     * returns null when encoding fails, so setImageBitmap leaves no barcode shown.
     */
    private Bitmap generateBarcode(String textToEncode, int width, int height) {
        //Generate the barcode image defined with the generationCode
        BitMatrix result;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            result = writer.encode(textToEncode, BarcodeFormat.CODE_128, width, height);
        } catch (IllegalArgumentException iae) {
            return null;
        } catch (WriterException e) {
            QLog.w(this, "Tried to show a barcode but the card code can not be encoded as " + BarcodeFormat.CODE_128);
            return null;
        }

        // The bitmap takes the matrix's own width and height, not the requested ones, so its size
        // follows what the writer returned.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row: with w = 300, pixel (5, 2) goes to index 2 * 300 + 5 =
            // 605, and w is also the stride passed to setPixels.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

    /**
     * The box is flipped at once as feedback, and the task is sent the new checked state;
     * onEventMainThread later keeps that flip or reverts it.
     */
    private View.OnClickListener onStatusCheckClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingProgress.setVisibility(View.VISIBLE);
            statusCheck.setChecked(!statusCheck.isChecked());
            AsyncExecutor.create().execute(new RegisterGiftCardAsUsedTask(cardGenCode, statusCheck.isChecked()));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means task results posted while the
        // activity is paused do not reach it.
        EventBus.getDefault().register(this);
        ErrorDialogManager.attachTo(this, true);
    }

    /**
     * On failure the check box is reset from cardStatus, which still holds the last confirmed
     * status. On success cardStatus switches between "U" and "A" and the fade is updated, while
     * the box already shows the new state.
     */
    public void onEventMainThread(RegisterGiftCardAsUsedTask.RegistrationResult result) {
        loadingProgress.setVisibility(View.GONE);

        if (!result.isUpdated()) {
            //An error occured, cannot change the card from a status to another
            ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_cardnotupdated), false);
            if (statusCheck != null)
                statusCheck.setChecked("U".equals(cardStatus));
        } else {
            //Updated in the server, can update the UI in cascade
            cardStatus = "U".equals(cardStatus) ? "A" : "U";
            cardFrame.setAlpha(cardStatus.equals("U") ? 0.2f : 1.0f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

}
