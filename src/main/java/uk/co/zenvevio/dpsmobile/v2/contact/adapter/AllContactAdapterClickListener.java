package uk.co.zenvevio.dpsmobile.v2.contact.adapter;

/**
 * Callbacks a contact row's view holder sends to AllContactAdapter, each carrying the row's
 * adapter position.
 */
interface AllContactAdapterClickListener {
    void onSendContactMailClick(int position);
    void onSendContactMLSClick(int position);
    void onCallContactClick(int position);
    void onContactMoreInfoClick(int position);
    void onSwipeAction(int position, AllContactAdapter.SwipedState swipedState);
}
