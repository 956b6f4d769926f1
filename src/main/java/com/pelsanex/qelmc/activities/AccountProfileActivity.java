package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.tasks.CreatePlayerTask;
import com.pelsanex.qelmc.tasks.GetSessionPlayerTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.tasks.UpdatePlayerTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.QLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * Activity that allows to create or edit a player
 * account through the QELMC platform.
 *
 */
public class AccountProfileActivity extends AppCompatActivity {

    // Request codes for getting results of our child activities
    protected static final int REQUEST_SELECTSHOP = 0;

    // Views, to interact with the XML layout
    private EditText emailEdit, firstnameEdit, lastnameEdit;
    private EditText passwordEdit, confirmpassEdit;
    private EditText nicknameEdit, cardcodeEdit;

    private Button confirmButton;
    private TextView refshopSelectedText;
    private LinearLayout refshopWrapper;

    private View loadingProgress;
    private View profileFrame;
    private RadioButton femaleRadio;

    // Our current state
    private boolean editProfile = false;

    // The shop that is currently selected by the user
    private Long currentSelectedShopId = null;

    /**
     * Displays our layout and binds to our widgets.
     * In edit mode the current player is loaded first, otherwise
     * the form is shown right away with the selected shop.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_create);

        loadingProgress = findViewById(R.id.loading_progress);
        profileFrame = findViewById(R.id.profile_frame);

        femaleRadio = (RadioButton) findViewById(R.id.sex_female);
        lastnameEdit = (EditText) findViewById(R.id.lastname_edit);
        firstnameEdit = (EditText) findViewById(R.id.firstname_edit);
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        confirmpassEdit = (EditText) findViewById(R.id.confirmpass_edit);
        cardcodeEdit = (EditText) findViewById(R.id.cardcode_edit);
        refshopSelectedText = (TextView) findViewById(R.id.refshop_selected);
        refshopWrapper = (LinearLayout) findViewById(R.id.refshop_wrapper);
        confirmButton = (Button) findViewById(R.id.confirm_button);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(null);
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

        EventBus.getDefault().register(this);

        // Edit mode only when the launching intent carries "edit_profile" set to true. A plain
        // launch, or one with no extras, opens the create form.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("edit_profile", false)) {
            editProfile = true;
            setTitle(R.string.account_editaccount);

            // The form stays hidden behind the progress view until this task answers with either a
            // Player or a NoSession event. Both are handled below.
            AsyncExecutor.create().execute(new GetSessionPlayerTask(Preferences.from(this.getApplicationContext())));
            AsyncExecutor.create().execute(new RegisterTrackingTask("/account/edit"));
        }
        else {
            // In create mode the reference shop starts as the stored selected shop. Its id is what
            // gets submitted unless the user picks another one.
            Shop shop = Preferences.from(this).getSelectedShop();

            refshopSelectedText.setText(shop.getLabel());
            currentSelectedShopId = shop.getId();

            loadingProgress.setVisibility(View.GONE);
            profileFrame.setVisibility(View.VISIBLE);

            // Listeners are attached only once a shop id is known. In edit mode this happens in
            // the Player handler instead, so the form cannot be submitted while still loading.
            refshopWrapper.setOnClickListener(onSelectRefshopClicked);
            confirmButton.setOnClickListener(onConfirmClicked);
        }
    }

    /**
     * Without a session there is no profile to edit, so we leave.
     *
     * @param result Request result
     */
    public void onEventMainThread(GetSessionPlayerTask.NoSession result) {
        finish();
    }

    /**
     * Fills the edit form from the player the session task loaded. The shop id comes from
     * getPanonceau() as a decimal string, for example "42" gives shop 42.
     */
    public void onEventMainThread(Player loadedPlayer) {
        SQLiteDatabase db = CupboardDbHelper.from(this);
        DatabaseCompartment dbc = CupboardFactory.cupboard().withDatabase(db);

        // If the shop cannot be looked up, the error is logged and the label keeps its layout
        // default. The rest of the form is still filled.
        try {
            Shop shop = dbc.get(Shop.class, Long.parseLong(loadedPlayer.getPanonceau()));
            refshopSelectedText.setText(shop.getLabel());
        }
        catch(Exception e) {
            QLog.e(this, "Server reports a player with shop " + loadedPlayer.getPanonceau() + " but we can't find that shop in our database");
            //ignore - this shouldn't happen but just in case, don't crash
        }
        finally {
            // Each from() call opens a new database, so it is closed here whether or not the
            // lookup succeeded.
            db.close();
        }

        // Only "W" checks the female button. Any other value leaves the radio group as the layout
        // set it.
        if(loadedPlayer.getGender().equals(EZAuthClient.GENDER_FEMALE)) {
            femaleRadio.setChecked(true);
        }

        lastnameEdit.setText(loadedPlayer.getName());
        firstnameEdit.setText(loadedPlayer.getFirstname());
        nicknameEdit.setText(loadedPlayer.getNickname());
        emailEdit.setText(loadedPlayer.getEmail());
        cardcodeEdit.setText(loadedPlayer.getLeclercCardNumber());
        try {
            currentSelectedShopId = Long.parseLong(loadedPlayer.getPanonceau());
        }
        catch(NumberFormatException e) {
            currentSelectedShopId = null;
        }

        refshopWrapper.setOnClickListener(onSelectRefshopClicked);
        confirmButton.setOnClickListener(onConfirmClicked);

        // The arguments here are the reverse of the call made on submit: the form is brought back
        // and the progress view put away.
        Animations.fadeFlip(profileFrame, loadingProgress);
    }

    /**
     * Gets the result of our child activity, if the requestCode
     * is {@link #REQUEST_SELECTSHOP}.
     *
     * @param requestCode Code of the request
     * @param requestResult Code of the result
     * @param data Data we received
     */
    @Override
    protected void onActivityResult(final int requestCode, final int requestResult, final Intent data) {
        switch(requestCode) {
            case REQUEST_SELECTSHOP: {
                // A cancelled pick, or one without data, keeps the previously chosen shop.
                if(requestResult == RESULT_OK && data != null) {
                    if(data.hasExtra("selected_shop_id") && data.hasExtra("selected_shop_name")) {
                        // The -1 fallback is never used because both extras were checked just
                        // above.
                        long selectedShopId = data.getLongExtra("selected_shop_id", -1);
                        String selectedShopName = data.getStringExtra("selected_shop_name");

                        currentSelectedShopId = selectedShopId;
                        refshopSelectedText.setText(selectedShopName);
                    }
                }
                break;
            }
        }
    }

    /**
     * Displays a dialog with the error that prevented
     * the account creation.
     *
     * @param bigFail The failure event
     */
    public void onEventMainThread(CreatePlayerTask.AccountCreationFailed bigFail) {
        ErrorDialog.showDialog(
                getSupportFragmentManager(),
                getString(R.string.error_noaccountcreated, bigFail.getError()),
                false);

        // Brings the form back with the user's input kept, so it can be corrected and sent again.
        Animations.fadeFlip(profileFrame, loadingProgress);
    }

    /**
     * When the player is logged in, we are done here.
     *
     * @param result Request result
     */
    public void onEventMainThread(LoginCmd result) {
        // Any LoginCmd posted while this activity is registered closes the screen.
        finish();
    }

    /**
     * We have to unsubscribe from events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration spans onCreate to onDestroy, so results that arrive while the screen is
        // paused still reach it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event fired when the user clicks on select refsshop
     * and spawns a {@link SelectGameShopActivity} and demands
     * to know the id and name of the selected shop.
     */
    private View.OnClickListener onSelectRefshopClicked = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            Intent i = new Intent(AccountProfileActivity.this, SelectGameShopActivity.class);
            // The current shop is passed only when editing, so the picker can start from the
            // player's shop.
            if(editProfile && currentSelectedShopId != null) {
                i.putExtra("current_shop_id", currentSelectedShopId.longValue());
            }
            startActivityForResult(i, REQUEST_SELECTSHOP);
        }
    };

    /**
     * Event fired when the confirm button is clicked.
     */
    private View.OnClickListener onConfirmClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String email = emailEdit.getText().toString().trim();
            String firstname = firstnameEdit.getText().toString().trim();
            String lastname = lastnameEdit.getText().toString().trim();
            // Passwords are not trimmed, unlike the other fields, so leading and trailing spaces
            // count and must match in the confirmation.
            String password = passwordEdit.getText().toString();
            String confirmpass = confirmpassEdit.getText().toString();
            String nickname = nicknameEdit.getText().toString().trim();
            String gender = EZAuthClient.GENDER_MALE;

            if(femaleRadio.isChecked()) {
                gender = EZAuthClient.GENDER_FEMALE;
            }

            String cardcode = cardcodeEdit.getText().toString().trim();

            if(TextUtils.isEmpty(email) || email.indexOf("@") <= 0 || email.lastIndexOf(".") <= 0) {
                ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_invalidemail), false);
            }
            else if(TextUtils.isEmpty(password) || password.length() < 4) {
                // Passwords need at least 4 characters. Names need at least 3 characters after
                // trimming.
                ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_emptyloginfields), false);
            }
            else if(TextUtils.isEmpty(firstname) || firstname.length() < 3) {
                ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_invalidfirstname), false);
            }
            else if(TextUtils.isEmpty(lastname) || lastname.length() < 3) {
                ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_invalidlastname), false);
            }
            else if(TextUtils.isEmpty(confirmpass) || !password.equals(confirmpass)) {
                ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_passnotequal), false);
            }
            else if(currentSelectedShopId == null) {
                // Only reached when no shop id was ever stored, neither from preferences, the
                // loaded player nor the picker.
                ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_noshopselected), false);
            }
            else {
                // All fields are valid, send the profile to the server
                Animations.fadeFlip(loadingProgress, profileFrame);

                // Update and create take different argument lists. Only creation receives the
                // context and preferences, and it passes null in the position after the email.
                if(editProfile) {
                    AsyncExecutor.create().execute(
                            new UpdatePlayerTask(
                                    email,
                                    firstname,
                                    lastname,
                                    password,
                                    nickname,
                                    gender,
                                    cardcode,
                                    currentSelectedShopId));
                }
                else {
                    AsyncExecutor.create().execute(
                            new CreatePlayerTask(
                                    getApplicationContext(),
                                    Preferences.from(getApplicationContext()),
                                    email,
                                    null,
                                    firstname,
                                    lastname,
                                    password,
                                    nickname,
                                    gender,
                                    cardcode,
                                    currentSelectedShopId));
                }
            }

        }

    };
}
