package com.pelsanex.qelmc.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.github.jrejaud.viewpagerindicator2.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

/**
 * HelpFragment : fragment for showing the tutorial
 */
public class HelpFragment extends Fragment {

    /**
     * Takes no arguments; all tutorial content is fixed in HelpPageAdapter.
     */
    public static HelpFragment build() {
        // build fragment with arguments
        HelpFragment f = new HelpFragment();

        // done
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // need to call via inflater because we need inner views to be also inflated
        View mainView = inflater.inflate(R.layout.fragment_help, container, false);

        // done
        return mainView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get view objects
        final ViewPager pager = ((ViewPager) getView().findViewById(R.id.pager));
        final CirclePageIndicator indicator = ((CirclePageIndicator) getView().findViewById(R.id.indicator));

        // setup pager
        pager.setAdapter(new HelpPageAdapter(getActivity()));
        // The indicator reads the pager's adapter when it is bound, so the adapter has to be set
        // on the pager first.
        indicator.setViewPager(pager);

        // add padding to main view so that the indicator doesn't get hidden by the 3 buttons bar
        if (getActivity() instanceof MainActivity) {
            // Only under MainActivity. The result adds the navbar height to the existing bottom
            // padding: a 56px navbar over 8px of existing padding gives 64px.
            getView().setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.navbar_height) + getView().getPaddingBottom());
        }
    }

    /**
     * Runs on every resume, so each return to this screen posts the focus event again and records
     * one more tracking hit.
     */
    @Override
    public void onResume() {
        super.onResume();

        // register focus on resume
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.app_title), HelpFragment.class.getSimpleName()));

        // track this screen
        AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/tutorial"));
    }

    /**
     * Adapter for showing each help page
     */
    public static class HelpPageAdapter extends PagerAdapter {

        /**
         * The three arrays are read with the same index. getCount uses the length of banners, so
         * titles and texts need at least as many entries, in the same page order.
         */
        private final static int[] banners = new int[] {R.drawable.banner_start, R.drawable.banner_local, R.drawable.banner_compare, R.drawable.banner_scan};
        private final static int[] titles = new int[] {R.string.start_welcometitle, R.string.start_localtitle, R.string.start_comparetitle, R.string.start_scantitle};
        private final static int[] texts = new int[] {R.string.start_welcometext, R.string.start_localtext, R.string.start_comparetext, R.string.start_scantext};

        // app's context
        private final Context context;

        /**
         * Build adapter with context
         */
        public HelpPageAdapter(final Context context) {
            // save context
            this.context = context;
        }

        @Override
        public int getCount() {
            // one page per helpscreen
            return banners.length;
        }

        /**
         * The inflated page view is itself the key object: destroyItem removes it and
         * isViewFromObject compares against it, so all three methods must keep working with the
         * view.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // instantiate view and set data
            final View view = LayoutInflater.from(context).inflate(R.layout.part_helppage, container, false);
            ((ImageView) view.findViewById(R.id.banner_image)).setImageResource(banners[position]);
            ((TextView) view.findViewById(R.id.title_text)).setText(titles[position]);
            ((TextView) view.findViewById(R.id.explanation_text)).setText(texts[position]);
            
            // add page to container 
            ((ViewPager) container).addView(view, 0);

            // return view
            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // remove view from the page
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Identity comparison: a page matches only the exact view instance that
            // instantiateItem returned.
            return view == (View) object;
        }        
    }

}
