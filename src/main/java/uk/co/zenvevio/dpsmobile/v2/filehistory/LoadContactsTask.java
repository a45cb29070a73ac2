/*
 * Loads the contact list for the autocomplete off the main thread: from the SharedPreferences
 * cache if it holds any entries, otherwise from the device's contacts. A fresh device read is
 * saved to the cache in onPostExecute, on the main thread, before the list is bound to the
 * activity's autocomplete and the spinner is hidden.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.v2.filehistory.models.ContactModel;

class LoadContactsTask extends AsyncTask<Void, Void, Void> {

    final FHMLSSafeChatActivity activity ;
    ArrayList<ContactModel> allContacts;
    /**
     * True only when contacts were read from the device, meaning they still need to be cached.
     */
    Boolean state = false;

    LoadContactsTask(FHMLSSafeChatActivity activity){
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // An empty cache (nothing stored, or a stored empty list) falls through to a device read.
        if(FHMLSSafeChatActivity.loadSharedPreferencesLogList(activity.getApplicationContext()).size() > 0){
            allContacts = FHMLSSafeChatActivity.loadSharedPreferencesLogList(activity.getApplicationContext());
        }else{
            allContacts = activity.getNameEmailDetails();
            state = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void results) {
        // Only a fresh device read is written back, so once the cache holds contacts, later runs
        // keep using them.
        if(state){
            FHMLSSafeChatActivity.saveSharedPreferencesLogList(activity.getApplicationContext(), allContacts);
        }
        activity.setAdapterData(allContacts);
        activity.progress.setVisibility(View.INVISIBLE);
    }
}
