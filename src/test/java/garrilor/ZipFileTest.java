/*
 * Tests how ZipFile adds single files and folder trees, how it filters them and how it converts
 * EBCDIC text, each time by reading the finished zip back. write and entries are static so
 * MainTest and ZipFolderTest can import them. open builds each zip in a fresh work folder the way
 * Main does.
 */
package garrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File zipFile;

	static File write(File file, String text) throws IOException
	{
		// Parent folders are made first so nested names such as sub/c.log can be written.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	static Map<String, String> entries(File zip) throws IOException
	{
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// readAllBytes stops at the end of the current entry, and the TreeMap equals
				// Map.of by contents alone.
				entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	// A zip in a new work directory, as the start opens it
	private ZipFile open() throws Exception
	{
		String work = new File(tmp.getRoot(), "work").getPath();
		// The work folder is passed as the path to collect only because the command line needs at
		// least one path.
		CommandLineArguments args = new CommandLineArguments(new String[] {"-workdirectory", work, "-zipfile", "t.zip", work});
		zipFile = new File(ZipFolder.createInstanceOf(work).getHandle(), "t.zip");
		return new ZipFile(zipFile, args);
	}

	@Test
	public void addFileNamesEntriesAndSkipsWhatItCannotAdd() throws Exception
	{
		File a = write(tmp.newFile("a.txt"), "alpha");
		File c = write(tmp.newFile("c.txt"), "gamma");
		File other = write(new File(tmp.getRoot(), "d/c.txt"), "other");
		ZipFile zip = open();
		assertTrue(zip.addFile(a.getPath(), null, true, true, false));
		assertTrue(zip.addFile(c.getPath(), null, true, false, false));
		// A second file also named c.txt still reports true, yet the map below keeps only the
		// first file's text, gamma.
		assertTrue(zip.addFile(other.getPath(), null, true, false, false));
		assertTrue(zip.addFile(other.getPath(), "given/c.txt", true, true, false));
		assertFalse(zip.addFile(new File(tmp.getRoot(), "missing.txt").getPath(), null, true, true, false));
		// With the third flag false the call reports true, but no e.txt entry shows up in the zip.
		assertTrue(zip.addFile(write(tmp.newFile("e.txt"), "e").getPath(), null, false, true, false));
		zip.close();
		assertEquals(Map.of(a.getPath().substring(1), "alpha", "c.txt", "gamma", "given/c.txt", "other"), entries(zipFile));
	}

	@Test
	public void addFilesFiltersRecursesAndStartsNamesAtTheBase() throws Exception
	{
		File qmgrs = tmp.newFolder("qmgrs");
		write(new File(qmgrs, "a.log"), "a");
		write(new File(qmgrs, "b.txt"), "b");
		write(new File(qmgrs, "sub/c.log"), "c");
		ZipFile zip = open();
		// *.log keeps a.log and sub/c.log and drops b.txt, and each name starts with qmgrs.
		assertTrue(zip.addFiles(qmgrs, true, true, true, "*.log", false, "qmgrs", null, null));
		zip.close();
		assertEquals(Map.of("qmgrs/a.log", "a", "qmgrs/sub/c.log", "c"), entries(zipFile));
	}

	@Test
	public void addFilesLeavesOutExcludedNamesLinesAndBadPatterns() throws Exception
	{
		File dir = tmp.newFolder("ex");
		write(new File(dir, "keep.txt"), "one\nsecret=1\ntwo\nskip me\n");
		write(new File(dir, "excluded.txt"), "x");
		ZipFile zip = open();
		// The broken pattern [ still returns true but adds nothing.
		assertTrue(zip.addFiles(dir, true, false, false, "[", false, "", null, null));
		// EXCLUDED.TXT leaves out excluded.txt despite the case difference, and the lines holding
		// secret or skip are dropped from keep.txt.
		assertTrue(zip.addFiles(dir, true, false, false, "*", false, "", "EXCLUDED.TXT", "secret, skip"));
		zip.close();
		// The kept lines come back ended by the platform's separator, so on Windows one, two ends
		// as one\r\ntwo\r\n.
		String nl = System.lineSeparator();
		assertEquals(Map.of("keep.txt", "one" + nl + "two" + nl), entries(zipFile));
	}

	@Test
	public void convertsEbcdicTextToAscii() throws Exception
	{
		File dir = tmp.newFolder("asc");
		File text = new File(dir, "e.txt");
		Files.write(text.toPath(), "Hello, EBCDIC\n".getBytes(Charset.forName("IBM037")));
		ZipFile zip = open();
		// With the last flag true the IBM037 bytes are read as EBCDIC, so the entry decodes as the
		// same text in UTF-8.
		assertTrue(zip.addFile(text.getPath(), null, true, false, true));
		assertTrue(zip.addFiles(dir, true, true, false, "", true, "asc", null, null));
		zip.close();
		assertEquals(Map.of("e.txt", "Hello, EBCDIC\n", "asc/e.txt", "Hello, EBCDIC\n"), entries(zipFile));
	}
}
