/*
 * Hosts the diary-note editor; the done button saves by calling returnResults on the fragment held
 * in curFragment.
 */
package uk.co.zenvevio.dpsmobile;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

public class AddDiaryNoteActivity extends BaseActivity
{
    /**
     * AddDiaryNoteActivityFragment fills this in during onCreateView; it is the done button's only
     * link to the editor.
     */
    AddDiaryNoteActivityFragment curFragment;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_diary_note);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageButton doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(view -> curFragment.returnResults());
    }
}
