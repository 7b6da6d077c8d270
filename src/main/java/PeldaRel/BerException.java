/*
 * Thrown when BER octets run out or an element's tag differs from the expected one.
 */
package PeldaRel;

class BerException extends Exception {
    public BerException(String message) {
        super(message);
    }
}
