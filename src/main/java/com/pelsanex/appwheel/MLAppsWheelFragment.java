/*
 * Shows a catalog of applications fetched from a web service, either as a scrolling list or on a
 * custom wheel view, with a detail panel for one app. onActivityCreated starts MLWsGetApplications
 * with this fragment as callback; when the call completes the list is stored, the wheel receives
 * it along with icons loaded through MLImageCache, and the list gets an adapter. The wheel, list
 * and detail panels come from one inflated layout, and showList, showWheel and
 * showAppDetailFragment each make one of them visible and hide the other two, while showingList
 * remembers which base panel the back action returns to. Opening an app launches its package, and
 * when that fails a dialog offers its store page.
 */
package com.pelsanex.appwheel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelsanex.appwheel.utils.MLImageCache;
import com.pelsanex.appwheel.webservices.MLWebservice;
import com.pelsanex.appwheel.webservices.MLWsCallback;
import com.pelsanex.appwheel.webservices.MLWsGetApplications;
import com.pelsanex.appwheel.webservices.exceptions.MLWsException;
import com.pelsanex.qelmc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.val;

public class MLAppsWheelFragment extends Fragment implements MLWsCallback {

    private MLAppsWheelView mLAppsWheelView;

    private Activity activity;

    /**
     * Null until the web service call completes; the button handlers check for null so taps before
     * then do nothing.
     */
    private List<ApplicationLec> applications;

    private ListView appsList;
    private View wheelWrapper;

    //Wheel
    private TextView titleTV;
    private TextView descriptionTV;

    //applications App
    private View infoApplication;

    private TextView moreTitleText;
    private TextView moreOpenButton;
    private TextView versionTV;
    private TextView infoDescriptionTV;
    private TextView newsTV;
    private ImageView appliImageView;
    private Gallery gallery;
    /**
     * True while the list is the base panel, false for the wheel; showMore leaves it unchanged so
     * onBackPressed can return from the detail panel to whichever base panel was showing.
     */
    private boolean showingList;


    /**
     * Maps each icon URL to its index in applications so the asynchronous image callback, which
     * only receives the URL, can find which wheel stone to update.
     */
    private HashMap<String, Integer> iconIndexWithUri;

    private ScreenshotsAdapter adapter;

    /**
     * Index into applications of the app last chosen from the wheel or the list; the detail
     * panel's open button reads it at click time, not when the panel was built.
     */
    private int applicationSelected;

    //gallery screenshots
    private GestureDetector galleryGestureDetector;

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Recognises horizontal flings on the screenshot gallery; its results are only returned to the
     * detector and the gallery's touch listener ignores them.
     */
    private final GestureDetector.SimpleOnGestureListener galleryGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what lets the detector go on to report the fling for the
            // same gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts when the horizontal travel exceeds 120 px and the horizontal speed
            // exceeds 200 px/s; for example a start at x=400 and end at x=250 with velocityX=-500
            // gives 150 > 120 and 500 > 200, so the first branch returns true.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                //right to left swipe
                return true;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                //left to right swipe
                return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        val v = inflater.inflate(R.layout.fragment_wheel, container, false);
        findViewsByIds(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is stored before the web service starts because the adapters, dialogs and
        // image loading all use it.
        activity = getActivity();
        MLWsGetApplications ws = new MLWsGetApplications(this, activity);
        ws.call();

    }

    /**
     * Binds every view reference and the two wheel buttons; both buttons act only once
     * applications is loaded and the wheel reports a selection other than -1.
     */
    private void findViewsByIds(View v) {
        View openButton = v.findViewById(R.id.appopen_button);
        openButton.setOnClickListener(view -> {
            //On ouvre application de la wheel :)
            if (applications != null) {
                if (mLAppsWheelView != null && mLAppsWheelView.getIndexSelected() != -1) {
                    applicationSelected = mLAppsWheelView.getIndexSelected();
                    openApplication(applicationSelected);
                }
            }
        });

        View moreBt = v.findViewById(R.id.appmore_button);
        moreBt.setOnClickListener(view -> {
            if (applications != null) {
                if (mLAppsWheelView != null && mLAppsWheelView.getIndexSelected() != -1) {
                    applicationSelected = mLAppsWheelView.getIndexSelected();
                    showMore(applicationSelected);
                }
            }
        });

        wheelWrapper = v.findViewById(R.id.wheelwrapper_view);
        wheelWrapper.setVisibility(View.VISIBLE);
        appsList = (ListView) v.findViewById(R.id.apps_list);

        mLAppsWheelView = (MLAppsWheelView) v.findViewById(R.id.wheel_view);

        titleTV = (TextView) v.findViewById(R.id.apptitle_text);
        descriptionTV = (TextView) v.findViewById(R.id.appdescription_text);

        infoApplication = v.findViewById(R.id.morewrapper_scrollview);
        moreTitleText = (TextView) v.findViewById(R.id.moretitle_text);
        moreOpenButton = (TextView) v.findViewById(R.id.moreopen_button);
        versionTV = (TextView) v.findViewById(R.id.moreversion_text);
        infoDescriptionTV = (TextView) v.findViewById(R.id.more_description);

        newsTV = (TextView) v.findViewById(R.id.morenews_text);
        appliImageView = (ImageView) v.findViewById(R.id.moreicon_image);

        gallery = (Gallery) v.findViewById(R.id.screenshots_gallery);

        // The wrapper was made visible above, but this call hides it again so the list is the
        // first panel shown.
        showList();
    }

    protected void drawTitle(ApplicationLec app) {
        titleTV.setText(app.getTitle());
        descriptionTV.setText(app.getFullDescription());
    }

    /**
     * Any exception thrown while looking up or starting the package's launch intent is taken to
     * mean the app cannot be opened and leads to the install dialog.
     */
    protected void openApplication(ApplicationLec application) {
        try {
            val i = activity.getPackageManager().getLaunchIntentForPackage(application.getAppId());
            activity.startActivity(i);
        } catch (Exception e) {
            askToInstall(application);
        }
    }

    /**
     * Same as the overload taking an app, but first looks the app up by its index in applications.
     */
    protected void openApplication(int position) {
        val application = this.applications.get(position);
        try {
            val i = activity.getPackageManager().getLaunchIntentForPackage(application.getAppId());
            activity.startActivity(i);
        } catch (Exception e) {
            askToInstall(application);
        }
    }

    /**
     * The positive button carries the app along and leads to openStorePage. The negative button only
     * dismisses.
     */
    private void askToInstall(ApplicationLec appli) {
        val builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.QelmcDialogStyle));
        builder.setTitle(appli.getTitle());
        val message = getString(R.string.app_wheel_app_install_message, appli.getTitle());
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.app_wheel_dac), new OnInstallClickListener(appli) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MLAppsWheelFragment.this.openStorePage(appli);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.app_wheel_plustard), (di, i) -> di.dismiss());
        builder.show();
    }

    /**
     * Asks the system to view the store entry for the app id through a market URI; if starting it
     * throws, the error is only logged and nothing is shown.
     */
    private void openStorePage(ApplicationLec appli) {
        try {
            val goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appli.getAppId()));
            startActivity(goToMarket);
        } catch (Exception e) {
            Log.e("openStorePage", e.getMessage(), e);
        }
    }

    private void showWheel() {
        showingList = false;
        wheelWrapper.setVisibility(View.VISIBLE);
        appsList.setVisibility(View.GONE);
        infoApplication.setVisibility(View.GONE);
    }

    private void showList() {
        showingList = true;
        wheelWrapper.setVisibility(View.GONE);
        appsList.setVisibility(View.VISIBLE);
        infoApplication.setVisibility(View.GONE);
    }

    /**
     * Collects the app's four screenshot URLs in order, skipping any that are null or empty, so
     * the gallery gets between zero and four images.
     */
    private void showMore(int position) {
        this.applicationSelected = position;
        val app = this.applications.get(position);

        val screenshots = new ArrayList<String>();
        if (app.getShot1Image() != null && !app.getShot1Image().equals("")) {
            screenshots.add(app.getShot1Image());
        }
        if (app.getShot2Image() != null && !app.getShot2Image().equals("")) {
            screenshots.add(app.getShot2Image());
        }
        if (app.getShot3Image() != null && !app.getShot3Image().equals("")) {
            screenshots.add(app.getShot3Image());
        }
        if (app.getShot4Image() != null && !app.getShot4Image().equals("")) {
            screenshots.add(app.getShot4Image());
        }
        showAppDetailFragment(screenshots, app);
    }

    /**
     * Hides both base panels without touching showingList and fills the detail panel; the icon and
     * screenshots load asynchronously through Picasso.
     */
    private void showAppDetailFragment(ArrayList<String> imgs, ApplicationLec app) {
        wheelWrapper.setVisibility(View.GONE);
        appsList.setVisibility(View.GONE);
        infoApplication.setVisibility(View.VISIBLE);

        moreTitleText.setText(app.getTitle());
        infoDescriptionTV.setText(app.getFullDescription());
        versionTV.setText(getString(R.string.app_wheel_nouveautes, app.getVersion()));
        newsTV.setText(app.getReleaseNotes());
        // The icon view is tagged with the parsed icon Uri before Picasso starts loading it.
        appliImageView.setTag(Uri.parse(app.getIcon()));
        Picasso.get()
                .load(app.getIcon())
                .resize(100, 100)
                .into(appliImageView);

        moreOpenButton.setOnClickListener(view -> openApplication(applicationSelected));

        adapter = new ScreenshotsAdapter(imgs);
        gallery.setAdapter(adapter);

        // A new detector is built each time the panel opens, all sharing the one listener field.
        galleryGestureDetector = new GestureDetector(activity, galleryGestureListener);

        gallery.setOnTouchListener((view, event) -> {
            galleryGestureDetector.onTouchEvent(event);
            // Returning false leaves the event unconsumed so the gallery still scrolls on its own;
            // the detector only observes.
            return false;
        });
    }

    @Override
    public void handleWSException(MLWebservice ws, MLWsException wse) {
        // Still refreshes the wheel with whatever list is currently held; any exception this
        // raises is caught and logged inside updateWheel.
        updateWheel();
    }

    @Override
    public void handleWSCallCompleted(MLWebservice ws) {
        // The cast relies on this fragment only ever starting MLWsGetApplications calls.
        applications = ((MLWsGetApplications) ws).getApplications();
        updateWheel();
        updateList();
    }

    /**
     * Hands the list to the wheel, then requests each icon and pushes every loaded bitmap into the
     * stone at the icon's index, redrawing with postInvalidate since the callback may arrive off
     * the UI thread.
     */
    private void updateWheel() {
        try {
            mLAppsWheelView.setApplications(this, this.applications);
            iconIndexWithUri = new HashMap<>();
            for (int i = 0; i < this.applications.size(); i++) {
                val iconUrl = this.applications.get(i).getIcon();
                // When two apps share an icon URL the later index overwrites the earlier one, so
                // only the last such stone receives the bitmap.
                iconIndexWithUri.put(this.applications.get(i).getIcon(), i);
                MLImageCache.getInstance(activity).loadImageWithURL(iconUrl, (drawable, s) -> {
                    if (drawable != null) {
                        val stoneIndex = iconIndexWithUri.get(s);
                        mLAppsWheelView.updateBitmapStone(stoneIndex, drawable.getBitmap());
                        mLAppsWheelView.postInvalidate();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("updateWheel", e.getMessage(), e);
        }
    }

    private void updateList() {
        appsList.setAdapter(new ApplicationsAdapter(this.applications));
    }

    /**
     * Returns true when the wheel is showing or no panel handled the press; from the detail panel
     * it goes back to the remembered base panel and returns false.
     */
    public boolean onBackPressed() {
        if (wheelWrapper.isShown()) {
            return true;
        } else if (infoApplication.isShown()) {
            if (showingList) {
                showList();
            } else {
                showWheel();
            }
            return false;
        }
        return true;
    }

    /**
     * Feeds screenshot URLs to the gallery; getItem returns the position itself rather than the
     * URL.
     */
    private class ScreenshotsAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final ArrayList<String> urls;

        private ScreenshotsAdapter(ArrayList<String> imgs) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.urls = imgs;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is created on every call but replaced by the one stored in the tag
            // when a recycled view is passed in.
            ViewHolder viewHolder = new ViewHolder();
            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.item_screenshot, null);
                viewHolder.image = (ImageView) view.findViewById(R.id.shot_image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Each bind re-tags the image and starts a new Picasso load at 200 by 300, so a
            // recycled view gets the image for its new position.
            viewHolder.image.setTag(Uri.parse(this.urls.get(position)));

            Picasso.get()
                    .load(Uri.parse(this.urls.get(position)))
                    .resize(200, 300)
                    .into(viewHolder.image);

            return view;
        }

        class ViewHolder {
            public ImageView image;
        }
    }

    /**
     * Lists every fetched app with its icon, title, description and open and more buttons.
     */
    private class ApplicationsAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final List<ApplicationLec> apps;

        private ApplicationsAdapter(List<ApplicationLec> applications) {
            this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.apps = applications;

        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        @Override
        public Object getItem(int position) {
            return this.apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            View view = convertView;

            if (view == null) {
                view = this.mInflater.inflate(R.layout.item_app, null);
                viewHolder.icon = (ImageView) view.findViewById(R.id.icon_image);
                viewHolder.title = (TextView) view.findViewById(R.id.title_text);
                viewHolder.description = (TextView) view.findViewById(R.id.description_text);
                viewHolder.open = (TextView) view.findViewById(R.id.open_button);
                viewHolder.more = (TextView) view.findViewById(R.id.more_button);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            val app = this.apps.get(position);

            viewHolder.icon.setTag(Uri.parse(app.getIcon()));
            // The list icon is loaded at 80 by 80, smaller than the 100 by 100 used in the detail
            // panel.
            Picasso.get()
                    .load(app.getIcon())
                    .resize(80, 80)
                    .into(viewHolder.icon);

            viewHolder.title.setText(app.getTitle());
            viewHolder.description.setText(app.getFullDescription());

            // Listeners are set again on each bind because a recycled row must act on its new
            // position, not the one it was first built for.
            viewHolder.open.setOnClickListener(view1 -> {
                openApplication(position);
            });

            viewHolder.more.setOnClickListener(view1 -> {
                showMore(position);
            });


            return view;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView description;
            public TextView open;
            public TextView more;
        }
    }

    /**
     * Carries the app whose install is offered into the dialog's positive button handler.
     */
    private abstract class OnInstallClickListener implements DialogInterface.OnClickListener {
        final ApplicationLec appli;

        OnInstallClickListener(ApplicationLec appli) {

            this.appli = appli;
        }
    }
}
