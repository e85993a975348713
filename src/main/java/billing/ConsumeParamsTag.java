package billing;

/**
 * Marker type of a package-private constructor's extra parameter; it is never instantiated.
 */
final class ConsumeParamsTag {
    private ConsumeParamsTag() {
    }
}
