package bellano.util;

/**
 * Yeah, you guessed right, this class is basically a stopwatch.
 * Use it to check how much time elapsed during your code is executed.
 */
public class Stopwatch
{

	/**
	 * Time when <code>start</code> was called last time
	 */
	protected long startTime = 0;


	/**
	 * Get time elapsed since last <code>start</code> call. As the name
	 * does not implies, this method does <u>not</u> stop the stopwatch!
	 */
	public long elapsed() {
		// Until start() or restart() has been called, startTime is 0 and this returns milliseconds
		// since the epoch, not an interval.
		return System.currentTimeMillis() - startTime;
	}


	/**
	 * Start the stopwatch. It removes all previous counts and sets time to zero.
	 */
	public void start() {
		startTime = System.currentTimeMillis();
	}


	/**
	 * Restart the stopwatch. It removes all previous counts and sets time to zero.
	 * This method is exactly the same as <code>start()</code>.
	 */
	public void restart() {
		startTime = System.currentTimeMillis();
	}
}
