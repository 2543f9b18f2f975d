/*
 * Callback that reports which topic row was picked and its heading.
 */
package unnamed;

/**
 * position is the row's adapter position; topicName is the heading it shows.
 */
public interface OnTopicSelectedListener {
    void onTopicSelected(int position, String topicName);
}
