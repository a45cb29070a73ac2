/*
 * Drives a form-like RecyclerView of job settings in which each row's integer type picks its
 * layout: 1 is a section header, 2 is a text value, 3 is a value with a caption, 4 is a date, and
 * any other value is a switch. The row list and the job model are shared state, and edits are
 * written to both before the affected row is refreshed. Tapping a row opens an input dialog, a
 * date picker, or an activity started for result through the fragment with its own request code.
 * Toggling a switch inserts or removes dependent rows in place, which shifts the positions of
 * later rows.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import uk.co.zenvevio.dpsmobile.AddNoteActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.viewmodels.DictationJodAddModel;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.UiUtil;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

public class DictationJobAddAdapter extends RecyclerView.Adapter<DictationJobAddAdapter.ViewHolder> {

    /**
     * Held by reference and changed in place: the private switch inserts and removes a row after
     * itself, and the task switch appends or strips three rows at the end, so positions are not
     * stable across taps.
     */
    private ArrayList<DictationJobAddListItem> dictationJobAddList;
    private Context curContext;
    private DictationJobAddActivityFragment curFragment;
    /**
     * Model that mirrors row values; it stores null where a row holds an empty string, and its
     * private and task flags decide which dependent rows exist.
     */
    private DictationJodAddModel dictationJodAddModel;
    /**
     * Written by addDate just before the picker opens and read by mDateSetListener when a date is
     * chosen, so it links the dialog result back to the row that was tapped.
     */
    private int datePickerItemPosition;

    /**
     * Holds the views for every layout, so lookups that a layout lacks stay null; binding touches
     * only the views of its own type, except itemLinearLayout, which every layout must contain
     * because the click listener is set on it for all rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, subTitleView, dateView;
        ImageView titleLogo;
        LinearLayout itemLinearLayout;
        Switch switchBtn;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.jobAddTitleView);
            titleLogo = view.findViewById(R.id.jobAddTitleLogoView);
            subTitleView = view.findViewById(R.id.jobAddSubTitleView);
            itemLinearLayout = view.findViewById(R.id.dictation_job_add_recycle_cell);
            switchBtn = view.findViewById(R.id.jobAddSwitch);
            dateView = view.findViewById(R.id.jobAddDateView);
        }
    }

    DictationJobAddAdapter(ArrayList<DictationJobAddListItem> dictationJobAddList, Context context,
                           DictationJobAddActivityFragment curFragment, DictationJodAddModel dictationJodAddModel) {
        this.curContext = context;
        this.dictationJobAddList = dictationJobAddList;
        this.curFragment = curFragment;
        this.dictationJodAddModel = dictationJodAddModel;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type number becomes the view type, so onCreateViewHolder receives the
        // same 1–5 value that onBindViewHolder later branches on.
        return dictationJobAddList.get(position).getTypeInt();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = null;

        // Types 1 to 4 map to their own layouts; any other number falls through to the type-5
        // switch layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_add_title, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_add_type_2, parent, false);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_add_type_3, parent, false);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_add_type_4, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_add_type_5, parent, false);
        }
        // Forces each row to the full width of the device display, taken from the system resources
        // rather than from the parent's measured width.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        view.getLayoutParams().width = metrics.widthPixels;
        view.requestLayout();

        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The numeric type picks the layout branch, while the string type picks the icon, masking
        // and behaviour within that branch.
        int typeInd = dictationJobAddList.get(position).getTypeInt();
        String typeS = dictationJobAddList.get(position).getType();
        // Only four header kinds get an icon; a header of any other kind keeps whatever background
        // its recycled view last had.
        if (typeInd == 1) {
            holder.titleView.setText(dictationJobAddList.get(position).getName());
            if (typeS.equals(DictationEnum.ProfileParameters.JOB_DETAILS.getValue())) {
                holder.titleLogo.setBackgroundResource(R.drawable.v2_case);
            } else if (typeS.equals(DictationEnum.ProfileParameters.SEND_DETAILS.getValue())) {
                holder.titleLogo.setBackgroundResource(R.drawable.v2_send);
            } else if (typeS.equals(DictationEnum.ProfileParameters.TASK_DETAILS.getValue())) {
                holder.titleLogo.setBackgroundResource(R.drawable.v2_task);
            } else if (typeS.equals(DictationEnum.ProfileParametersTitle.PRIVATE_TIME.getValue())) {
                holder.titleLogo.setBackgroundResource(R.drawable.v2_user);
            }
        } else if (typeInd == 2) {
            // password
            if (typeS.equals(DictationEnum.ProfileParameters.PASSWORD.getValue())) {
                // With no password stored, the row shows its label as plain text; once a value
                // exists it is shown with the password input type, so "abc" appears masked instead
                // of as the label.
                String passwordVal = dictationJobAddList.get(position).getValue();
                if (passwordVal == null || passwordVal.equals("")) {
                    holder.titleView.setInputType(InputType.TYPE_CLASS_TEXT);
                    holder.titleView.setText(dictationJobAddList.get(position).getName());
                } else {
                    holder.titleView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    holder.titleView.setText(passwordVal);
                }
            } else {
                // Other text rows reset the input type, because a recycled view may still carry
                // password masking from a password row, then show the value or fall back to the
                // label.
                holder.titleView.setInputType(InputType.TYPE_CLASS_TEXT);
                if (dictationJobAddList.get(position).getValue() != null
                        && !dictationJobAddList.get(position).getValue().equals("")) {
                    holder.titleView.setText(dictationJobAddList.get(position).getValue());
                } else {
                    holder.titleView.setText(dictationJobAddList.get(position).getName());
                }
            }
        } else if (typeInd == 3) {
            // job description & group
            if (dictationJobAddList.get(position).getValue() != null &&
                    !dictationJobAddList.get(position).getValue().equals("")) {
                holder.titleView.setText(dictationJobAddList.get(position).getValue());
            } else {
                // Placeholder shown when a description or group has not been chosen yet.
                holder.titleView.setText("- - -");
            }
            holder.subTitleView.setText(dictationJobAddList.get(position).getName());
            // A private job greys out the group row and disables its layout so the row ignores
            // taps; turning private off restores the normal colour and re-enables it.
            if (typeS.equals(DictationEnum.ProfileParameters.GROUP.getValue())) {
                if (dictationJodAddModel.isPrivateJob()) {
                    holder.titleView.setTextColor(Color.GRAY);
                    holder.subTitleView.setTextColor(Color.GRAY);
                    holder.itemLinearLayout.setEnabled(false);
                } else {
                    holder.titleView.setTextColor(UiUtil.getColor(curContext, R.color.dictation_job_text_dark));
                    holder.subTitleView.setTextColor(UiUtil.getColor(curContext, R.color.dictation_job_text_dark));
                    holder.itemLinearLayout.setEnabled(true);
                }
            }
        } else if (typeInd == 4) {
            // add date
            holder.titleView.setText(dictationJobAddList.get(position).getName());
            // Shows the stored date text, which is a padded dd/MM/yyyy string, the "--/--/----"
            // placeholder, or the unpadded string from the picker.
            holder.dateView.setText(dictationJobAddList.get(position).getValue());
        } else {
            // add switch
            holder.titleView.setText(dictationJobAddList.get(position).getName());
            // A recycled switch still holds the previous row's listener, so it is cleared first.
            holder.switchBtn.setOnCheckedChangeListener(null);
            // The checked state is set while no listener is attached, so binding does not itself
            // insert or remove rows.
            if (typeS.equals(DictationEnum.ProfileParameters.PRIVATE.getValue())) {
                holder.switchBtn.setChecked(dictationJodAddModel.isPrivateJob());
            } else if (typeS.equals(DictationEnum.ProfileParameters.CREATE_TASK.getValue())) {
                holder.switchBtn.setChecked(dictationJodAddModel.isDPSTask());
            }
            // The listener captures position and typeS from this bind, so the insert and remove
            // offsets below use the position the switch had when it was bound.
            holder.switchBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (typeS.equals(DictationEnum.ProfileParameters.PRIVATE.getValue())) {
                    if (isChecked) {
                        dictationJodAddModel.setPrivateJob(true);
                        if (dictationJodAddModel.getJobPassword() != null) {
                            // The password row goes directly after the private switch and is
                            // pre-filled with any password already held by the model, otherwise
                            // with an empty value.
                            dictationJobAddList.add(position + 1, new DictationJobAddListItem(
                                    curContext.getString(R.string.dictation_add_password),
                                    DictationEnum.ProfileParameters.PASSWORD.getValue(),
                                    dictationJodAddModel.getJobPassword(),
                                    2
                            ));
                        } else {
                            dictationJobAddList.add(position + 1, new DictationJobAddListItem(
                                    curContext.getString(R.string.dictation_add_password),
                                    DictationEnum.ProfileParameters.PASSWORD.getValue(),
                                    "",
                                    2
                            ));
                        }
                        notifyItemInserted(position + 1);
                        // Going private clears the group in the model and in the row at fixed
                        // index 6, so the group row must sit at index 6 at that moment; refreshing
                        // it greys and disables it.
                        dictationJodAddModel.setGroup(0);
                        dictationJobAddList.get(6).setValue(null);
                        notifyItemChanged(6);
                    } else {
                        dictationJodAddModel.setPrivateJob(false);
                        // Switching off removes the row right after the switch, which must be the
                        // password row inserted when it was switched on; index 6 is refreshed so
                        // the group row is enabled again.
                        dictationJobAddList.remove(position + 1);
                        notifyItemRemoved(position + 1);
                        notifyItemChanged(6);
                    }
                } else if (typeS.equals(DictationEnum.ProfileParameters.CREATE_TASK.getValue())) {
                    if (isChecked) {
                        dictationJodAddModel.setDPSTask(true);
                        if (dictationJodAddModel.getDpsTaskForUser() != null) {
                            // Creating a task appends three rows at the end of the list, for-user,
                            // task due and note, each pre-filled from the model or with an empty
                            // or placeholder value.
                            dictationJobAddList.add(
                                    new DictationJobAddListItem(
                                            curContext.getString(R.string.dictation_add_job_for_user),
                                            DictationEnum.ProfileParameters.FOR_USER.getValue(),
                                            dictationJodAddModel.getDpsTaskForUser(),
                                            2
                                    )
                            );
                        } else {
                            dictationJobAddList.add(
                                    new DictationJobAddListItem(
                                            curContext.getString(R.string.dictation_add_job_for_user),
                                            DictationEnum.ProfileParameters.FOR_USER.getValue(),
                                            "",
                                            2
                                    )
                            );
                        }
                        if (dictationJodAddModel.getDpsTaskDueDate() != null) {
                            dictationJobAddList.add(
                                    new DictationJobAddListItem(
                                            curContext.getString(R.string.dictation_add_task_due),
                                            DictationEnum.ProfileParameters.TASK_DUE.getValue(),
                                            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                                                    .format(dictationJodAddModel.getDpsTaskDueDate()),
                                            4
                                    )
                            );
                        } else {
                            dictationJobAddList.add(
                                    new DictationJobAddListItem(
                                            curContext.getString(R.string.dictation_add_task_due),
                                            DictationEnum.ProfileParameters.TASK_DUE.getValue(),
                                            "--/--/----",
                                            4
                                    )
                            );
                        }
                        if (dictationJodAddModel.getNoteForDPSTask() != null) {
                            dictationJobAddList.add(
                                    new DictationJobAddListItem(
                                            curContext.getString(R.string.dictation_add_notes_for_task),
                                            DictationEnum.ProfileParameters.NOTE.getValue(),
                                            dictationJodAddModel.getNoteForDPSTask(),
                                            2
                                    )
                            );
                        } else {
                            dictationJobAddList.add(
                                    new DictationJobAddListItem(
                                            curContext.getString(R.string.dictation_add_notes_for_task),
                                            DictationEnum.ProfileParameters.NOTE.getValue(),
                                            "",
                                            2
                                    )
                            );
                        }
                        // The range starts at the first appended row: a list of 10 rows grows to
                        // 13, so the insertion is reported at positions 10 to 12.
                        notifyItemRangeInserted(dictationJobAddList.size() - 3, 3);
                    } else {
                        dictationJodAddModel.setDPSTask(false);
                        // Switching the task off removes the last three rows, so the task rows
                        // must still be the final three; for example a list of 13 drops to 10.
                        dictationJobAddList.remove(dictationJobAddList.size() - 1);
                        dictationJobAddList.remove(dictationJobAddList.size() - 1);
                        dictationJobAddList.remove(dictationJobAddList.size() - 1);
                        // the three removed rows started right after the new last row
                        notifyItemRangeRemoved(dictationJobAddList.size(), 3);
                    }
                }
            });
        }
        holder.itemLinearLayout.setOnClickListener((view -> {
            // The live adapter position is read at tap time because rows inserted or removed after
            // binding may have moved this row; NO_POSITION, seen while the row is being removed or
            // laid out, is ignored.
            int curPosition = holder.getAdapterPosition();
            if (curPosition == RecyclerView.NO_POSITION) return;
            if (typeS.equals(DictationEnum.ProfileParameters.JOB_NAME.getValue())) {
                // The job name can only be edited once the model already holds a name; with a null
                // or empty name the tap does nothing.
                if (dictationJodAddModel.getJobName() == null || dictationJodAddModel.getJobName().equals("")) return;
                editJobName(curPosition);
            } else if (typeS.equals(DictationEnum.ProfileParameters.JOB_DESC.getValue())) {
                selectDescription();
            } else if (typeS.equals(DictationEnum.ProfileParameters.GROUP.getValue())) {
                selectGroup();
            } else if (typeS.equals(DictationEnum.ProfileParameters.TYPIST.getValue())) {
                selectSecretary();
            } else if (typeS.equals(DictationEnum.ProfileParameters.URGENT.getValue())) {
                selectUrgentLevel();
            } else if (typeS.equals(DictationEnum.ProfileParameters.DATE_DUE.getValue())) {
                // Both date rows share addDate; the listener later tells them apart by the row's
                // type string.
                addDate(curPosition);
            } else if (typeS.equals(DictationEnum.ProfileParameters.PASSWORD.getValue())) {
                addPassword(curPosition);
            } else if (typeS.equals(DictationEnum.ProfileParameters.TIME_RECORD.getValue())) {
                curFragment.addTimeRecord();
            } else if (typeS.equals(DictationEnum.ProfileParameters.FOR_USER.getValue())) {
                selectTaskUser();
            } else if (typeS.equals(DictationEnum.ProfileParameters.TASK_DUE.getValue())) {
                addDate(curPosition);
            } else if (typeS.equals(DictationEnum.ProfileParameters.NOTE.getValue())) {
                createNote();
            }
        }));
    }

    @Override
    public int getItemCount() {
        return dictationJobAddList.size();
    }

    /**
     * Opens the picker at today's date, whatever the row currently shows, after recording which
     * row will receive the result.
     */
    private void addDate(int position) {
        datePickerItemPosition = position;
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(curContext, new mDateSetListener(), year, month, day);
        datePickerDialog.show();
    }

    void selectDescription() {
        Intent intent = new Intent(curContext, DictationJobDescriptionActivity.class);
        // Each picker activity is started with its own request code (3 description, 4 group, 5
        // typist, 6 urgency, 7 task user, 8 note) so the fragment can tell the results apart.
        curFragment.startActivityForResult(intent, 3);
    }

    void selectGroup() {
        Intent intent = new Intent(curContext, DictationGroupActivity.class);
        curFragment.startActivityForResult(intent, 4);
    }

    void selectSecretary() {
        Intent intent = new Intent(curContext, DictationSecretaryActivity.class);
        curFragment.startActivityForResult(intent, 5);
    }

    private void selectUrgentLevel() {
        Intent intent = new Intent(curContext, DictationUrgentLevelActivity.class);
        curFragment.startActivityForResult(intent, 6);
    }

    void selectTaskUser() {
        Intent intent = new Intent(curContext, DictationTaskUserActivity.class);
        curFragment.startActivityForResult(intent, 7);
    }

    void createNote() {
        Intent intent = new Intent(curContext, AddNoteActivity.class);
        // An existing note is passed as an extra so the editor can start from it; with no note the
        // intent carries no extra.
        if (dictationJodAddModel.getNoteForDPSTask() != null) {
            intent.putExtra(Constants.BIG_NOTE, dictationJodAddModel.getNoteForDPSTask());
        }
        curFragment.startActivityForResult(intent, 8);
    }

    private void editJobName(final int index) {
        String jobNamePrefix = dictationJodAddModel.getJobNamePrefix();
        // Caps the editable part so that prefix plus name fit in 48 characters: a 4-character
        // prefix leaves 44.
        int maxDigits = 48 - jobNamePrefix.length();

        AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
        LinearLayout lila1 = new LinearLayout(curContext);
        // Horizontal layout places the fixed prefix label to the left of the editable name.
        lila1.setOrientation(0); //1 is for vertical and 0 is for horizontal
        lila1.setPadding(80, 30, 80, 80);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lila1.setLayoutParams(params);

        final TextView tvEditJobName = new TextView(curContext);
        tvEditJobName.setPadding(0, 0, 0, 0);

        // Setup text view
        tvEditJobName.setText(jobNamePrefix);
        lila1.addView(tvEditJobName);

        final EditText etJobName = new EditText(curContext);
        etJobName.setPadding(20, 0, 0, 20);
        etJobName.setText(dictationJobAddList.get(index).getValue());
        etJobName.setMinWidth(400);
        etJobName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits)});
        etJobName.setLayoutParams(params);
        lila1.addView(etJobName);

        builder.setTitle(curContext.getString(R.string.dictation_popup_job_name));
        builder.setView(lila1);
        builder.setCancelable(false);
        // OK writes the typed text to the row and the model; an empty string stays in the row but
        // is stored as null in the model.
        builder.setPositiveButton(curContext.getString(R.string.dictation_ok), (dialog, which) -> {
            String editJobName = etJobName.getText().toString();
            dictationJobAddList.get(index).setValue(editJobName);
            if (editJobName.equals("")) {
                dictationJodAddModel.setJobName(null);
            } else {
                dictationJodAddModel.setJobName(editJobName);
            }
            notifyItemChanged(index);
            Map<String, Object> logParams = new HashMap<>();
            logParams.put(TelemetryConstants.NAME, editJobName);
        });
        // Cancel only dismisses the dialog, leaving the row and the model unchanged.
        builder.setNegativeButton(curContext.getString(R.string.dictation_cancel), (dialog, which) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Dialog buttons exist only after show(), so their colour is set after the dialog is
        // displayed.
        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(Color.BLACK);
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(Color.BLACK);
    }

    /**
     * Edits the password in a masked field limited to 10 characters, pre-filled with the row's
     * current value.
     */
    void addPassword(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(curContext);

        final EditText showPassword = new EditText(curContext); // to take user input
        showPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPassword.setText(dictationJobAddList.get(index).getValue());
        showPassword.setPadding(80, 30, 80, 80);
        showPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        builder.setTitle(curContext.getString(R.string.dictation_popup_password));
        builder.setView(showPassword);
        builder.setCancelable(false);
        builder.setPositiveButton(curContext.getString(R.string.dictation_ok), (dialog, which) -> {
            String editJobPassword = showPassword.getText().toString();
            dictationJobAddList.get(index).setValue(editJobPassword);
            // As with the job name, an empty entry is kept in the row but becomes null in the
            // model.
            if (editJobPassword.equals("")) {
                dictationJodAddModel.setJobPassword(null);
            } else {
                dictationJodAddModel.setJobPassword(editJobPassword);
            }
            notifyItemChanged(index);
        });
        builder.setNegativeButton(curContext.getString(R.string.dictation_cancel), (dialog, which) -> {
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextColor(Color.BLACK);
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(Color.BLACK);
    }

    /**
     * Turns the picked date into the row's text and a Date in the model field that matches the
     * row's type.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Month from the picker is zero-based, hence the +1; the text is unpadded, so day 5 of
            // month index 2 gives "5/3/" followed by the year, which the dd/MM/yyyy parser still
            // accepts.
            String selectedDate = dayOfMonth + "/" + (month + 1) + "/" + year;
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            Date date;
            try {
                // A parse failure skips both the row and the model updates, but the row is still
                // refreshed below.
                date = dateFormat.parse(selectedDate);
                dictationJobAddList.get(datePickerItemPosition).setValue(selectedDate);
                if (dictationJobAddList.get(datePickerItemPosition).getType().equals(DictationEnum.ProfileParameters.DATE_DUE.getValue())) {
                    // Rows of any other type get the new text, but no model field is updated.
                    dictationJodAddModel.setDateDue(date);
                } else if (dictationJobAddList.get(datePickerItemPosition).getType().equals(DictationEnum.ProfileParameters.TASK_DUE.getValue())) {
                    dictationJodAddModel.setDpsTaskDueDate(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            notifyItemChanged(datePickerItemPosition);
        }
    }
}
