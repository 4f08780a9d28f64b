// Stand-in for the maker's library.
package ru.redstonegroup.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.examples.Expander;

public class ZipUtils {

	public static void unZip(File zip, File dir) throws IOException, ArchiveException {
		new Expander().expand(ArchiveStreamFactory.ZIP, zip, dir);
	}

}
