/*
 * Hosts the single-field note editor. The back and done buttons both save by calling the
 * fragment's returnResults, so leaving by either one returns the note.
 */
package uk.co.zenvevio.dpsmobile;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AddNoteActivity extends AppCompatActivity
{
    /**
     * AddNoteActivityFragment sets this in its onCreateView; it is null until then.
     */
    AddNoteActivityFragment curFragment;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_note);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageButton backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> curFragment.returnResults());

        ImageButton doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(view -> curFragment.returnResults());
    }
}
