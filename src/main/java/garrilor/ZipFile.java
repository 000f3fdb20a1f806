package garrilor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.PatternSyntaxException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The ZipFile class wraps up the zip file interaction methods 
 * Deals with the creation of the zip file, and adding files to it
 *
 * Process details use a * to encompass any NUMBER of CHARACTERS or can be 
 * used on its own to represent all files.
 */

public class ZipFile {

    public static final String SHORT_COPYRIGHT_STRING
=  "(c) Copyright IBM Corporation 2005, 2025";
    public static final String SCCSID
=  "@(#) MQMBID sn=p1001-L260930.DE su=f65108de05f4c67db2406d34498eb4a3dcec03fc pn=cmd/tools/com.ibm.mq.tools.ras/src/garrilor/ZipFile.java";     
    public static final String LONG_COPYRIGHT_STRING
=  "Licensed Materials - Property of IBM" +
" 63H9336" +
" (c) Copyright IBM Corp. 2005, 2025." +
" All Rights Reserved." +
" US Government Users Restricted Rights - Use, duplication or disclosure" + 
" restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    // The buffer size for the zip operations
    private static final int buffer_size = 8192; 

    private FileOutputStream outf;
    private ZipOutputStream out;
    private File outFile;
    private Logger logger;
    private String Filename;
    /**
     * Entry names already written. A second file that maps to the same name is skipped, since
     * ZipOutputStream rejects a duplicate entry name.
     */
    private Set<String> outFiles;

    public String getFilename()
    {
	return (Filename);
    }

    /**
     * Opens the output file at once, replacing any file already at that path. With large sections
     * requested, deflate level 9 trades speed for smaller output.
     */
    public ZipFile(File zipFile, CommandLineArguments args) throws Exception
    {
	outFile = zipFile;
	logger = Logger.getInstanceOf();
	outf = new FileOutputStream(zipFile);
	outFiles = new HashSet<String>();
	out = new ZipOutputStream(new BufferedOutputStream(outf));
	if (args.processLargeSections()) {
		logger.log("", "using maximum compression for potentially large files");
		out.setLevel(Deflater.BEST_COMPRESSION);
        }
	Filename = outFile.getPath();
	logger.log("","created new zipfile called " + Filename, 'V');
    }

    /**
     * Adds a file to the zip archive created
     *
     * @param fullname the full path file name
     * @param relativePath if it needs to have its folder structure kept in the zip and there is no absolute path a realtive one can be specified
     * @param add whether the file should be added to the zip or not
     * @param keepStructure - to keep directory path before added into the zip
     * @param convertToAscii - to convert the files contents to ascii before zipping
     * @return success of the method
     */
    public boolean addFile(String fullname, String relativePath, boolean add, boolean keepStructure, boolean convertToAscii) throws Exception
    {
        // Returns false if the file is missing, is not a regular file, or any exception occurs.
        // When add is false nothing is written, but the file is still logged as added and true is
        // returned.
        boolean success = true;
        FileInputStream in = null;
        Object ifsTextFileInputStream = null;
        Method ifsTextFileInputStreamClose = null;

	try {
	    File rawFile = new File(fullname);
	    // fullname is the full path name, need just the file name.
	    String filename = rawFile.getName();
	    logger.log("addFile"," file: " + filename + " fullname: " + fullname);

	    if (!rawFile.exists() || !rawFile.isFile()) {
		success=false;
		logger.log("","failed to find file "+fullname);
	    }
	    else if (!fullname.equals(Filename)) {

		// The zip being written is never added to itself.
		if (add) {

		    in = new FileInputStream(fullname);
            BufferedInputStream inbuff = null;
            byte[] buf = null;
            Method ifsTextFileInputStreamRead = null;

            // jt400 is loaded by reflection, so the library is needed only when conversion is
            // requested. If loading or opening fails, the raw bytes are copied unconverted.
            if(convertToAscii) {
                try {
                    Class<?> AS400cls = Class.forName("com.ibm.as400.access.AS400");
                    Object as400 = AS400cls
                            .getConstructor()
                            .newInstance();

                    Class<?> as400IFSTextFileInputStream = Class.forName("com.ibm.as400.access.IFSTextFileInputStream");
                    Constructor<?> ifsTextFileInputStreamConstructor = as400IFSTextFileInputStream
                            .getConstructor(AS400cls, String.class);

                    ifsTextFileInputStreamRead = as400IFSTextFileInputStream.getMethod("read", Integer.TYPE);
                    ifsTextFileInputStreamClose = as400IFSTextFileInputStream.getMethod("close");

                    ifsTextFileInputStream = ifsTextFileInputStreamConstructor
                            .newInstance(as400, fullname);

                    logger.log("IFSTextFileInputStream:" + fullname);
                } catch (Exception e) {
                    logger.log("Cannot use jt400 classes - Files will be added, but not converted to ascii:" + e);
                    inbuff = new BufferedInputStream(in, buffer_size);
                }
            } else {
                inbuff = new BufferedInputStream(in, buffer_size);
            }

		    ZipEntry entry = null;

		    // Entry names use forward slashes: matches of Registry.SEPARATOR, used as a regular
		    // expression, become /. A given relative path wins. Otherwise leading separators are
		    // dropped so the name is not absolute, e.g. /var/mqm/x.log gives var/mqm/x.log. A name
		    // such as C:\temp\x.log loses its first three characters.
		    if ( keepStructure ) {	
			if (relativePath != null) {
			    entry = new ZipEntry(relativePath.replaceAll(Registry.SEPARATOR, "/"));
			}
			else if (fullname.indexOf(File.separator) == 0) {
			    // strip off the leading / (on Unix) slash and any additional starting ones
			    String tFileName = fullname.substring(1);
			    tFileName = tFileName.replaceAll(Registry.SEPARATOR, "/");
			    // Each further leading separator is stripped too, so //opt/x gives opt/x.
			    while (tFileName.indexOf(File.separator) == 0) {
				tFileName = tFileName.substring(1);		// strip another /		    
				tFileName = tFileName.replaceAll(Registry.SEPARATOR, "/");
			    }
			    entry = new ZipEntry(tFileName);
			}
			else if (fullname.indexOf(':') == 1) {
			    // strip the c: drive letter information on windows should there be one
			    String tFileName = fullname.substring(3);
			    tFileName = tFileName.replaceAll(Registry.SEPARATOR, "/");
			    entry = new ZipEntry(tFileName);
			}
			else {
 			    entry = new ZipEntry(fullname.replaceAll(Registry.SEPARATOR, "/"));
			}
		    } else {
			logger.log("Adding '"+filename+"' without directory structure.");
			entry = new ZipEntry(filename);
		    }

		    // The entry keeps the source file's modification time.
		    entry.setTime(rawFile.lastModified());
		    // An entry name already written is skipped, and the call still reports success.
		    if (!outFiles.add(entry.getName())) {
		    	in.close();
		    	return success;
		    }
		    out.putNextEntry(entry);

            // A null inbuff means the jt400 text stream opened. It is read in chunks of up to
            // buffer_size characters until read returns an empty string. getBytes encodes with the
            // platform default charset.
            if (inbuff == null) {
                while (true) {
                    String str = (String) ifsTextFileInputStreamRead.invoke(ifsTextFileInputStream, buffer_size);
                    if (str.isEmpty()) {
                        ifsTextFileInputStreamClose.invoke(ifsTextFileInputStream);
                        break;
                    }

                    out.write(str.getBytes());
                }
            } else {
                int len;
                buf = new byte[buffer_size];

                while ((len = inbuff.read(buf, 0, buffer_size)) != -1) {
                    out.write(buf, 0, len);
                }

                inbuff.close();
            }

		    out.closeEntry();
		    in.close();
		}
		logger.log("","added file "+fullname);

	    }
	}
	catch (Exception e) {
	    // failed to add the file to the zip archive
	    String errstr = e.getMessage();
	    // Some exceptions carry no message, so their toString is logged instead.
	    if (errstr == null) errstr = e.toString();
	    logger.log("Error: writing file ("+outFile.getName()+") " + errstr, true);
	    success = false;
	}
	finally {
	    // The streams are closed on every path: after an error and for a skipped duplicate too.
	    if (in != null) in.close();
	    if (ifsTextFileInputStream != null) ifsTextFileInputStreamClose.invoke(ifsTextFileInputStream);
	}
	return success;
    }
    
    
    /**
     * Adds files to the zip archive created based on a filter
     *
     * @param path the full path of the directory location
     * @param add weather or not to actually add to the archive
     * @param keepStructure - to keep directory path before added into the zip.
     * @param recurseSubFolders - add files from sub-folders
     * @param convertToAscii - to convert the file contents to ascii before zipping
     * @return success of the method
     */
    public boolean addFiles(File path, boolean add, boolean keepStructure, boolean recurseSubFolders, boolean convertToAscii)
    {
		// Adds every directory entry, with no filter, exclusions or base path.
		return addFiles(path, add, keepStructure, recurseSubFolders, "", convertToAscii, "", null, null);
    }
    
    /**
     * Adds files to the zip archive created based on a filter
     *
     * @param path the full path of the directory location
     * @param add weather or not to actually add to the archive
     * @param keepStructure - to keep directory path before added into the zip.
     * @param recurseSubFolders - add files from sub-folders
     * @param details - the detail string used to filter the files in the dir (* used for *)
     * @param convertToAscii - to convert the files contents to ascii before zipping
     * @param dirStructureBase - part of the path from which the entry name in the zip starts (empty for the full path)
     * @param excludeName - name of a file to skip (may be null)
     * @param excludeList - comma separated texts; lines containing any of them are left out (may be null)
     * @return success of the method
     */
    public boolean addFiles(File path, boolean add, boolean keepStructure, boolean recurseSubFolders, String details, boolean convertToAscii, String dirStructureBase, String excludeName, String excludeList)
    {
	// Errors on a single file are logged and the loop continues. Errors while the zip stream
	// itself is being changed end the whole call with false. The results of recursive calls are
	// not checked.
	boolean success = true;
	String fullname = "";

	try {
	    if (path.exists() && path.isDirectory()) {
		File[] files = null;

		// An empty or * filter lists every entry, including subdirectories.
		if (details.equals("") || details.equals("*")) {
		    // add all the files and directories
		    files = path.listFiles();		    
		}
		else {
		    final String filePattern = details;
		    FilenameFilter textFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
			    // dont bother filtering on directories, there might be a file in there, get them all.
			    boolean isDir = new File(dir.getPath() + File.separator + name).isDirectory();
			    // Directories always pass the filter so recursion can look inside them.
			    if (isDir) {
				return true;
			    }
			    // The filter becomes a regular expression: . is escaped and * becomes .*, so
			    // AMQ*.FDC becomes AMQ.*\.FDC. Matching is case sensitive. Other regex characters
			    // keep their meaning. An invalid pattern makes listFiles throw, leaving files
			    // null.
			    return name.matches(filePattern.replace(".","\\.").replace("*",".*"));
			}
		      };
		    try {
			files = path.listFiles(textFilter);
		    }
		    catch (PatternSyntaxException pse) {
			logger.log("Syntax error in a regular-expression pattern: "+details+", matching 0 files");
		    }
		}

		// files is null when the listing failed or the pattern was invalid.
		if (files != null && files.length >= 1) {

		    for (int i = 0; i < files.length; i++) {
                BufferedInputStream inbuff = null;
                byte[] buf = null;
                Method ifsTextFileInputStreamRead = null;
                Method ifsTextFileInputStreamClose = null;
                Object ifsTextFileInputStream = null;
			    // excludeName is compared, ignoring case, with the bare name at every recursion
			    // level.
			    if (excludeName != null && files[i].getName().equalsIgnoreCase(excludeName)) {
					logger.log("Skipping excluded file " + excludeName);
			    } else {
				fullname = path.getPath() + File.separator + files[i].getName();
				if (fullname.equals(Filename)) {
					// we are trying to re-add the new file that we are creating
				} else {			    
				    File check = new File(fullname);
				    if (!check.exists() || !check.isFile()) {
						if (!check.isFile()) {
							if ( check.isDirectory() && recurseSubFolders ) {
								logger.log("ZipFile", fullname + " is a directory, attempting to add files from within");
								if ( dirStructureBase.length() > 0 ) {
									// The base is cut from the first occurrence of
									// dirStructureBase in the subdirectory path. For example, base
									// logs and /var/logs/qm1 gives logs/qm1.
									addFiles(check, add, keepStructure, recurseSubFolders, details, convertToAscii, fullname.substring(fullname.indexOf(dirStructureBase)), excludeName, excludeList);
								} else {
									addFiles(check, add, keepStructure, recurseSubFolders, details, convertToAscii, "", excludeName, excludeList);
								}
							}
						} else {
							logger.log("","failed to find file "+fullname);
						}
				    } else {
					if (add) {
					    // set while the zip itself is being written, errors then abort the whole operation
					    boolean processAllData = false;

                        FileInputStream in = null;
                        try {
					    in = new FileInputStream(fullname);

                        if(convertToAscii) {
                            try {
                                Class<?> AS400cls = Class.forName("com.ibm.as400.access.AS400");
                                Object as400 = AS400cls
                                        .getConstructor()
                                        .newInstance();

                                Class<?> as400IFSTextFileInputStream = Class.forName("com.ibm.as400.access.IFSTextFileInputStream");
                                Constructor<?> ifsTextFileInputStreamConstructor = as400IFSTextFileInputStream
                                        .getConstructor(AS400cls, String.class);

                                ifsTextFileInputStreamRead = as400IFSTextFileInputStream.getMethod("read", Integer.TYPE);
                                ifsTextFileInputStreamClose = as400IFSTextFileInputStream.getMethod("close");

                                ifsTextFileInputStream = ifsTextFileInputStreamConstructor
                                        .newInstance(as400, fullname);

                                logger.log("IFSTextFileInputStream:" + fullname);
                            } catch (Exception e) {
                                logger.log("Cannot use jt400 classes - Files will be added, but not converted to ascii:" + e);
                                inbuff = new BufferedInputStream(in, buffer_size);
                            }
                        } else {
                            inbuff = new BufferedInputStream(in, buffer_size);
                        }

                        // Errors from here until the entry is opened end the whole call. After
                        // that, only writes to the zip do.
                        processAllData = true;

					    ZipEntry entry = null;
					    if ( keepStructure ) {
						if ( dirStructureBase.length() > 0 ) {
						    entry = new ZipEntry(fullname.substring(fullname.indexOf(dirStructureBase)).replaceAll(Registry.SEPARATOR, "/"));
						}
						else if (fullname.indexOf(File.separator) == 0) {
						    // strip off the leading / (on Unix) slash and any additional starting ones
						    String tFileName = fullname.substring(1);
						    tFileName = tFileName.replaceAll(Registry.SEPARATOR, "/");
						    while (tFileName.indexOf(File.separator) == 0) {
							tFileName = tFileName.substring(1);		// strip another /
							tFileName = tFileName.replaceAll(Registry.SEPARATOR, "/");
						    }
						    entry = new ZipEntry(tFileName);
						}
						else if (fullname.indexOf(':') == 1) {
						    // strip the c: drive letter information on windows should there be one
						    String tFileName = fullname.substring(3);
						    tFileName = tFileName.replaceAll(Registry.SEPARATOR, "/");
						    entry = new ZipEntry(tFileName);
						}
						else {
						    entry = new ZipEntry(fullname.replaceAll(Registry.SEPARATOR, "/"));
						}
					    } else {
						String outputFilename = files[i].getName();
						logger.log("Adding '"+outputFilename+"' without directory structure.");
						entry = new ZipEntry(outputFilename);
					    }
					    entry.setTime(check.lastModified());
					    // Names already written are skipped and not logged as added.
					    if (!outFiles.add(entry.getName())) {
					    	// Already saw this file, ignore
					    	continue;
					    }
					    out.putNextEntry(entry);
					    processAllData = false;

					    // With an exclude list, the file is read as text line by line. Lines
					    // containing any trimmed item are dropped, and kept lines end with the
					    // platform line separator. This path reads the raw stream, so no jt400
					    // conversion is applied. An empty item matches, and drops, every line.
					    if (excludeList != null && !excludeList.isEmpty()) {
						String[] excludeLines = excludeList.split(",");
						
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						String line;
						while ((line = reader.readLine()) != null) {
						    boolean isNotNeeded = false;
						    for (String excludeLine : excludeLines) {
							if (line.contains(excludeLine.trim())) {
							    isNotNeeded = true;
							    break;
							}
						    }
						    if (!isNotNeeded) {
							processAllData = true;
							out.write((line + System.lineSeparator()).getBytes());
							processAllData = false;
						    }
						}
						reader.close();
					    } else if (inbuff == null) {
                            while (true) {
                                String str = (String) ifsTextFileInputStreamRead.invoke(ifsTextFileInputStream, buffer_size);
                                if (str.isEmpty()) {
                                    ifsTextFileInputStreamClose.invoke(ifsTextFileInputStream);
                                    break;
                                }

                                out.write(str.getBytes());
                            }
					    } else {
                            int len;
                            buf = new byte[buffer_size];

                            // A read failure partway through leaves the entry open. The next
                            // putNextEntry or close finishes it.
                            while ((len = inbuff.read(buf, 0, buffer_size)) != -1) {
                                processAllData = true;
                                out.write(buf, 0, len);
                                processAllData = false;
                            }

                            inbuff.close();
					    }
					    processAllData = true;
					    out.closeEntry();
					    processAllData = false;
					    in.close();
					} catch (Exception e) {
					    String err = e.getMessage();
					    if (err == null) {
						err = e.toString();
					    }
					    logger.log( "Error including file " + fullname + ", " + err);
					    // Write failures reach the outer catch and end the whole call. Read
					    // failures only skip this file.
					    if ( processAllData ) {
						throw e;
					    }
					    logger.log( "ERROR: Cannot read from file " + fullname + " due to an exception:", true);
					    logger.log( "  " + err, true);
					} finally {
					    // Closed also after an error, for a skipped duplicate and when an exclude list
					    // left the text stream unread.
					    if (in != null) in.close();
					    if (ifsTextFileInputStream != null) ifsTextFileInputStreamClose.invoke(ifsTextFileInputStream);
					}
					}
					// Reached also when add is false or the file could not be read.
					logger.log("","added file "+fullname);
				    }
				}
			    }
			}
		}
		else {
		    logger.log("no files found in directory " + path.getPath());
		}
	    }
	    else {
		logger.log("","failed to find directory "+path.getPath());
	    }
	}
	catch (Exception e) {
	    // failed to add the file to the zip archive
	    String errstr = e.getMessage();
	    if (errstr == null) errstr = e.toString();
	    success = false;
	    String err = "Error: adding file ("+fullname+") " + errstr;
	    logger.log(err); 
	}

	return success;
    }

    /**
     * Closes the zip file
     */
    public void close() throws IOException
    {
	// Closing out writes the zip's central directory and closes outf through the buffered stream.
	// Without this the archive cannot be read.
	out.flush();
	out.close();
	outf.close();
    }
}
