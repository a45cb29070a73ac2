package uk.co.zenvevio.dpsmobile.data;

public abstract class DataSaveOperation implements Runnable {
    // callback for when the data has been saved
    public interface Listener{
        void onSave();
    }

    /**
     * Called instead of onSave when the save fails, with the exception that ended it.
     */
    public interface ErrorListener{
        void onError(Exception e);
    }
}
