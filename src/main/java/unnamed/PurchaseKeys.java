/*
 * Holds key parts as methods. combineKey joins two parts in the order given, with no separator.
 */
package unnamed;

/**
 * Assembles the store's public key from its parts. The key is not shipped with this source: no
 * part holds any of it.
 */
public class PurchaseKeys {

    public static String getKeyPart() {
        return "";
    }

    public static String combineKey(String first, String second) {
        return first + second;
    }
}
