package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Stand-in for the jt400 class IFSTextFileInputStream, on the test classpath only: it reads a
 * file of this machine's file system as EBCDIC text (CCSID 37, Java's charset IBM037) and hands
 * it on as strings. Only the members ZipFile calls are here.
 */
public class IFSTextFileInputStream {

	private final Reader reader;

	public IFSTextFileInputStream(AS400 system, String path) throws IOException
	{
		reader = new InputStreamReader(new FileInputStream(path), "IBM037");
	}

	/**
	 * @return up to length characters of the text, or an empty string at its end
	 */
	public String read(int length) throws IOException
	{
		char[] buf = new char[length];
		int len = reader.read(buf, 0, length);
		return len < 0 ? "" : new String(buf, 0, len);
	}

	public void close() throws IOException
	{
		reader.close();
	}
}
