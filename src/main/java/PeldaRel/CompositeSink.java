package PeldaRel;

/**
 * Adds no members, so implementors must fulfil both SinkBase and SinkExtension.
 */
public interface CompositeSink extends SinkBase, SinkExtension {

}
