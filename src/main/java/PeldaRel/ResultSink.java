package PeldaRel;

/**
 * An abstract sink for results.
 */
public interface ResultSink {
  /**
   * Implementations receive results as raw bytes, text, indexed entries, or name and value parts.
   */
  void acceptBytes(byte[] bytes);
  void acceptText(String text);
  void setEntry(int index, String text);
  void acceptName(String name);
  void acceptValue(String value);
}
