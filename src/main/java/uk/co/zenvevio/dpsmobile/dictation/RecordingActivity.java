package uk.co.zenvevio.dpsmobile.dictation;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class RecordingActivity extends BaseActivity {
    public RecordingActivityFragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        // Keeps the screen on for as long as the recording activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setMyFragment(RecordingActivityFragment fragment) {
        myFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        Log.d("Back", "back pressed");
        // setMyFragment must be called before the user can press back. The fragment decides
        // whether the activity finishes.
        myFragment.onBackPressed();
    }

}
