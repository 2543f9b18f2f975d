package unnamed;

/**
 * Base of the assets of a native ad (title, image, data, HTML).
 */
public abstract class NativeAsset {
}
