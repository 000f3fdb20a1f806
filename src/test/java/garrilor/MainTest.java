/*
 * Runs the tool end to end through Main.run and checks CommandLineArguments on its own. Each test
 * works inside a TemporaryFolder, building its files with ZipFileTest's write helper and reading
 * the zip back with its entries helper, which maps each entry name to its UTF-8 text.
 */
package garrilor;

import static garrilor.ZipFileTest.entries;
import static garrilor.ZipFileTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipsFoldersAndFileLeavingOnlyTheZip() throws Exception
	{
		File data = tmp.newFolder("data");
		write(new File(data, "a.txt"), "alpha");
		write(new File(data, "sub/b.log"), "beta");
		File single = write(tmp.newFile("single.txt"), "single");
		File work = new File(tmp.getRoot(), "work");
		assertEquals(0, Main.run(new String[] {"-workdirectory", work.getPath(), "-zipfile", "out.zip", data.getPath(), single.getPath()}));
		assertArrayEquals(new String[] {"out.zip"}, work.list());
		// Entry names are the full paths with their first character dropped, so a root of
		// /tmp/junit1 gives names such as tmp/junit1/data/a.txt.
		String root = tmp.getRoot().getPath().substring(1);
		assertEquals(Map.of(root + "/data/a.txt", "alpha", root + "/data/sub/b.log", "beta", root + "/single.txt", "single"),
				entries(new File(work, "out.zip")));
	}

	@Test
	public void refusesBadCommandLines() throws Exception
	{
		File work = tmp.newFolder("work");
		File kept = write(new File(work, "kept.txt"), "kept");
		// A work directory that already holds a file makes the run return 1, and kept.txt stays
		// its only content.
		assertEquals(1, Main.run(new String[] {"-workdirectory", work.getPath(), "-zipfile", "out.zip", kept.getPath()}));
		assertArrayEquals(new String[] {"kept.txt"}, work.list());

		// This folder is never made, and the expected messages show that a missing work directory
		// passes the check so parsing goes on.
		String empty = new File(tmp.getRoot(), "empty").getPath();
		String[][] lines = {
			{"-zipfile", "out.zip", "x"},
			{"-workdirectory", empty, "x"},
			{"-workdirectory", empty, "-zipfile", "out.zip"},
			{"-workdirectory", empty, "-zipfile", "out.zip", "-verbose", "x"},
			{"-workdirectory", empty, "-zipfile"}};
		String[] messages = {"Option -workdirectory is required", "Option -zipfile is required",
			"No file or folder to collect", "Unknown option -verbose", "Option -zipfile needs a value"};
		for (int i = 0; i < lines.length; i++) {
			String[] line = lines[i];
			// The row is copied to line because the lambda can only capture an effectively final
			// local, and i changes each pass.
			assertEquals(messages[i], assertThrows(Exception.class, () -> new CommandLineArguments(line)).getMessage());
		}
	}

	@Test
	public void sectionLargeTurnsOnLargeSections() throws Exception
	{
		String work = new File(tmp.getRoot(), "work").getPath();
		assertTrue(new CommandLineArguments(new String[] {"-workdirectory", work, "-zipfile", "z.zip", "-section", "small,large", "x"}).processLargeSections());
		assertFalse(new CommandLineArguments(new String[] {"-workdirectory", work, "-zipfile", "z.zip", "x"}).processLargeSections());
	}
}
