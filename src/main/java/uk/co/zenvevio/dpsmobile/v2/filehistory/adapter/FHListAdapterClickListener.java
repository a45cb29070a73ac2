package uk.co.zenvevio.dpsmobile.v2.filehistory.adapter;

/**
 * Row actions of the file history list. Positions are adapter positions taken when the row event
 * happens.
 */
interface FHListAdapterClickListener {
    void onSendMailClick(int position);
    void onSendMLSClick(int position);
    void onShowInfoClick(int position);
    void onItemTouch(int position);
    void onSwipeAction(int position, FileHistoryAdapter.SwipedState swipeState);
}
