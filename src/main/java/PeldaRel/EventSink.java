/*
 * Declares the event-recording contract that CompositeSink combines with ResultSink; it holds no
 * state or logic, so behaviour, call order and null handling rest with implementors.
 */
package PeldaRel;

public interface EventSink {

	public void recordEvent(String format, int level, String msg);

	public void setLevel(int level);

	public void recordEventWithCode(int code, String msg);

	public void recordPair(String key, String val);

	public void recordTriple(String key, String category, String detail);

	/**
	 * Takes the same three strings as recordTriple; the interface fixes no order between the two
	 * calls.
	 */
	public void flushTriple(String key, String category, String detail);

	public void recordTimedEvent(String detail, String status, String phaseA, String phaseB, String phaseC, long ts);

	public void recordDetailedEvent(String detail, long groupId, String m1, String m2, String m3, String m4, String r1, String r2, String r3);

	public void flushCode(int code, String msg);

	public void flushLevel(int level);

	public void recordMetrics(int level, long timeMs, int count, String status);

}
