package PeldaRel;

interface Asn1Writer {
    /**
     * Writes a primitive element: tag, definite length, data.
     */
    void writeBytes(byte[] data, int tag);

    /**
     * Writes a dotted OID: the first two arcs as 40*a+b, each subidentifier in base 128.
     */
    void writeOid(String oid, int tag);
}
