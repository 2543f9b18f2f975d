/*
 * Declares a single callback that is passed a boolean viewable value.
 */
package unnamed;

public interface ViewableListener {
    void onViewableChanged(boolean viewable);
}
