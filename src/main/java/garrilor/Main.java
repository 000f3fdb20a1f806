package garrilor;

import java.io.File;

/**
 * The start of the tool: checks the command line, collects the given files and folders into a
 * zip in the work directory, then cleans the work directory up, leaving only the zip.
 */

public class Main {

	public static void main(String[] args) throws Exception
	{
		System.exit(run(args));
	}

	/**
	 * @return the exit code, 0 when every file was added
	 */
	static int run(String[] args) throws Exception
	{
		CommandLineArguments arguments;
		try {
			arguments = new CommandLineArguments(args);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return 1;
		}
		ZipFolder folder = ZipFolder.createInstanceOf(arguments.getWorkDirectory());
		if (folder == null) {
			System.err.println("Cannot create work directory (" + arguments.getWorkDirectory() + ")");
			return 1;
		}
		ZipFile zip = new ZipFile(new File(folder.getHandle(), arguments.getZipFileName()), arguments);
		boolean success = true;
		for (String path : arguments.getPaths()) {
			File file = new File(path);
			if (file.isDirectory()) {
				success &= zip.addFiles(file, true, true, true, false);
			} else {
				success &= zip.addFile(path, null, true, true, false);
			}
		}
		zip.close();
		ZipFolder.destroy(zip.getFilename());
		return success ? 0 : 1;
	}
}
