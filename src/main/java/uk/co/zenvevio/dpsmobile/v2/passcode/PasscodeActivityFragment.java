/*
 * Runs the four-digit passcode keypad inside PasscodeActivity, and reads the mode extra from the
 * activity's intent to choose whether a passcode is checked, set up or changed. Digit buttons
 * append to currentPasscode through handleInput, the delete button trims it through
 * removeLastEntry, and the four indicator views are redrawn after each change. Once four digits
 * are in, handleInput checks or stores them against the User held by UserInfoManager, then clears
 * the entry. previousPasscode and authenticated carry state from one four-digit round to the next,
 * so setup and update each take more than one round.
 */
package uk.co.zenvevio.dpsmobile.v2.passcode;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.applock.AppLockManager;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;

public class PasscodeActivityFragment extends Fragment {

    private static final String TAG = PasscodeActivityFragment.class.getSimpleName();
    /**
     * Starts as AUTHORIZE and is replaced in onCreateView from the intent extra; handleInput
     * branches on it for every completed round.
     */
    private int mode = PasscodeActivity.Mode.AUTHORIZE;
    private static final int PASSCODE_LENGTH = 4;

    /**
     * Digits typed in the current round; it is emptied at the end of each four-digit round,
     * whatever the outcome.
     */
    private String currentPasscode = "";
    /**
     * First entry of a new passcode, waiting for confirmation; while empty, the next four digits
     * are taken as a first entry rather than a confirmation.
     */
    private String previousPasscode = "";
    /**
     * Used only in UPDATE mode; once the stored passcode matches, this stays true for the
     * fragment's life, so later rounds go to the new-passcode steps.
     */
    private boolean authenticated = false;

    Button button0;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button buttonDelete;

    View indicator1;
    View indicator2;
    View indicator3;
    View indicator4;

    TextView detailTextView;
    public PasscodeActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_passcode, container, false);

        // A missing extra counts as AUTHORIZE, the same default PasscodeActivity.onBackPressed
        // uses, so both agree on the mode.
        mode = requireActivity().getIntent().getIntExtra(Constants.PASS_CODE_MODE, PasscodeActivity.Mode.AUTHORIZE);
        detailTextView = rootView.findViewById(R.id.text_view_details);
        // Any other mode value leaves the layout's own text in place.
        switch (mode)
        {
            case PasscodeActivity.Mode.SETUP:
                detailTextView.setText(getString(R.string.setup_passcode));
                break;
            case PasscodeActivity.Mode.UPDATE:
                detailTextView.setText(getString(R.string.enter_current_passcode));
                break;
            case PasscodeActivity.Mode.AUTHORIZE:
                detailTextView.setText(getString(R.string.enter_passcode));
                break;
        }
        // The shared listener appends the button's label, so each digit button's text must be
        // exactly the digit it enters.
        View.OnClickListener handleButtonClick = button -> {
            Button b = (Button)button;
            handleInput(b.getText().toString());
        };

        button0 = rootView.findViewById(R.id.button_0);
        button0.setOnClickListener(handleButtonClick);

        button1 = rootView.findViewById(R.id.button_1);
        button1.setOnClickListener(handleButtonClick);

        button2 = rootView.findViewById(R.id.button_2);
        button2.setOnClickListener(handleButtonClick);

        button3 = rootView.findViewById(R.id.button_3);
        button3.setOnClickListener(handleButtonClick);

        button4 = rootView.findViewById(R.id.button_4);
        button4.setOnClickListener(handleButtonClick);

        button5 = rootView.findViewById(R.id.button_5);
        button5.setOnClickListener(handleButtonClick);

        button6 = rootView.findViewById(R.id.button_6);
        button6.setOnClickListener(handleButtonClick);

        button7 = rootView.findViewById(R.id.button_7);
        button7.setOnClickListener(handleButtonClick);

        button8 = rootView.findViewById(R.id.button_8);
        button8.setOnClickListener(handleButtonClick);

        button9 = rootView.findViewById(R.id.button_9);
        button9.setOnClickListener(handleButtonClick);

        buttonDelete = rootView.findViewById(R.id.button_del);
        buttonDelete.setOnClickListener(button -> removeLastEntry());

        indicator1 = rootView.findViewById(R.id.indicator_1);
        indicator2 = rootView.findViewById(R.id.indicator_2);
        indicator3 = rootView.findViewById(R.id.indicator_3);
        indicator4 = rootView.findViewById(R.id.indicator_4);

        return rootView;
    }

    /**
     * Appends one digit and redraws the indicators; when the entry reaches PASSCODE_LENGTH, it
     * settles the round according to mode and then resets currentPasscode for the next round.
     */
    private void handleInput(String input){
        currentPasscode = currentPasscode+input;
        setIndicatorForInputLength(currentPasscode.length());

        // The entry is emptied at the end of this block, so its length never goes past four.
        if (currentPasscode.length() >= PASSCODE_LENGTH) {
            // The user is read again for each completed round, so a passcode saved earlier is seen
            // here.
            User existingUser = UserInfoManager.getInstance(requireActivity().getApplicationContext()).getUser();
            if (mode == PasscodeActivity.Mode.AUTHORIZE) {
                if (currentPasscode.equals(existingUser.getPasscode().getPasscodeStr())) {
                    // The lock flag is cleared before the activity closes, so the app is treated
                    // as unlocked from then on.
                    AppLockManager.getInstance(getActivity()).setLockScreen(false);
                    requireActivity().finish();
                } else {
                    Log.d(TAG,"Invalid passcode");
                    detailTextView.setText(getString(R.string.invalid_passcode));
                    resetIndicators();
                }
            } else if (mode == PasscodeActivity.Mode.SETUP) {
                // Example in SETUP: a first round of 1234 is kept in previousPasscode and the text
                // asks for confirmation; a second 1234 saves the passcode and opens
                // MatterListActivity; a second 5678 clears previousPasscode, so the next round
                // counts as a first entry again.
                if (previousPasscode.length() == 0) {
                    detailTextView.setText(getString(R.string.confirm_passcode));
                    previousPasscode = currentPasscode;
                    resetIndicators();
                } else {
                    if (previousPasscode.equals(currentPasscode)) {
                        // newUserWithPasscode builds a User that carries the new Passcode, and
                        // UserInfoManager then saves it.
                        User user =  existingUser.newUserWithPasscode(new User.Passcode(currentPasscode, true));
                        UserInfoManager.getInstance(requireActivity().getApplicationContext()).save(user);

                        if (mode != PasscodeActivity.Mode.SETUP)
                            requireActivity().finish();
                        else {
                            // Opens the matter list and finishes this activity, so Back from the
                            // list does not land on the keypad.
                            startActivity(new Intent(getContext(), MatterListActivity.class));
                            requireActivity().finish();
                        }

                    } else {
                        detailTextView.setText(R.string.passcodes_donot_match);
                        previousPasscode = "";
                        resetIndicators();
                    }
                }
            } else if (mode == PasscodeActivity.Mode.UPDATE) {
                // This local holds the stored passcode and hides the field of the same name, so
                // the typed digits are read as this.currentPasscode in this branch.
                String currentPasscode = existingUser.getPasscode().getPasscodeStr();
                // A user with no stored passcode skips the check and goes straight to choosing a
                // new one.
                if (!authenticated && currentPasscode != null) { // check current passcode
                    if (!this.currentPasscode.equals(currentPasscode)) {
                        detailTextView.setText(getString(R.string.invalid_passcode));
                        previousPasscode = "";
                        resetIndicators();
                    } else {
                        authenticated = true;
                        detailTextView.setText(getString(R.string.enter_new_passcode));
                        resetIndicators();
                        previousPasscode = "";
                    }
                } else { // verify new passcode
                    // Uses the same two-round confirmation as setup. Example after authentication:
                    // 4321 followed by 4321 saves, shows a toast and finishes; 4321 followed by
                    // 9999 shows a mismatch toast and asks for a new passcode again.
                    if (previousPasscode.length() > 0) {
                        if (this.currentPasscode.equals(previousPasscode)) {
                            User user =  UserInfoManager.getInstance(getActivity()).getUser().newUserWithPasscode(new User.Passcode(this.currentPasscode, true));
                            UserInfoManager.getInstance(getActivity()).save(user);

                            Toast.makeText(getActivity(), R.string.passcode_success_message, Toast.LENGTH_SHORT).show();

                            requireActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), R.string.passcodes_donot_match, Toast.LENGTH_SHORT).show();
                            detailTextView.setText(getString(R.string.enter_new_passcode));
                            previousPasscode = "";
                            resetIndicators();
                        }
                    } else {
                        detailTextView.setText(getString(R.string.confirm_passcode));
                        previousPasscode = this.currentPasscode;
                        resetIndicators();
                    }
                }
            }
            // Clearing here, after any outcome, starts every round from an empty entry; the
            // indicators were already emptied in each branch.
            currentPasscode = "";
        }
    }

    /**
     * Each case fills the indicator at that position and empties the later ones, but leaves
     * earlier ones as they were. A correct display therefore depends on the length moving one step
     * at a time from zero, as handleInput and removeLastEntry do. For example, going from 3 back
     * to 2 leaves indicator1 filled from before. Lengths outside 0 to 4 empty all four.
     */
    private void setIndicatorForInputLength(int length){
        switch (length){
            default:
            case 0:
                indicator1.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                indicator2.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                indicator3.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                indicator4.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                break;

            case 1:
                indicator1.setBackgroundResource(R.drawable.passcode_input_indicator_circle_filled);
                indicator2.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                indicator3.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                indicator4.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                break;

            case 2:
                indicator2.setBackgroundResource(R.drawable.passcode_input_indicator_circle_filled);
                indicator3.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                indicator4.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                break;

            case 3:
                indicator3.setBackgroundResource(R.drawable.passcode_input_indicator_circle_filled);
                indicator4.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
                break;

            case 4:
                indicator4.setBackgroundResource(R.drawable.passcode_input_indicator_circle_filled);
                break;
        }
    }

    /**
     * Empties all four indicators without touching currentPasscode; handleInput clears the entry
     * itself at the end of the round.
     */
    private void resetIndicators(){
        indicator1.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
        indicator2.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
        indicator3.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
        indicator4.setBackgroundResource(R.drawable.passcode_input_indicator_circle);
    }

    private void removeLastEntry(){
        // Delete on an empty entry does nothing.
        if(currentPasscode.length()>0){
            currentPasscode = currentPasscode.substring(0, currentPasscode.length()-1);
            setIndicatorForInputLength(currentPasscode.length());
        }
    }

}
