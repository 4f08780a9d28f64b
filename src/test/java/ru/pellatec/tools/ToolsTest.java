/*
 * End-to-end test of the two command-line tools, each run in its own JVM with the temporary folder
 * as its working directory. The test first checks that bad calls fail and leave the folder empty.
 * It then builds an H2 file database and a properties file pointing at it, and assembles branch 1
 * into a SQLite database under out/db. It checks the copied rows, the assembly info, the unpacked
 * resources and the advertisement XML, and finally indexes the result with CreateFTSTables and
 * queries the index.
 */
package ru.pellatec.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// A JVM a run: the programs keep static state.
	private String run(Class<?> program, String... args) throws Exception {
		// The child uses the same Java home and class path, so the tools and the H2 and SQLite
		// drivers load as they do in the test.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), program.getName());
		builder.command().addAll(Arrays.asList(args));
		Process process = builder.directory(dir.getRoot()).redirectErrorStream(true).start();
		// The output is drained before waitFor, so a child that writes a lot cannot block on a
		// full pipe.
		return IOUtils.toString(process.getInputStream(), "UTF-8") + "exit " + process.waitFor();
	}

	private String sql(String url, String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(url)) {
			Statement statement = connection.createStatement();
			// Returns null when the first result is an update count, as with the H2 setup script
			// whose first statement is a CREATE.
			return statement.execute(sql) ? statement.getResultSet().getString(1) : null;
		}
	}

	private File file(String name) {
		return new File(dir.getRoot(), name);
	}

	@Test
	public void assemblesOneBranchThenIndexesIt() throws Exception {
		// Without -f the tool prints usage; with -f but no properties file yet, it exits with 1.
		assertTrue(run(AssemblyDataBase.class, "-b", "1", "-v", "7", "-d", "2026-12-16").startsWith("Usage:"));
		assertTrue(run(CreateFTSTables.class, "out/db/data.db").contains("does not exists"));
		assertTrue(run(AssemblyDataBase.class, "-b", "1", "-v", "7", "-d", "2026-12-16", "-f", "out/db").endsWith("exit 1"));
		assertEquals(0, dir.getRoot().list().length);
		String server = "jdbc:h2:" + file("server");
		// Organizations 1 and 3 and two of the three advertisement rows belong to branch 1; the
		// branch 2 rows must not reach the output.
		sql(server, "CREATE TABLE category (id INT); CREATE TABLE organization (id INT, branch_id INT, name VARCHAR);"
				+ "INSERT INTO organization VALUES (1, 1, 'Mill Bakery'), (2, 2, 'Bakery'), (3, 1, 'Store'); CREATE TABLE advertisment AS SELECT * FROM"
				+ "(VALUES (1, 'a.zip', FILE_READ('classpath:a.zip')), (1, 'note.txt', X'0a'), (2, 'b.txt', X'0b')) AS a(branch_id, name, data)");
		// The create-fts.sql path is made absolute because the child resolves relative paths
		// against the temporary folder. SERVER is the catalog H2 names after the file server.
		FileUtils.writeLines(file("desktop-assembler.properties"), Arrays.asList("javax.persistence.jdbc.driver=org.h2.Driver", "javax.persistence.jdbc.url=" + server,
				"assembler.server.catalog=SERVER", "assembler.advertisment=true", "assembler.sqlite.fts.sql.create=" + new File("sql/create-fts.sql").getAbsolutePath()));

		run(AssemblyDataBase.class, "-b", "1", "-v", "7", "-d", "2026-12-16", "-f", "out/db");
		String db = "jdbc:sqlite:" + file("out/db/data.db");
		assertEquals("Mill Bakery,Store", sql(db, "SELECT group_concat(name) FROM organization"));
		// The next update date is expected to equal the -d date.
		assertEquals("1 7 2026-12-16 2026-12-16", sql(db, "SELECT branch_id||' '||version||' '||assembly_date||' '||next_update_date FROM assembly_info"));
		assertEquals(2, file("out/db/resources").list().length);
		// a.zip is expected to be unpacked into a directory of the same name.
		assertEquals("p", FileUtils.readFileToString(file("out/db/resources/a.zip/pics/p.txt"), "UTF-8"));
		// The XML beside the db folder maps each resource name to its byte count; the note's one
		// byte X'0a' gives 1.
		assertTrue(FileUtils.readFileToString(file("out/db-adv.xml"), "UTF-8").contains("<entry key=\"note.txt\">1</entry>"));

		run(CreateFTSTables.class, "out/db/data.db");
		// Only docid 1 matches, because the organization Bakery belongs to branch 2 and was not
		// copied.
		assertEquals("1", sql(db, "SELECT group_concat(docid) FROM organization_fts WHERE organization_fts MATCH 'bakery'"));
	}

}
