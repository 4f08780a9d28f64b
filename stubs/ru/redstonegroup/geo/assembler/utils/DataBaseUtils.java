// Stand-in for the maker's library.
package ru.redstonegroup.geo.assembler.utils;

import java.io.File;
import java.io.IOException;

import ru.pellatec.sqlite.client.SqliteClientConnection;

public class DataBaseUtils {

	public static SqliteClientConnection createSqliteConnection(File db) throws IOException {
		return new SqliteClientConnection(db);
	}

}
