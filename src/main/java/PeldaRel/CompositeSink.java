package PeldaRel;

/**
 * Adds no members, so implementors must fulfil both ResultSink and EventSink.
 */
public interface CompositeSink extends ResultSink, EventSink {

}
