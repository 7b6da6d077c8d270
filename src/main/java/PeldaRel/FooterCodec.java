package PeldaRel;

/**
 * The footer part of CompositeEncoder, under context tag [2].
 */
class FooterCodec extends HeaderCodec {
    public FooterCodec() {
        super(0x82);
    }
}
