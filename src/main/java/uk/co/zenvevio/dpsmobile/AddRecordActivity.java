/*
 * Runs before the hosted fragment exists. It copies the matter reference, client name and fee
 * earner from the intent into the shared SelectedMatter. It then fills the app code, e-billing
 * value and legal-aid flag, either from the intent or from the stored matter.
 */
package uk.co.zenvevio.dpsmobile;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.zenvevio.dpsmobile.data.manager.MatterManager;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.v2.util.Constants;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/**
 * Hosts AddRecordActivityFragment. A matter passed in the launching intent becomes the selected
 * matter, which is where the fragment reads it from.
 */
public class AddRecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.hasExtra(Constants.MATTER_REF)) {
            SelectedMatter selectedMatter = SelectedMatter.getInstance(this);
            selectedMatter.setMatterRef(intent.getStringExtra(Constants.MATTER_REF));
            selectedMatter.setClientName(intent.getStringExtra(Constants.CLIENT_NAME));
            selectedMatter.setFeeEarner(intent.getStringExtra(Constants.MATTER_FEE_EARNER));
            // An app code extra means the intent carries the whole matter kind. Without one, the
            // three fields are looked up by the reference just set.
            if (intent.hasExtra(Constants.APP_CODE)) {
                selectedMatter.setAppCode(intent.getStringExtra(Constants.APP_CODE));
                selectedMatter.seteBilling(intent.getStringExtra(Constants.E_BILLING));
                selectedMatter.setLegalAid(intent.getBooleanExtra(Constants.IS_LEGAL_AID, false));
            } else {
                // The dictation form sends no matter kind; it comes from the stored matter.
                Matter matter = MatterManager.getInstance(this).getMatter(selectedMatter.getMatterRef());
                // With no stored matter for that reference, the three fields keep what
                // SelectedMatter last held.
                if (matter != null) {
                    selectedMatter.setAppCode(matter.getAppCode());
                    selectedMatter.seteBilling(matter.geteBilling());
                    selectedMatter.setLegalAid(matter.isLegalAid());
                }
            }
        }
        // This comes after the copying, so the fragment inflated by setContentView already finds
        // the matter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);
    }
}
