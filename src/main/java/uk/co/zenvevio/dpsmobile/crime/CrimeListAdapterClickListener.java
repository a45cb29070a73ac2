/*
 * Callbacks from list rows to their adapter: row taps, delete and send presses, and swipe page
 * changes.
 */
package uk.co.zenvevio.dpsmobile.crime;

interface CrimeListAdapterClickListener {

    void onViewHolderClicked(int position);

    void onDeleteButtonClick(int position);

    void onSendButtonClick(int position);

    void onSwipeAction(int viewOnSwipedState, CrimeListAdapter.SwipedState showingPrimaryContent);
}
