package uk.co.zenvevio.dpsmobile.v2.matters;

/**
 * This is an Interface for MatterListAdapter to implement and define the listener types required.
 * @see MatterListAdapter
 */
interface MatterListAdapterClickListener {
    /**
     * Positions come from getAdapterPosition() on the clicked row's holder.
     */
    void onPrivateTimeClick(int position);

    void onCrimeTimeClick(int position);

    void onFileHistoryClick(int position);

    void onDictationClick(int position);

    void onMLSClick(int position);

    void onContactClick(int position);

    void onFileHClick(int position);
    /**
     * Called whenever a row's pager settles on a page.
     */
    void onSwipeAction(int position, MatterListAdapter.SwipedState swipedState);
}
