// Stand-in for Firebase Storage (FirebaseStorage): the bucket lives on this machine, see atw.
package unnamed;

public class atr {

    private static final atr instance = new atr();

    public static atr a() {
        return instance;
    }

    /** The reference for a bucket URL such as gs://BUCKET/PATH (getReferenceFromUrl). */
    public atw a(String url) {
        return new atw(url);
    }
}
