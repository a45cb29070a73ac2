/*
 * Binds a list of SelectedContact entries to RecyclerView rows, where each row is a two-page
 * ViewPager: a primary card and a secondary panel of action options. The view holder passes page
 * changes and option taps to the adapter through AllContactAdapterClickListener, along with its
 * current adapter position. The adapter keeps the single row whose secondary page is open in
 * viewOnSwipedState. It closes the previously open row by rebinding it, and onBindViewHolder
 * restores each row's page from that field. The actions open an email screen, a message dialog
 * that posts through ContactDataManager, a phone call after a time-data fetch, or a details
 * dialog.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.contact.AllContactFragment;
import uk.co.zenvevio.dpsmobile.v2.contact.ContactEmailActivity;
import uk.co.zenvevio.dpsmobile.v2.contact.data.ContactDataManager;
import uk.co.zenvevio.dpsmobile.v2.contact.listener.PostCallDataService;
import uk.co.zenvevio.dpsmobile.v2.contact.models.OCBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.OutBoundCall;
import uk.co.zenvevio.dpsmobile.v2.contact.models.RBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.SelectedContact;
import uk.co.zenvevio.dpsmobile.v2.contact.utils.Helpers;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;
import uk.co.zenvevio.dpsmobile.views.SwipeControllableViewPager;

public class AllContactAdapter extends RecyclerView.Adapter<AllContactAdapter.MyViewHolder> implements AllContactAdapterClickListener {
    /**
     * Adapter position of the one row now showing its secondary page, or -1 when none is;
     * onBindViewHolder reads it to set the page of every bound row.
     */
    private int viewOnSwipedState = -1;
    private Context context;
    private String TAG = "AllContactAdapter";
    private ArrayList<SelectedContact> mDataset;
    /**
     * Receives the call state written in onCallContactClick: that a call was started, the number,
     * and the start time.
     */
    private AllContactFragment fragment;

    public AllContactAdapter(Context con, AllContactFragment allContactFragment, ArrayList<SelectedContact> categories) {
        this.context = con;
        this.mDataset = categories;
        this.fragment = allContactFragment;
    }

    @Override
    public void onSendContactMailClick(int position) {
        HashMap<String, String> info = new HashMap<>();
        info.put(TelemetryConstants.NAME, mDataset.get(position).getName());

        String email = mDataset.get(position).getEmail();
        if (!TextUtils.isEmpty(email)) {
            Intent intent = new Intent(context, ContactEmailActivity.class);
            intent.putExtra(context.getString(R.string.TEML), email);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.NoValidEml, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSendContactMLSClick(int position) {
        sendMLSMessage(position);
    }

    /**
     * path is an adapter position. The send button only sends when the trimmed text is non-empty;
     * otherwise it sets an error on the field and leaves the dialog open for another try.
     */
    private void sendMLSMessage(int path) {
        SelectedContact contact = mDataset.get(path);

        HashMap<String, String> info = new HashMap<>();
        info.put(TelemetryConstants.NAME, contact.getName());

        // The email is read once, when the dialog is built, so a later send uses the address of
        // the contact at path at that moment.
        String email = mDataset.get(path).getEmail();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_contact_sendmlsdialog);
        // requireNonNull makes a dialog without a window fail here with a NullPointerException
        // instead of at a later call.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtCMLSUName = (TextView) dialog.findViewById(R.id.txtCMLSUName);
        ImageView imgMLSCIClose = (ImageView) dialog.findViewById(R.id.imgMLSCIClose);
        txtCMLSUName.setText(contact.getName());
        // if button is clicked, close the custom dialog
        imgMLSCIClose.setOnClickListener(v -> dialog.dismiss());

        final TextView txtMLSMsg = (TextView) dialog.findViewById(R.id.txtContactMLSMsg);
        Button btnMLSConfirm = (Button) dialog.findViewById(R.id.btnCMLSSendBtn);
        btnMLSConfirm.setOnClickListener(view -> {
            String msg = txtMLSMsg.getText().toString().trim();

            HashMap<String, String> iInfo = new HashMap<>();
            iInfo.put(TelemetryConstants.MESSAGE, msg);
            if (!TextUtils.isEmpty(msg)) {
                sendToMLS(email, msg);
                dialog.dismiss();
            } else {
                txtMLSMsg.setError(context.getString(R.string.InfoMLSValidMsg));
            }
        });
        dialog.show();
    }

    /**
     * Shows a topic and message in a no-title dialog that its confirm button closes; sendToMLS
     * uses it to report the result of a send.
     */
    private void showCustomDialog(Context ctx, String topic, String msg) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fh_mlssend);

        TextView txtTopic = (TextView) dialog.findViewById(R.id.txtTopic);
        txtTopic.setText(topic);
        TextView txtMessageMLS = (TextView) dialog.findViewById(R.id.txtMessageMLS);
        txtMessageMLS.setText(msg);

        // if button is clicked, close the custom dialog
        Button buttonCloseNoInt = (Button) dialog.findViewById(R.id.btnConfirm);
        buttonCloseNoInt.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Builds the JSON request body with keys taken from string resources: the matter reference
     * from SelectedMatter, a one-element array holding the email, an empty review date and note,
     * the message, and editable as the string "false". A JSONException is only printed, and the
     * partly filled object is still sent. The callback's success flag decides which of the two
     * result dialogs appears.
     */
    private void sendToMLS(String email, String message) {
        JSONObject paramsForApi = new JSONObject();
        UserInfoManager userMngr = UserInfoManager.getInstance(context);
        String userName = userMngr.getUser().getUsername();
        JSONArray emailJSONArray = new JSONArray();
        emailJSONArray.put(email);
        try {
            ArrayList<String> emailAddresses = new ArrayList<>();
            emailAddresses.add(email);

            paramsForApi.put(context.getString(R.string.matterRef), SelectedMatter.getInstance(context).getMatterRef());
            paramsForApi.put(context.getString(R.string.emailAddresses), emailJSONArray);
            paramsForApi.put(context.getString(R.string.reviewDate), "");
            paramsForApi.put(context.getString(R.string.reviewNote), "");
            paramsForApi.put(context.getString(R.string.message), message);
            paramsForApi.put(context.getString(R.string.editable), "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ContactDataManager.getInstance(context).sendMLSMessage(paramsForApi, success -> {
            if (success) {
                showCustomDialog(context, context.getString(R.string.MLSMsg), context.getString(R.string.MLSMsgSent));
            } else {
                showCustomDialog(context, context.getString(R.string.MLSErr), context.getString(R.string.UserNotReg));
            }
        }, context);
    }

    @Override
    public void onCallContactClick(int position) {
        ContactDataManager.getInstance(context).getTimeData(timePreData -> {
            String telephone = mDataset.get(position).getTelephone();
            if (!TextUtils.isEmpty(telephone)) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(context.getString(R.string.Tel) + telephone));
                context.startActivity(intent);
                // These fragment fields are set only when a number was present and the call
                // activity was started.
                fragment.isCalling = true;
                fragment.callingPhoneNumber = telephone;
                fragment.callInitializeTime = new Date();
            } else {
                Toast.makeText(context, R.string.NoValiNo, Toast.LENGTH_SHORT).show();
            }
        }, context);
    }

    @Override
    public void onContactMoreInfoClick(int position) {
        showMoreInfo(position);
    }

    /**
     * path is an adapter position; every field is copied straight from the contact into a no-title
     * dialog with a transparent background, closed by its close icon.
     */
    private void showMoreInfo(int path) {
        SelectedContact contact = mDataset.get(path);
        HashMap<String, String> info = new HashMap<>();
        info.put(TelemetryConstants.NAME, contact.getName());
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_contact_moreinfo);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtCIName = (TextView) dialog.findViewById(R.id.txtCIName);
        TextView txtCIType = (TextView) dialog.findViewById(R.id.txtCIType);
        TextView txtCICompany = (TextView) dialog.findViewById(R.id.txtCICompany);
        TextView txtCIPhone = (TextView) dialog.findViewById(R.id.txtCIPhone);
        TextView txtCIEmail = (TextView) dialog.findViewById(R.id.txtCIEmail);
        TextView txtCIAddress = (TextView) dialog.findViewById(R.id.txtCIAddress);
        ImageView imgCIClose = (ImageView) dialog.findViewById(R.id.imgCIClose);
        // if button is clicked, close the custom dialog
        imgCIClose.setOnClickListener(v -> dialog.dismiss());
        txtCIName.setText(contact.getName());
        txtCIType.setText(contact.getRoleOnFile());
        txtCICompany.setText(contact.getCompany());
        txtCIPhone.setText(contact.getTelephone());
        txtCIEmail.setText(contact.getEmail());
        // The address, then the post code on its own line; empty when both are missing.
        String address = (contact.getAddress() != null ? contact.getAddress() : "") + "\n"
                + (contact.getPostCode() != null ? contact.getPostCode() : "");
        // Trimming drops the newline when one side is missing; for example, address "1 High St"
        // with a null post code gives "1 High St\n", shown as "1 High St".
        txtCIAddress.setText(address.trim());
        dialog.show();
    }

    /* ----- USER SWIPES ACTION SECTION -----*/
    @Override
    public void onSwipeAction(int position, SwipedState swipedState) {
        // A return to the primary page is ignored unless it comes from the open row. This filters
        // the page-selected events fired when onBindViewHolder moves other rows back to page 0,
        // which would otherwise clear the open row.
        if (swipedState == SwipedState.SHOWING_PRIMARY_CONTENT && position != viewOnSwipedState) {
            return;
        }

        // Opening a different row clears the field first, then rebinds the old row so
        // onBindViewHolder moves it back to primary. For example, with row 2 open, swiping row 5
        // sets -1, rebinds row 2, then stores 5, so only one row stays open.
        int oldViewOpenedPosition = viewOnSwipedState;
        if (oldViewOpenedPosition != -1 && oldViewOpenedPosition != position) {
            viewOnSwipedState = -1;
            notifyItemChanged(oldViewOpenedPosition);
        }

        switch (swipedState) {
            case SHOWING_PRIMARY_CONTENT:
                viewOnSwipedState = -1;
                break;
            case SHOWING_SECONDARY_CONTENT:
                viewOnSwipedState = position;
                break;
        }
    }

    /**
     * Builds an OutBoundCall from fixed field values and the current local time formatted as
     * yyyy-MM-dd'T'HH:mm in the UK locale. It posts the call asynchronously through the Retrofit
     * PostCallDataService, and the outcome is only logged.
     */
    public void sendPost(){

        OutBoundCall outBoundCall = new OutBoundCall();
        OCBody outCallBody = new OCBody();
        outCallBody.setRecType(5);
        outCallBody.setBranchId(1);
        outCallBody.setAppId(12);
        outCallBody.setFileId(1383);
        outCallBody.setTaskFor("PXR");
        // For example, a call at 14:05 on the 3rd of March 2021 gives "2021-03-03T14:05"; seconds
        // are dropped.
        String strDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.UK).format(new Date());
        outCallBody.setDateDn(strDate);
        outCallBody.setColumnFolderId(6);
        outCallBody.setNote("Retrofit out bound call");
        outCallBody.setAppCode("PS");
        outCallBody.setItemUnits(1);
        outCallBody.setItemRate(10.00);
        outCallBody.setItemValue(1.00);
        outCallBody.setMatterReferenceNo("A00031/001");
        outCallBody.setWorkflowActions("Complete");
        outBoundCall.setBody(outCallBody);

        Gson gson = new Gson();
        String outboundCallBody = gson.toJson(outBoundCall);

        PostCallDataService postCallDataService = WebAPIV3RetrofitInstance.getRetrofitInstance(context).create(PostCallDataService.class);
        Call<RBody> callRecordCall = postCallDataService.sendCallRecord(outBoundCall);

        callRecordCall.enqueue(new Callback<RBody>() {
            @Override
            public void onResponse(Call<RBody> call, Response<RBody> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "post submitted to API." + response.body().toString());
                }
            }
            @Override
            public void onFailure(Call<RBody> call, Throwable t) {
                Log.e(TAG, "Unable to submit post to API.");
            }
        });

    }



    /**
     * The ordinals double as ViewPager page indexes: primary is page 0 and secondary is page 1,
     * matching ViewPagerAdapter and onPageSelected.
     */
    enum SwipedState {
        SHOWING_PRIMARY_CONTENT, SHOWING_SECONDARY_CONTENT
    }
    /* ----- END USER SWIPES ACTION SECTION -----*/

    @Override
    public AllContactAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        ViewPager layout = (ViewPager) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_list_item, parent, false);
        // Each row gets its own pager adapter, which serves pages already inside the row layout
        // instead of inflating new ones.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
        ViewPager viewPager = layout.findViewById(R.id.viewPagerContact);
        viewPager.setAdapter(viewPagerAdapter);
        // The row width is set to the full screen width from the system display metrics, not the
        // parent's width, so each page fills the screen.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        layout.getLayoutParams().width = displayMetrics.widthPixels;
        layout.requestLayout();
        MyViewHolder vh = new MyViewHolder(layout);
        // The adapter itself handles every row event; it must be set before any page change or
        // tap, which holds because this runs before the holder is returned.
        vh.setClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SelectedContact currentContact = mDataset.get(position);
        holder.name.setText(currentContact.getName());
        holder.company.setText(currentContact.getCompany());
        holder.group.setText(currentContact.getRoleOnFile());
        if (!TextUtils.isEmpty(currentContact.getName())) {
            String upperName = currentContact.getName().toUpperCase().trim();
            String initials = Helpers.getInstance(context).getInitials(upperName);
            holder.init.setText(initials);
        } else {
            holder.init.setText("");
        }
        if (holder.viewPagerC != null) {
            // The page comes from viewOnSwipedState on every bind, so a recycled holder does not
            // keep another row's open page. The page is changed only when it differs, which avoids
            // extra page-selected events.
            if (viewOnSwipedState == holder.getAdapterPosition()) {
                if (holder.viewPagerC.getCurrentItem() != SwipedState.SHOWING_SECONDARY_CONTENT.ordinal()) {
                    holder.viewPagerC.setCurrentItem(SwipedState.SHOWING_SECONDARY_CONTENT.ordinal());
                }
            } else {
                if (holder.viewPagerC.getCurrentItem() != SwipedState.SHOWING_PRIMARY_CONTENT.ordinal()) {
                    holder.viewPagerC.setCurrentItem(SwipedState.SHOWING_PRIMARY_CONTENT.ordinal());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Holds a row's text views, pager and four option layouts; each option is wired only if its
     * layout is found, so a layout may leave some out.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        TextView company;
        TextView init;
        public TextView group;
        private SwipeControllableViewPager viewPagerC;
        private LinearLayout layCMLSOption, layCEmailOption, layCCallOption, layCInfoOption;
        private AllContactAdapterClickListener clickListener;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtContName);
            company = view.findViewById(R.id.txtContCompany);
            group = view.findViewById(R.id.txtContGrp);
            init = view.findViewById(R.id.txtContNmInit);
            viewPagerC = itemView.findViewById(R.id.viewPagerContact);
            layCMLSOption = view.findViewById(R.id.layoutCMLSOption);
            layCEmailOption = view.findViewById(R.id.layoutCEmailOption);
            layCCallOption = view.findViewById(R.id.layoutCCallOption);
            layCInfoOption = view.findViewById(R.id.layoutCInfoOption);
            configureUserActions();
        }

        void setClickListener(AllContactAdapterClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Listeners are attached once, in the constructor, and call getAdapterPosition only when
         * an event fires. This way they report the row's current position after recycling or
         * moves.
         */
        private void configureUserActions() {

            if (viewPagerC != null) {
                viewPagerC.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Page 0 reports primary and page 1 reports secondary; any other index is
                        // ignored.
                        switch (position) {
                            case 0:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_PRIMARY_CONTENT);
                                break;
                            case 1:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_SECONDARY_CONTENT);
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }

            if (layCMLSOption != null) {
                layCMLSOption.setOnClickListener(view -> clickListener.onSendContactMLSClick(getAdapterPosition()));
            }
            if (layCEmailOption != null) {
                layCEmailOption.setOnClickListener(view -> clickListener.onSendContactMailClick(getAdapterPosition()));
            }

            if (layCCallOption != null) {
                layCCallOption.setOnClickListener(view -> clickListener.onCallContactClick(getAdapterPosition()));
            }

            if (layCInfoOption != null) {
                layCInfoOption.setOnClickListener(view -> clickListener.onContactMoreInfoClick(getAdapterPosition()));
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int resourceId = 0;
            switch (position) {
                case 0:
                    resourceId = R.id.primaryContactContentCardView;
                    break;
                case 1:
                    resourceId = R.id.secondaryContactContentFrameLayout;
                    break;
            }
            return container.findViewById(resourceId);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
