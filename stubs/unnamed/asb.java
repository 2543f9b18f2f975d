// Stand-in for the failure listener of a Firebase task (OnFailureListener).
package unnamed;

public interface asb {
    void a(Exception e);
}
