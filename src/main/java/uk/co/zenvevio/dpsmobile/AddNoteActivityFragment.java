/*
 * Edits one free-text note passed in the host's BIG_NOTE extra and returns the edited text under
 * the same key. It registers itself as the host's curFragment, which the host's back and done
 * buttons use to call returnResults.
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

public class AddNoteActivityFragment extends Fragment
{
    private EditText note;

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        View view = inflater.inflate(
                R.layout.fragment_add_note,
                container,
                false
        );

        note = view.findViewById(R.id.edit_text_note);
        // The host must be AddNoteActivity, because the self-registration that follows casts to
        // it.
        note.setText(requireActivity().getIntent().getStringExtra(Constants.BIG_NOTE));

        ((AddNoteActivity) requireActivity()).curFragment = this;

        // The root view consumes every touch. Each press toggles the soft keyboard and requests it
        // for the note field.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch (View v, MotionEvent event)
            {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
                {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    imm.showSoftInput(note, InputMethodManager.SHOW_IMPLICIT);
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Every call returns RESULT_OK, even when the text is unchanged, then finishes the host.
     */
    public void returnResults ()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.BIG_NOTE, note.getText().toString());
        requireActivity().setResult(android.app.Activity.RESULT_OK, resultIntent);
        requireActivity().finish();
    }
}
