/*
 * Callbacks reporting row taps, more and send presses, and swipes with state, each by position.
 */
package uk.co.zenvevio.dpsmobile.dictation;

interface DictationJobAdapterClickListener {
    void onViewHolderClicked(int position);

    void onMoreButtonClick(int position);

    void onSendButtonClick(int position);

    void onSwipeAction(int position, DictationJobAdapter.SwipedState swipedState);
}
