/*
 * Binds a list of matters to rows that are each a two-page ViewPager: a primary card with the
 * reference, type, details and client name, and a secondary page of actions. Binding picks the
 * type circle and the time-recording actions from the matter's app code, e-billing and legal-aid
 * values, then hides more of them using the user's flags and app settings. Each holder's click and
 * page-change listeners call back into the adapter through MatterListAdapterClickListener. Most
 * actions copy the tapped matter into SelectedMatter before starting an activity from the
 * fragment. The adapter tracks at most one swiped row and pages any other row back to its primary
 * page.
 */
package uk.co.zenvevio.dpsmobile.v2.matters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.crime.CrimeTimeEnum;
import uk.co.zenvevio.dpsmobile.crime.CrimeTimeListActivity;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.dictation.DictateActivity;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.contact.ContactActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.MatFileHistoryActivity;
import uk.co.zenvevio.dpsmobile.v2.util.MatterListHelper;
import uk.co.zenvevio.dpsmobile.v2.util.Matterv4;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;
import uk.co.zenvevio.dpsmobile.views.SwipeControllableViewPager;

/**
 * Class to create the desired adapter layout for each piece of matter data.
 * @see MatterListAdapterClickListener
 * @see Matter
 */
public class MatterListAdapter extends RecyclerView.Adapter<MatterListAdapter.ViewHolder> implements MatterListAdapterClickListener {

    /**
     * Static, so every adapter instance shares it and each construction overwrites it; it holds
     * the application context, used for user info, settings, resources and strings.
     */
    private static Context appContext;
    private final Context activityCtx;
    private final ArrayList<Matter> matterList;
    private final MatterSearchActivityFragment curFragment;
    /**
     * Adapter position of the one row showing its secondary page, or -1 when none is;
     * onSwipeAction writes it and onBindViewHolder reads it so recycled or rebound rows show the
     * right page.
     */
    private int viewOnSwipedState = -1;

    /**
     * The ordinal of each constant is used as the ViewPager page index, so PRIMARY must stay first
     * (page 0) and SECONDARY second (page 1) to match ViewPagerAdapter.
     */
    enum SwipedState {
        SHOWING_PRIMARY_CONTENT,
        SHOWING_SECONDARY_CONTENT
    }

    /**
     * Constructor for the Matter List Adapter
     * @param mData The ArrayList of Matter items
     * @param context The context of the Activity initiating the adapter
     * @param fragment The MatterSearchActivity Fragment used to start activities
     */
    MatterListAdapter(ArrayList<Matter> mData, Context context, MatterSearchActivityFragment fragment) {
        appContext = context.getApplicationContext();
        activityCtx = context;
        matterList = mData;
        curFragment = fragment;
    }

    @NonNull
    @Override
    public MatterListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated root is cast to ViewPager, so the root of matter_list_item_view must be a
        // ViewPager or a subclass; each holder gets its own ViewPagerAdapter.
        ViewPager rootViewPager = (ViewPager) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.matter_list_item_view, parent, false);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        ViewPager viewPager = rootViewPager.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Match the item width to the screen width
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        rootViewPager.getLayoutParams().width = displayMetrics.widthPixels;
        rootViewPager.requestLayout();

        // The listener is set after the holder is built; the lambdas wired in the holder's
        // constructor read clickListener only when a click or page change happens, so this order
        // works.
        MatterListAdapter.ViewHolder vh = new MatterListAdapter.ViewHolder(rootViewPager);
        vh.setClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MatterListAdapter.ViewHolder holder, int position) {
        Matter item = matterList.get(position);
        holder.matterRefTextView.setText(item.getMatterReferenceNo());
        holder.matterTypeView.setText(item.getAppCode());
        holder.matterDetailsTextView.setText(item.getMatterDetails());
        holder.clientNameView.setText(item.getClientName());
        User thisUser = UserInfoManager.getInstance(appContext).getUser();
        Matterv4.TimeRecording result;
        // Picks one of three layouts: CrimeTime shows only the crime action, PrivateTime shows
        // only the private action, and any other result hides both and uses the plain circle.
        result = Matterv4.TimeRecordingType(item.getAppCode(), item.geteBilling(), item.isLegalAid());
        if (result == Matterv4.TimeRecording.CrimeTime) {
            holder.privateTimeLL.setVisibility(View.GONE);
            holder.crimeTimeLL.setVisibility(View.VISIBLE);
            holder.matterTypeCircle.setBackground(appContext.getResources().getDrawable(R.drawable.v2_matter_type_circle_crime_time));
        } else if (result == Matterv4.TimeRecording.PrivateTime) {
            holder.privateTimeLL.setVisibility(View.VISIBLE);
            holder.crimeTimeLL.setVisibility(View.GONE);
            holder.matterTypeCircle.setBackground(appContext.getResources().getDrawable(R.drawable.v2_matter_type_circle_private_time));
        } else {
            holder.privateTimeLL.setVisibility(View.GONE);
            holder.crimeTimeLL.setVisibility(View.GONE);
            holder.matterTypeCircle.setBackground(appContext.getResources().getDrawable(R.drawable.v2_matter_type_circle));
        }
        // Check user for crime/private time flags, set visibility
        if (thisUser != null) {
            // Only an explicit false hides the option, as does the hide-crime-time setting. A null
            // flag keeps the visibility chosen by the matter type. These checks only ever hide, so
            // they must run after the type branch.
            if (thisUser.getCrimeTimeEnabled() != null && !thisUser.getCrimeTimeEnabled()
                    || AppSettingsManager.getInstance(appContext).getAppSettings().getHideCrimeTime()) {
                holder.crimeTimeLL.setVisibility(View.GONE);
            }
            if (thisUser.getPrivateTimeEnabled() != null && !thisUser.getPrivateTimeEnabled()) {
                holder.privateTimeLL.setVisibility(View.GONE);
            }
        }
        // If view pager is being used, manage state of view if data changes e.g. search results
        if (holder.viewPager != null) {
            // Show the primary page unless this is the currently swiped item
            if (viewOnSwipedState != position) {
                // Checking the current page first avoids a needless setCurrentItem, which would
                // fire onPageSelected and so call onSwipeAction again.
                if (holder.viewPager.getCurrentItem() != SwipedState.SHOWING_PRIMARY_CONTENT.ordinal()) {
                    holder.viewPager.setCurrentItem(SwipedState.SHOWING_PRIMARY_CONTENT.ordinal());
                }
            } else {
                if (holder.viewPager.getCurrentItem() != SwipedState.SHOWING_SECONDARY_CONTENT.ordinal()) {
                    holder.viewPager.setCurrentItem(SwipedState.SHOWING_SECONDARY_CONTENT.ordinal());
                }
            }
        }
    }

    /**
     * Returns the data size of the ArrayList of Matters
     * @return Integer of the size of the ArrayList
     */
    @Override
    public int getItemCount() {
        return matterList.size();
    }

    /**
     * Used when the private time option of an item is clicked
     * @param position int representing the integer position from the previously selected view
     */
    @Override
    public void onPrivateTimeClick(int position) {
        // The selection is stored before the helper runs, so it is in place whatever the helper
        // goes on to do with the matter.
        setSelectedMatterInfo(position);

        Matter thisMatter = matterList.get(position);

        MatterListHelper.timeRecordOnMatter(curFragment.requireActivity(), thisMatter);
    }

    @Override
    public void onCrimeTimeClick(int position) {
        Matter thisMatter = matterList.get(position);
        // A crime class status equal to the CLOSED value shows an error popup naming the matter
        // reference, and the selection is left unchanged with no navigation; a null status counts
        // as not closed.
        if (thisMatter.getCrimeClassStatus() != null && thisMatter.getCrimeClassStatus().equals(CrimeTimeEnum.CrimeClassStatus.CLOSED.getValue())) {
            ErrorHandler.showErrorPopupFromActivity(curFragment.requireActivity(), "", appContext.getString(R.string.crime_class_closed), "Matter Ref: " + thisMatter.getMatterReferenceNo());
        } else {
            // Set before startActivity so SelectedMatter already holds this matter when the crime
            // time list opens.
            setSelectedMatterInfo(position);
            Intent intent = new Intent(curFragment.getActivity(), CrimeTimeListActivity.class);
            curFragment.startActivity(intent);
        }
    }

    @Override
    public void onFileHistoryClick(int position) {
        // Only records the selection; no activity is started from here.
        setSelectedMatterInfo(position);
    }

    @Override
    public void onDictationClick(int position) {
        Matter thisMatter = matterList.get(position);
        setSelectedMatterInfo(position);
        Intent intent = new Intent(curFragment.getActivity(), DictateActivity.class);
        curFragment.startActivity(intent);
    }

    @Override
    public void onMLSClick(int position) {
        Matter thisMatter = matterList.get(position);
    }

    @Override
    public void onFileHClick(int position) {
        Matter thisMatter = matterList.get(position);
        // Like the dictation and contact actions, the selection is written first and then the
        // activity is started through the fragment.
        setSelectedMatterInfo(position);
        Intent intent = new Intent(curFragment.getActivity(), MatFileHistoryActivity.class);
        curFragment.startActivity(intent);
    }

    @Override
    public void onContactClick(int position) {
        Matter thisMatter = matterList.get(position);
        setSelectedMatterInfo(position);
        Intent intent = new Intent(curFragment.getActivity(), ContactActivity.class);
        curFragment.startActivity(intent);
    }

    @Override
    public void onSwipeAction(int position, SwipedState swipedState) {
        // Binding a row calls setCurrentItem, which fires onPageSelected, so a reverted row
        // reports a return to primary here. Example: row 3 is swiped, then row 5; when row 3
        // rebinds, viewOnSwipedState is already 5, so the call for row 3 returns here and row 5
        // stays marked.
        if (swipedState == SwipedState.SHOWING_PRIMARY_CONTENT) {
            // Ignore returns to the primary page on items other than the swiped one
            if (position != viewOnSwipedState) {
                return;
            }
        }
        // Revert a previously swiped item when a different item is swiped
        if (viewOnSwipedState != -1 && viewOnSwipedState != position) {
            // Set to -1 and notify item changed to call onBindViewHolder and set current item to show default view
            int prevSwipedPosition = viewOnSwipedState;
            // Clearing the field before notifyItemChanged means the rebind sees a position that no
            // longer matches and pages that row back to primary.
            viewOnSwipedState = -1;
            notifyItemChanged(prevSwipedPosition);
        }
        // Example: with nothing swiped (-1), swiping row 2 stores 2; paging row 2 back stores -1,
        // so no row is marked as swiped.
        switch (swipedState) {
            case SHOWING_PRIMARY_CONTENT:
                // No item is swiped any more
                viewOnSwipedState = -1;
                break;
            case SHOWING_SECONDARY_CONTENT:
                viewOnSwipedState = position;
                break;
        }
    }


    /**
     * This class is the View Holder for the Matter List Adapter, handling how and what is shown for each item
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView matterRefTextView;
        TextView matterTypeView;
        TextView matterDetailsTextView;
        TextView clientNameView;
        RelativeLayout matterTypeCircle;
        RelativeLayout relativeLayout;
        LinearLayout privateTimeLL;
        LinearLayout crimeTimeLL;
        LinearLayout fileHistoryLL;
        LinearLayout dictationLL;
        LinearLayout contactLL;
        LinearLayout mlsLL;
        LinearLayout fileH;

        /**
         * Null-checked before use, so a layout without this id just loses swipe tracking.
         */
        SwipeControllableViewPager viewPager;
        /**
         * Null until setClickListener is called after construction.
         */
        private MatterListAdapterClickListener clickListener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            matterRefTextView = itemView.findViewById(R.id.text_view_matter_ref);
            matterTypeView = itemView.findViewById(R.id.text_view_matter_type);
            matterDetailsTextView = itemView.findViewById(R.id.text_view_matter_details);
            clientNameView = itemView.findViewById(R.id.text_view_client_name);
            matterTypeCircle = itemView.findViewById(R.id.matter_type_circle_RL);
            relativeLayout = itemView.findViewById(R.id.recycle_cell);
            privateTimeLL = itemView.findViewById(R.id.privateTimeLL);
            crimeTimeLL = itemView.findViewById(R.id.crimeTimeLL);
            fileHistoryLL = itemView.findViewById(R.id.fileHistoryLL);
            dictationLL = itemView.findViewById(R.id.dictationLL);
            contactLL = itemView.findViewById(R.id.contactLL);
            mlsLL = itemView.findViewById(R.id.mlsLL);
            fileH = itemView.findViewById(R.id.fileHis);

            viewPager = itemView.findViewById(R.id.viewPager);

            // Binding never changes these two, so they stay hidden on every row.
            fileHistoryLL.setVisibility(View.GONE);
            mlsLL.setVisibility(View.GONE);

            configureUserActions();
        }

        void setClickListener(MatterListAdapterClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Each listener asks for getAdapterPosition at event time, not at construction, so clicks
         * use the row's current position even after items move.
         */
        private void configureUserActions() {
            if (privateTimeLL != null) {
                privateTimeLL.setOnClickListener(view -> clickListener.onPrivateTimeClick(getAdapterPosition()));
            }

            if (contactLL != null) {
                contactLL.setOnClickListener(view -> clickListener.onContactClick(getAdapterPosition()));
            }

            if (crimeTimeLL != null) {
                crimeTimeLL.setOnClickListener(view -> clickListener.onCrimeTimeClick(getAdapterPosition()));
            }

            if (fileHistoryLL != null) {
                fileHistoryLL.setOnClickListener(view -> clickListener.onFileHistoryClick(getAdapterPosition()));
            }

            if (dictationLL != null) {
                dictationLL.setOnClickListener(view -> clickListener.onDictationClick(getAdapterPosition()));
            }

            if (mlsLL != null) {
                mlsLL.setOnClickListener(view -> clickListener.onMLSClick(getAdapterPosition()));
            }

            if (fileH != null) {
                fileH.setOnClickListener(view -> clickListener.onFileHClick(getAdapterPosition()));
            }
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected(int position) {
                        // Page 0 maps to primary and page 1 to secondary; no other pages exist,
                        // since getCount returns 2.
                        switch (position) {
                            case 0:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_PRIMARY_CONTENT);
                                break;
                            case 1:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_SECONDARY_CONTENT);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }

    }

    /**
     * This sets the information required for partial navigation down the app heirarchy
     * @param pos The position of the item from which the selection is being made
     */
    private void setSelectedMatterInfo(int pos) {
        // Copies eleven fields of the matter at pos into the SelectedMatter instance, overwriting
        // any earlier selection; pos must be a valid index, or matterList.get throws.
        SelectedMatter.getInstance(activityCtx).setMatterRef(matterList.get(pos).getMatterReferenceNo());
        SelectedMatter.getInstance(activityCtx).setMatterDesc(matterList.get(pos).getMatterDetails());
        SelectedMatter.getInstance(activityCtx).setClientName(matterList.get(pos).getClientName());
        SelectedMatter.getInstance(activityCtx).setFeeEarner(matterList.get(pos).getFeeEarner());
        SelectedMatter.getInstance(activityCtx).setAppID(matterList.get(pos).getAppId());
        SelectedMatter.getInstance(activityCtx).setFileID(matterList.get(pos).getFileId());
        SelectedMatter.getInstance(activityCtx).setBranchID(matterList.get(pos).getBranchId());
        SelectedMatter.getInstance(activityCtx).setUFNValue(matterList.get(pos).getUfnValue());
        SelectedMatter.getInstance(activityCtx).setAppCode(matterList.get(pos).getAppCode());
        SelectedMatter.getInstance(activityCtx).seteBilling(matterList.get(pos).geteBilling());
        SelectedMatter.getInstance(activityCtx).setLegalAid(matterList.get(pos).isLegalAid());
    }

    /**
     * Pages come from views already present in the inflated item layout, not from new inflation:
     * instantiateItem looks each one up inside the container.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == (View) object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Any position other than 0 or 1 leaves id at 0 and looks up that id.
            int id = 0;
            switch (position) {
                case 0: // Content view
                    id = R.id.primaryContentCardView;
                    break;
                case 1: // Secondary view
                    id = R.id.secondaryContentFrameLayout;
                    break;
            }
            // Returns the existing child without adding it, so isViewFromObject matches it by
            // identity against the pager's children.
            return container.findViewById(id);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
