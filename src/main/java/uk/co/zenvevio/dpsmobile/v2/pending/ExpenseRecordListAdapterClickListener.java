/*
 * Callbacks through which each row's holder reports clicks and page swipes to the adapter, by
 * adapter position.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

interface ExpenseRecordListAdapterClickListener {
    void onViewHolderClicked(int position);

    void onSendButtonClick(int position);

    void onDeleteButtonClick(int position);

    void onSwipeAction(int position, ExpenseRecordListAdapter.SwipedState swipedState);
}
