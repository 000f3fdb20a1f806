package garrilor;

import java.io.File;

/**
 * The ZipFolder class wraps up the methods of the temp folder used to pull the files together before
 * the final zip. Deals with the creation of the temp directory, and cleanup of the same once it is no 
 * longer required, leaving only the final zip output file if required.
 */

public class ZipFolder {

    public static final String SHORT_COPYRIGHT_STRING
=  "(c) Copyright IBM Corporation 2005, 2008";
    public static final String SCCSID
=  "@(#) MQMBID sn=p1001-L260930.DE su=f65108de05f4c67db2406d34498eb4a3dcec03fc pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/ZipFolder.java";     
    public static final String LONG_COPYRIGHT_STRING
=  "Licensed Materials - Property of IBM" +
" 63H9336" +
" (c) Copyright IBM Corp. 2005, 2008." +
" All Rights Reserved." +
" US Government Users Restricted Rights - Use, duplication or disclosure" + 
" restricted by GSA ADP Schedule Contract with IBM Corp.";
        
    // The full folder path of the temp folder, contains the files to be zipped
    private static String temp_dir; 
    /**
     * All state is static, so one work folder is shared per process, and each new instance
     * overwrites it.
     */
    private static boolean valid;
    private static boolean created; 
    private static File f_td;
    private static Logger logger;

    /**
     * validateTempDir must run first, since createTempDir uses the f_td it sets.
     */
    private ZipFolder(String temp_dir)
    {
		this.valid = createTempDir(temp_dir);
		if (valid) {
			this.temp_dir = temp_dir;
		}
    }

    private static boolean isOk()
    { return valid; }


    /**
     * Single point of Entry for this class, do not allow external classes to call constructor
     *
     * @param temp_dir the temp folder full path
     * @return an instance of the folder, or null if the folder could not be created
     */
    public static ZipFolder createInstanceOf(String temp_dir)
    {
	if (logger == null)
	    logger = Logger.getInstanceOf();
	ZipFolder fo = new ZipFolder(temp_dir); 
	if (fo.isOk())
	    return fo;
	return null;
    }

    /**
     * Obtain a string representation of this class (the folder name)
     */
    public String toString()
    {
		if (isOk()) {
		    return temp_dir;
		}
		return "";
    }

    /** 
     * obtain the folder handle
     */
    public File getHandle()
    {
		if (isOk()) {
		    return f_td;
		}
		return null;
    }

    /**
     * Removes all files from the temp directory, then if there are no other files
     * in the temp data folder the folder is removed also.
	 *
	 * @param keep Name of file to keep, rather than delete (if exists)
     */
    public static void destroy(String keep)
    {
		// delete the autopd xml file
	File autopdFile = new File(f_td.getPath() + File.separator + "autopdzip" + File.separator + "autopd" + File.separator + "autopd-collection-environment-v2.xml");
	// Removed innermost first, since File.delete removes a directory only when it is empty.
	// Failures are retried when the JVM exits.
	if (autopdFile.exists()) {
	    boolean success = autopdFile.delete();
	    if (!success) {
		logger.log("failed to delete " + autopdFile.getName(), true);
		autopdFile.deleteOnExit();
	    }
	}

	// delete autopd directory
	autopdFile = new File(f_td.getPath() + File.separator + "autopdzip" + File.separator + "autopd");
	if (autopdFile.exists()) {
	    boolean success = autopdFile.delete();
	    if (!success) {
		logger.log("failed to delete " + autopdFile.getName(), true);
		autopdFile.deleteOnExit();
	    }
	}

	// delete autopdzip directory
	autopdFile = new File(f_td.getPath() + File.separator + "autopdzip");
	if (autopdFile.exists()) {
	    boolean success = autopdFile.delete();
	    if (!success) {
		logger.log("failed to delete " + autopdFile.getName(), true);
		autopdFile.deleteOnExit();
	    }
	}

		// delete all the files in the temp data folder
		// unless its the named file we wish to keep.
		File[] files = f_td.listFiles();
	if (null != files) {
	    for (int i = 0; i < files.length; i++) {
		String pathname = f_td.getPath() + File.separator + files[i].getName();
		// keep is compared with the path built from f_td, so it must be given in that same form.
		if (!pathname.equals(keep)) {
		    File f = new File(pathname);
		    if (f.exists()) {
			delete(f);
		    }
		}
	    }
	}

		// delete the temp folder if all cleared
		files = f_td.listFiles();
	// The folder itself is removed only if it is empty and was created here. A folder that existed
	// beforehand stays.
	if (null != files && files.length == 0 && created) {
	    boolean success = f_td.delete();
	    if (!success)
		logger.log("failed to delete " + f_td.getName(), true);
	}
    }

	// Output any files that fail to delete
	private static void delete(File f) {
		// Children are removed first, because a non-empty directory cannot be deleted.
		if (f.isDirectory()) {
			for (File child : f.listFiles()) {
				delete(child);
			}
		}
		if (!f.delete()) {
			logger.log("Failed to delete file: " + f, true);
		}
	}

	// Called from the constructor, creates the work directory if it does not exist yet
	private static boolean createTempDir(String temp_dir)
	{
		// If mkdirs fails, valid is false and createInstanceOf returns null.
		if (f_td.exists() == false) {
			logger.log("ZipFolder","creating work directory (" + temp_dir + ")");
			valid = f_td.mkdirs();
			created = true;
		} else {
			valid = true;
			created = false;
		}
		return valid;
	}

	// Checks input parameter is valid
	public static void validateTempDir(String temp_dir) throws Exception
	{
		// Must be called before createInstanceOf. It sets the logger and the f_td used by the rest
		// of the class.
		logger = Logger.getInstanceOf();
		// double check to confirm well formed dir name 
		// (thrown back to complete the command line check)
		f_td = new File(temp_dir);
		// Note, valid now initialised in createInstanceOf, when actually creating
		if (f_td.exists()) {
			if (!f_td.isDirectory()) {
				throw new Exception("Work Directory (" + temp_dir + ") is not a valid directory!");
			} 
			// An existing folder must be empty, because destroy deletes everything in it except
			// the kept file.
			if (f_td.listFiles().length > 0) {
				throw new Exception("Work Directory (" + temp_dir + ") must be empty to prevent" + "\naccidental file deletion!");
			}
			logger.log("ZipFolder","work directory (" + temp_dir + ") exists but is empty. Dir is valid.");
		} else {
			logger.log("ZipFolder","work directory (" + temp_dir + ") is valid...");
		}
		// No problem if dir doesn't exist, it will be created
	}
}
