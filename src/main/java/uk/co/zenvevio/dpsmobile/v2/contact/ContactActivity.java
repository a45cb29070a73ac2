package uk.co.zenvevio.dpsmobile.v2.contact;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/**
 * Contacts of the selected matter. The list is AllContactFragment, placed in the layout, so it is
 * resumed again when the user comes back from a call.
 */
public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        ImageView back = findViewById(R.id.contactBack);
        back.setOnClickListener(view -> finish());
        TextView title = findViewById(R.id.txtMatName);
        title.setText(SelectedMatter.getInstance(this).getMatterRef());
    }
}
