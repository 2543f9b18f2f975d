/*
 * A single callback that names the fragment that has finished setting up.
 */
package unnamed;

/**
 * Implemented by the host activity; each screen's fragment reports its class name once it is set up.
 */
public interface OnCompleteListener {
    void onFragmentAttached(String fragmentName);
}
