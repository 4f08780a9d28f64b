// Stand-in for the maker's library.
package ru.redstonegroup.geo.assembler.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public enum AssemblerConst {

	INSTANCE;

	public boolean USE_SQLITE;

	public String getServerCatalogName() throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("desktop-assembler.properties")) {
			properties.load(in);
		}
		return properties.getProperty("assembler.server.catalog");
	}

}
