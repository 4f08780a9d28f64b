/*
 * Command-line tool that creates the FTS tables in an existing SQLite database file, given as the
 * first argument. It runs the SQL file named by the assembler.sqlite.fts.sql.create property in
 * desktop-assembler.properties.
 */
package ru.pellatec.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pellatec.sqlite.client.SqliteClientConnection;
import ru.redstonegroup.geo.assembler.utils.AssemblerConfiguration;
import ru.redstonegroup.geo.assembler.utils.DataBaseUtils;

public class CreateFTSTables {
	
	private static final Logger logger = LoggerFactory.getLogger(CreateFTSTables.class);
	
	public static void main(String[] args) throws FileNotFoundException, IOException {
		
		AssemblerConfiguration.logToConsole();
		
		if (args.length == 0) {
			logger.info("Usage: java -cp assembler-tools-1.0-jar-with-dependencies.jar ru.pellatec.tools.CreateFTSTables db");
			return;
		}
		
		File db = new File(args[0]);
		
		// Stops with an error instead of connecting to a path that does not exist.
		if (!db.exists()) {
			logger.error("File '" + db.toString() + "' does not exists");
			return;
		}
		
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("desktop-assembler.properties")) {
			properties.load(in);
		}

		logger.info("Creating fts tables");
		SqliteClientConnection connection = DataBaseUtils.createSqliteConnection(db);
		try {
			connection.executeSQLFile(properties.getProperty("assembler.sqlite.fts.sql.create"));
		} finally {
			// Closing in finally releases the connection even when the script fails, and the close
			// result is logged.
			logger.info(connection.close());
		}
	}
	
	
}
