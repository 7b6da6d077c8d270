package PeldaRel;

/**
 * Unchecked, as it leaves decodeValue(), which declares nothing.
 */
class OidDecodeException extends RuntimeException {
    public final int code;

    public OidDecodeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
