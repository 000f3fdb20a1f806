package garrilor;

/**
 * The Logger class writes the tool's messages, one line a call. A single instance is shared
 * by the whole process; failures the user must see go to standard error.
 */

public class Logger {

	private static Logger instance;

	private Logger()
	{
	}

	/**
	 * Single point of Entry for this class
	 *
	 * @return the one shared instance
	 */
	public static synchronized Logger getInstanceOf()
	{
		if (instance == null)
			instance = new Logger();
		return instance;
	}

	public void log(String msg)
	{
		log("", msg);
	}

	public void log(String where, String msg)
	{
		System.out.println(where.isEmpty() ? msg : where + ": " + msg);
	}

	/**
	 * @param level the message level, such as 'V' for verbose; every level is written
	 */
	public void log(String where, String msg, char level)
	{
		log(where, msg);
	}

	/**
	 * @param error true for a failure the user must see, written to standard error
	 */
	public void log(String msg, boolean error)
	{
		if (error)
			System.err.println(msg);
		else
			log(msg);
	}
}
