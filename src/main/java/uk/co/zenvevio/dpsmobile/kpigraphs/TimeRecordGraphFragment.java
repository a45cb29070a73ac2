/*
 * Time-recorded bar chart. It adds a selector for by-value or by-hour, sends its key as the
 * "byHourOrValue" parameter, defaults it to "value", and keeps it across recreation through the
 * bundle. Otherwise it follows the base selection, sync and refresh flow.
 */
package uk.co.zenvevio.dpsmobile.kpigraphs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.SimpleListData;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.views.StaticListPopupWindow;

public class TimeRecordGraphFragment extends BaseBarGraphFragment {

    /**
     * Its key goes into the request and its value is the display text. It is null until
     * handleCommonControls sets it.
     */
    protected SimpleListData selectedOptionalValue;
    private CoordinatorLayout optionalSelector;
    private TextView optionalTextView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getUrlSuffix() {
        return WebAPIConstants.GET_TIME_RECORDED_URL;
    }

    /**
     * Labels are synced before the reload, so the new choice shows while the request runs.
     */
    public void setSelectedOptionalValue(SimpleListData item) {
        selectedOptionalValue = item;
        syncUIData();
        refreshChartData();
    }

    @Override
    protected void syncUIData() {
        super.syncUIData();
        if (optionalSelector != null && selectedOptionalValue != null) {
            optionalTextView.setText(selectedOptionalValue.value);
        }
    }

    @Override
    protected HashMap<String, String> getUrlParams() {
        HashMap<String, String> params = super.getUrlParams();
        // selectedOptionalValue must already be set, so a refresh has to come after
        // handleCommonControls.
        params.put("byHourOrValue", selectedOptionalValue.key);
        return params;
    }

    @Override
    protected void handleCommonControls(View view, Bundle savedInstanceState) {
        super.handleCommonControls(view, savedInstanceState);
        optionalSelector = view.findViewById(R.id.optional_selector);
        optionalTextView = view.findViewById(R.id.optional_text_view);
        // Restored after super has bound the shared selectors and restored their values.
        if (savedInstanceState != null) {
            selectedOptionalValue = savedInstanceState.getParcelable("selectedOptionalValue");
        }
        if(optionalSelector != null) {
            optionalSelector.setVisibility(View.VISIBLE);
            optionalSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadHourValueListPopup(optionalSelector);
                }
            });
        }
        // The default applies only when the bundle held no choice, for example on first creation.
        if(selectedOptionalValue == null) {
            selectedOptionalValue = new SimpleListData("value", getResources().getString(R.string.label_by_value)); //default
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedOptionalValue", selectedOptionalValue);
    }

    /**
     * Two fixed choices; "value" and "hour" are the keys sent to the server, and the labels come
     * from resources.
     */
    protected void loadHourValueListPopup(View anchor) {
        List<SimpleListData> items = new ArrayList<>();
        items.add(new SimpleListData("value", getResources().getString(R.string.label_by_value)));
        items.add(new SimpleListData("hour", getResources().getString(R.string.label_by_hour)));
        StaticListPopupWindow popup = new StaticListPopupWindow(getContext(), items);
        popup.setOnItemClickListener(new StaticListPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(SimpleListData item) {
                setSelectedOptionalValue(item);
            }
        });
        popup.showAsDropDown(anchor);
    }
}
