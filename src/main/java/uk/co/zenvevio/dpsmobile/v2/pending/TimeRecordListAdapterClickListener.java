/*
 * Callbacks a ViewHolder uses to pass clicks and pager swipes, with adapter positions, to its
 * adapter.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

interface TimeRecordListAdapterClickListener {
    void onViewHolderClicked(int position);

    void onSendButtonClick(int position);

    void onDeleteButtonClick(int position);

    void onSwipeAction(int position, TimeRecordListAdapter.SwipedState swipedState);
}
