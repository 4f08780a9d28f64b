// Stand-in for the maker's library.
package ru.pellatec.sqlite.client;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.sqlite.JDBC;

public class SqliteClientConnection {

	private final File file;
	private final Connection connection;
	private int changes;

	public SqliteClientConnection(File file) throws IOException {
		this.file = file;
		try {
			connection = JDBC.createConnection(JDBC.PREFIX + file, new Properties());
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	public void executeSQLFile(String path) throws IOException {
		try {
			changes += connection.createStatement().executeUpdate(FileUtils.readFileToString(new File(path), "UTF-8"));
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	public String close() throws IOException {
		try {
			connection.close();
		} catch (SQLException e) {
			throw new IOException(e);
		}
		return "Closed " + file + ": " + changes + " rows changed";
	}

}
