package garrilor;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The Registry class holds the platform values shared by the tool.
 */

public class Registry {

	// The platform's file separator, quoted for use as a regular expression
	public static final String SEPARATOR = Pattern.quote(File.separator);
}
