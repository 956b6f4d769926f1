/*
 * Header panel for the scan result screen that shows the scanned product, its price and shop, and
 * a game panel whose content depends on whether a game is in session and whether the player has
 * joined. All binding happens once in the constructor from ScanDataLoaded. The values the click
 * listeners need later (saved scan id, game scan id, EAN, alert points, share text) are copied
 * into fields there. The listeners open the main screen, share through the hosting
 * ScanResultActivity, or show NotifyShopDialogFragment, which starts GameShopNotifiedActivity
 * after confirmation.
 */
package com.pelsanex.qelmc.lists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.gui.GameShopNotifiedActivity;
import com.pelsanex.qelmc.gui.MainActivity;
import com.pelsanex.qelmc.gui.ScanResultActivity;
import com.pelsanex.qelmc.gui.ScorebarView;
import com.pelsanex.qelmc.tasks.ProductPhotoLoader;

import java.text.DateFormat;

public class ScanResultView extends RelativeLayout {

    private final ScorebarView scorebarView;

    private final ImageView photoImage;
    private final TextView labelText;
    private final TextView typeText;
    private final TextView addButton;

    private final TextView localshopText;

    private final TextView resulttypeText;
    private final TextView priceText;
    private final TextView priceDateText;

    private final TextView gamescanTitle;
    private final TextView gamescanText;

    private final TextView moreexpensiveTitle;
    private final TextView moreexpensiveText;

    private final View gamescanView;
    private final View moreexpensiveView;
    private final View otherpricesLabel;
    private final View parapharmacieView;

    /**
     * Set only when scan data is given; the one-argument constructor leaves it null.
     */
    private DateFormat displayDateFormat;

    /**
     * Sent to the main screen as the add_to_list extra when the add button is tapped.
     */
    private long savedScanId;

    /**
     * The game fields below are filled only in the branch whose listener reads them; in other
     * branches they stay null or 0.
     */
    private String gameScanId;
    private String gameScanEan;
    private int gameAlertPoints;
    private String gameShareFacebookText;

    /**
     * Builds the bare layout with no data, so every view keeps its layout defaults and no listener
     * is attached.
     */
    public ScanResultView(Context context) {
        this(context, null);
    }

    public ScanResultView(Context context, ScanResultActivity.ScanDataLoaded scanData) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.part_scanresult, this);

        scorebarView = (ScorebarView) findViewById(R.id.scorebar_view);

        photoImage = (ImageView) findViewById(R.id.photo_image);
        labelText = (TextView) findViewById(R.id.label_text);
        typeText = (TextView) findViewById(R.id.type_text);
        addButton = (Button) findViewById(R.id.add_button);

        localshopText = (TextView) findViewById(R.id.localshop_text);

        resulttypeText = (TextView) findViewById(R.id.resulttype_text);
        priceText = (TextView) findViewById(R.id.price_text);
        priceDateText = (TextView) findViewById(R.id.price_date_text);

        gamescanTitle = (TextView) findViewById(R.id.gamescan_title);
        gamescanText = (TextView) findViewById(R.id.gamescan_text);

        moreexpensiveTitle = (TextView) findViewById(R.id.moreexpensive_title);
        moreexpensiveText = (TextView) findViewById(R.id.moreexpensive_text);

        gamescanView = findViewById(R.id.scanforgame_view);
        moreexpensiveView = findViewById(R.id.moreexpensive_view);
        otherpricesLabel = findViewById(R.id.otherprices_label);
        parapharmacieView = findViewById(R.id.parapharmacie_view);

        if(scanData != null){

            // Uses the device's locale date format, taken from this view's context.
            displayDateFormat = android.text.format.DateFormat.getDateFormat(getContext());

            savedScanId = scanData.savedScan.getID();

            labelText.setText(scanData.savedScan.getLabel());

            // Only the MN and MP product types set the type text; any other type keeps the
            // layout's text. getProductType() must not be null, since equals is called on it.
            if(scanData.savedScan.getProductType().equals("MN")){
                typeText.setText(getContext().getString(R.string.home_type_mn));
            } else if (scanData.savedScan.getProductType().equals("MP")){
                typeText.setText(getContext().getString(R.string.home_type_mp));
            }

            if (scanData.shop != null){
                localshopText.setText(scanData.shop.getLabel());
            }

            resulttypeText.setText(scanData.savedScan.getResultTypeResource());
            priceText.setText(getContext().getString(R.string.scan_price, scanData.savedScan.getPriceFloat()));
            // The price date must be non-null, because DateFormat.format throws on null.
            priceDateText.setText(getContext().getString(R.string.scan_price_register, displayDateFormat.format(scanData.savedScan.getPriceDate())));
            addButton.setOnClickListener(onAddProductClicked);
            ProductPhotoLoader.displayProductPhoto(scanData.savedScan.getEan(), photoImage);

            addButton.setVisibility(VISIBLE);

            // Case code 1 shows the parapharmacie panel instead of the other-prices label, which
            // matches ScanResultAdapter adding no competitor prices in that case.
            if(scanData.savedScan.getCaseCode() == 1){
                parapharmacieView.setVisibility(VISIBLE);
            } else {
                otherpricesLabel.setVisibility(VISIBLE);
            }

            // Four cases follow, from game in session or not and player registered or not; the
            // scorebar is shown only when there is a player.
            if(scanData.game == null) {
                //Not a Game Session
                if(scanData.player == null){
                    //Player not registered for game
                    scorebarView.setVisibility(GONE);
                } else {
                    //Player registered for game
                    scorebarView.updatePoints(scanData.player.getCurrentPoints());
                }

                // Outside a game session the game panel is hidden whether or not the player is
                // registered.
                gamescanView.setVisibility(GONE);

            } else {
                //Game in session, player may or not in the game right now

                if (scanData.player == null){
                    //Game in session, but player is not in the game
                    scorebarView.setVisibility(GONE);

                    // Here the game panel keeps its layout visibility and invites the player to
                    // join; tapping it opens the account screen.
                    gamescanTitle.setText(getContext().getString(R.string.game_noid_scantitle));
                    gamescanText.setText(getContext().getString(R.string.game_noid_scantext));

                    gamescanView.setOnClickListener(onJoinGameClicked);

                } else {
                    //Game in session, player is in the game
                    scorebarView.updatePoints(scanData.player.getCurrentPoints());

                    // The flag is a Boolean that may be null, and unboxing null would throw, so
                    // the null test must come first. When the flag is true, the more-expensive
                    // panel replaces the game panel.
                    if (scanData.game.isCandidateForScanAlert() != null && scanData.game.isCandidateForScanAlert() == true){

                        gamescanView.setVisibility(GONE);
                        moreexpensiveView.setVisibility(VISIBLE);

                        // Duplicate scans get a different title; both titles include the scan's
                        // points.
                        if (scanData.game.isDuplicate()) {
                            moreexpensiveTitle.setText(getContext().getString(R.string.game_dup_scantitle, scanData.game.getPoints()));
                        } else {
                            moreexpensiveTitle.setText(getContext().getString(R.string.game_id_scantitle, scanData.game.getPoints()));
                        }

                        moreexpensiveText.setOnClickListener(onMoreExpensiveClicked);

                        moreexpensiveText.setText(getContext().getString(R.string.game_moreexpensive_scantext, scanData.game.getAlertPoints()));

                        // Stored for the notify-shop dialog, which gets these values when it
                        // opens.
                        gameScanId = scanData.game.getScanId();
                        gameScanEan = scanData.savedScan.getEan();
                        gameAlertPoints = scanData.game.getAlertPoints();

                    } else {
                        if (scanData.game.isDuplicate()) {
                            gamescanTitle.setText(getContext().getString(R.string.game_dup_scantitle, scanData.game.getPoints()));
                        } else {
                            gamescanTitle.setText(getContext().getString(R.string.game_id_scantitle, scanData.game.getPoints()));
                        }

                        // An already shared scan gets a fixed text and no click listener, so
                        // tapping the panel does nothing. Otherwise the text shows the share
                        // points along with a share icon.
                        if (scanData.game.isPreviouslyShared()) {
                            gamescanText.setText(getContext().getString(R.string.game_shared_scantext));
                        } else {

                            gamescanText.setText(getContext().getString(R.string.game_id_scantext, scanData.game.getSharePoints()));

                            //Add share icon
                            gamescanText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_icon_share, 0);

                            // Share text, EAN and scan id are stored only here, for
                            // onShareGameScanClicked to read.
                            gamescanView.setOnClickListener(onShareGameScanClicked);

                            gameShareFacebookText = scanData.game.getFacebookShareText();
                            gameScanEan = scanData.savedScan.getEan();
                            gameScanId = scanData.game.getScanId();
                        }
                    }
                }
            }

        }
    }

    /**
     * Opens the main screen on the lists fragment and passes the saved scan id as the add_to_list
     * extra.
     */
    private View.OnClickListener onAddProductClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getContext().startActivity(new Intent(getContext(), MainActivity.class)
                    .putExtra("start_fragment", "lists")
                    .putExtra("add_to_list", savedScanId));
        }
    };

    /**
     * Sends a player who is not in the game to the main screen's account fragment.
     */
    private View.OnClickListener onJoinGameClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getContext().startActivity(new Intent(getContext(), MainActivity.class)
                    .putExtra("start_fragment", "account"));
        }
    };

    private View.OnClickListener onShareGameScanClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Sharing goes through the hosting activity, so it runs only when the context is a
            // ScanResultActivity that is not finishing; otherwise the tap is ignored. The photo
            // URL is built from the stored EAN.
            if(getContext() != null && getContext() instanceof ScanResultActivity && !((ScanResultActivity)getContext()).isFinishing()) {
                ((ScanResultActivity)getContext()).shareOnFacebook(gameScanId, gameShareFacebookText, ProductPhotoLoader.getProductPhotoUrl(gameScanEan));
            }
        }
    };

    private View.OnClickListener onMoreExpensiveClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The dialog needs a support fragment manager, so the tap is ignored unless the
            // context is a FragmentActivity.
            if(getContext() == null || !(getContext() instanceof FragmentActivity) ) {
                return;
            }

            FragmentManager sfm = ((FragmentActivity) getContext()).getSupportFragmentManager();
            // The stored alert points, game scan id and EAN are passed to the dialog through its
            // arguments.
            DialogFragment dialog = NotifyShopDialogFragment.newInstance(gameAlertPoints, gameScanId, gameScanEan);
            dialog.show(sfm, "NotifyShopDialog");
        }
    };

    /**
     * Alert points, scan id and EAN go through the arguments Bundle, so the fragment manager can
     * recreate the dialog after a rotation.
     */
    public static class NotifyShopDialogFragment extends DialogFragment {
        /**
         * onCreateDialog reads back the three values under these keys, so the dialog must be
         * created through this factory and not the bare constructor.
         */
        public static NotifyShopDialogFragment newInstance(int alertPoints, String scanId, String ean) {
            NotifyShopDialogFragment f = new NotifyShopDialogFragment();

            Bundle args = new Bundle();
            args.putInt("gameAlertPoints", alertPoints);
            args.putString("gameScanId", scanId);
            args.putString("gameScanEan", ean);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The alert points for the question come from the arguments, so a recreated dialog
            // shows the same text. OK starts GameShopNotifiedActivity with the scan id and EAN and
            // then dismisses; Cancel only closes the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.game_notifyshop_title)
                    .setMessage(getString(R.string.game_notifyshop_question, getArguments().getInt("gameAlertPoints")))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getActivity(), GameShopNotifiedActivity.class)
                                    .putExtra("scan_id", getArguments().getString("gameScanId"))
                                    .putExtra("ean", getArguments().getString("gameScanEan"));
                            startActivity(intent);
                            dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
