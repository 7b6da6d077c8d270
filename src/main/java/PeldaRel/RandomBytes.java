/*
 * Returns count fresh bytes from one shared SecureRandom; a negative count throws.
 */
package PeldaRel;

import java.security.SecureRandom;

public class RandomBytes
{
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] generate(int count)
	{
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
