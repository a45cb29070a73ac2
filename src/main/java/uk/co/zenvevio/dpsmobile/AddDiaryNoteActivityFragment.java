/*
 * Edits a diary note's title and description, filled in from the host's intent extras, and sends
 * both back as the activity result. The fragment registers itself in the host's curFragment field,
 * so the host's done button can call returnResults.
 */
package uk.co.zenvevio.dpsmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import uk.co.zenvevio.dpsmobile.helper.Constants;

public class AddDiaryNoteActivityFragment extends Fragment
{
    private EditText noteTitle;
    private EditText noteDesc;

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        View view = inflater.inflate(
                R.layout.fragment_add_diary_note_activity,
                container,
                false
        );

        noteTitle = view.findViewById(R.id.edit_text_note_title);
        noteDesc = view.findViewById(R.id.edit_text_note_desc);

        // The extras use the same keys that returnResults writes, so a note makes a round trip.
        // The host must be AddDiaryNoteActivity, because the registration that follows casts to
        // it.
        noteTitle.setText(requireActivity().getIntent().getStringExtra(Constants.NOTE_TITLE));
        noteDesc.setText(requireActivity().getIntent().getStringExtra(Constants.NOTE_DESCRIPTION));

        ((AddDiaryNoteActivity) requireActivity()).curFragment = this;

        // The root view consumes every touch by returning true. On each press it toggles the soft
        // keyboard and asks to show it for the title field.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch (View v, MotionEvent event)
            {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
                {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    imm.showSoftInput(noteTitle, InputMethodManager.SHOW_IMPLICIT);
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Returns the current texts with RESULT_OK, even when nothing was changed, then finishes the
     * host.
     */
    public void returnResults ()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.NOTE_TITLE, noteTitle.getText().toString());
        resultIntent.putExtra(Constants.NOTE_DESCRIPTION, noteDesc.getText().toString());
        requireActivity().setResult(android.app.Activity.RESULT_OK, resultIntent);
        requireActivity().finish();
    }
}
