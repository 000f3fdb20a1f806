package garrilor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The CommandLineArguments class checks the command line and holds its values:
 * -workdirectory DIR -zipfile NAME [-section LIST] then the files or folders to collect.
 */

public class CommandLineArguments {

	private String workDirectory;
	private String zipFileName;
	private boolean largeSections;
	private List<String> paths = new ArrayList<String>();

	/**
	 * @param args the command line
	 * @throws Exception saying what is wrong with the command line
	 */
	public CommandLineArguments(String[] args) throws Exception
	{
		int i = 0;
		for (; i < args.length && args[i].startsWith("-"); i += 2) {
			if (i + 1 >= args.length) {
				throw new Exception("Option " + args[i] + " needs a value");
			}
			String value = args[i + 1];
			if (args[i].equals("-workdirectory")) {
				// throws back if the folder cannot be used
				ZipFolder.validateTempDir(value);
				workDirectory = value;
			} else if (args[i].equals("-zipfile")) {
				zipFileName = value;
			} else if (args[i].equals("-section")) {
				largeSections = Arrays.asList(value.split(",")).contains("large");
			} else {
				throw new Exception("Unknown option " + args[i]);
			}
		}
		if (workDirectory == null) {
			throw new Exception("Option -workdirectory is required");
		}
		if (zipFileName == null) {
			throw new Exception("Option -zipfile is required");
		}
		paths.addAll(Arrays.asList(args).subList(i, args.length));
		if (paths.isEmpty()) {
			throw new Exception("No file or folder to collect");
		}
	}

	public boolean processLargeSections()
	{
		return largeSections;
	}

	public String getWorkDirectory()
	{
		return workDirectory;
	}

	public String getZipFileName()
	{
		return zipFileName;
	}

	public List<String> getPaths()
	{
		return paths;
	}
}
