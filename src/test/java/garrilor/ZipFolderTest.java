/*
 * Checks that ZipFolder refuses a plain file as work directory and what destroy leaves behind.
 */
package garrilor;

import static garrilor.ZipFileTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFolderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void refusesAPlainFile() throws Exception
	{
		String file = tmp.newFile("plain").getPath();
		// A path naming an existing file rather than a folder must throw.
		assertThrows(Exception.class, () -> ZipFolder.validateTempDir(file));
	}

	@Test
	public void destroyKeepsTheNamedFileOnly() throws Exception
	{
		File work = tmp.newFolder("work");
		ZipFolder.validateTempDir(work.getPath());
		File handle = ZipFolder.createInstanceOf(work.getPath()).getHandle();
		// Files in other folders of the work directory are written so destroy has more than the
		// zip to remove.
		write(new File(work, "autopdzip/autopd/autopd-collection-environment-v2.xml"), "x");
		write(new File(work, "other/deep.txt"), "x");
		File keep = write(new File(handle, "keep.zip"), "zip");
		ZipFolder.destroy(keep.getPath());
		assertArrayEquals(new String[] {"keep.zip"}, work.list());
	}

	@Test
	public void destroyRemovesTheFolderItCreated() throws Exception
	{
		File work = new File(tmp.getRoot(), "new");
		ZipFolder.validateTempDir(work.getPath());
		File handle = ZipFolder.createInstanceOf(work.getPath()).getHandle();
		write(new File(handle, "collected.txt"), "x");
		// none.zip is never written, and since the work folder did not exist before
		// validateTempDir, destroy removes the folder itself.
		ZipFolder.destroy(new File(handle, "none.zip").getPath());
		assertFalse(work.exists());
	}
}
