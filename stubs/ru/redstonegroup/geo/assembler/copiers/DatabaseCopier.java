// Stand-in for the maker's library.
package ru.redstonegroup.geo.assembler.copiers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.sqlite.JDBC;

import ru.redstonegroup.geo.assembler.utils.AssemblerConfiguration;

public class DatabaseCopier {

	private DataSource dataSourceFrom;
	private String catalogFrom;
	private EntityManager emFrom;
	private boolean assemblyAdvertisment;
	private Long branchId;
	private String statisticsFile;
	private Integer versionNumber;
	private Date nextUpdateDate;
	private Date assemblyDate;
	private String resultDir;
	private boolean assemblyDb;

	public void copy() throws IOException {
		try (Connection from = dataSourceFrom.getConnection()) {
			from.setCatalog(catalogFrom);
			if (assemblyDb) {
				copyTables(from);
			}
			if (assemblyAdvertisment) {
				PreparedStatement select = from.prepareStatement("SELECT name, data FROM advertisment WHERE branch_id = ?");
				select.setLong(1, branchId);
				ResultSet rows = select.executeQuery();
				Properties sizes = new Properties();
				while (rows.next()) {
					FileUtils.writeByteArrayToFile(new File(resultDir, "resource/" + rows.getString(1)), rows.getBytes(2));
					sizes.setProperty(rows.getString(1), String.valueOf(rows.getBytes(2).length));
				}
				try (FileOutputStream out = new FileOutputStream(statisticsFile)) {
					sizes.storeToXML(out, null);
				}
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	private void copyTables(Connection from) throws SQLException {
		try (Connection to = JDBC.createConnection(JDBC.PREFIX + new File(resultDir, "data.db"), new Properties());
				ResultSet tables = from.getMetaData().getTables(catalogFrom, from.getSchema(), "%", new String[] {"TABLE"})) {
			to.setAutoCommit(false);
			while (tables.next()) {
				String table = tables.getString("TABLE_NAME");
				String columns = "";
				String marks = "";
				try (ResultSet rs = from.getMetaData().getColumns(catalogFrom, from.getSchema(), table, "%")) {
					while (rs.next()) {
						columns += ", " + rs.getString("COLUMN_NAME");
						marks += ", ?";
					}
				}
				to.createStatement().executeUpdate("CREATE TABLE " + table + " (" + columns.substring(2) + ")");
				boolean byBranch = (columns + ",").toLowerCase().contains(", branch_id,");
				PreparedStatement select = from.prepareStatement("SELECT * FROM " + table + (byBranch ? " WHERE branch_id = ?" : ""));
				if (byBranch) {
					select.setLong(1, branchId);
				}
				PreparedStatement insert = to.prepareStatement("INSERT INTO " + table + " VALUES (" + marks.substring(2) + ")");
				ResultSet rows = select.executeQuery();
				while (rows.next()) {
					for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
						insert.setObject(i, rows.getObject(i));
					}
					insert.executeUpdate();
				}
			}
			PreparedStatement info = to.prepareStatement("CREATE TABLE assembly_info AS SELECT ? AS branch_id, ? AS version, ? AS assembly_date, ? AS next_update_date");
			info.setLong(1, branchId);
			info.setInt(2, versionNumber);
			info.setString(3, AssemblerConfiguration.DATE_FORMAT.format(assemblyDate));
			info.setString(4, AssemblerConfiguration.DATE_FORMAT.format(nextUpdateDate));
			info.executeUpdate();
			to.commit();
		}
	}

	public void setDataSourceFrom(DataSource dataSourceFrom) {
		this.dataSourceFrom = dataSourceFrom;
	}

	public void setCatalogFrom(String catalogFrom) {
		this.catalogFrom = catalogFrom;
	}

	public void setEmFrom(EntityManager emFrom) {
		this.emFrom = emFrom;
	}

	public void setAssemblyAdvertisment(boolean assemblyAdvertisment) {
		this.assemblyAdvertisment = assemblyAdvertisment;
	}

	public void setBranchId(Long branchId) {
		this.branchId = branchId;
	}

	public void setStatisitcsFile(String statisticsFile) {
		this.statisticsFile = statisticsFile;
	}

	public void setVersionNumber(Integer versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setNextUpdateDate(Date nextUpdateDate) {
		this.nextUpdateDate = nextUpdateDate;
	}

	public void setAssemblyDate(Date assemblyDate) {
		this.assemblyDate = assemblyDate;
	}

	public void setResultDir(String resultDir) {
		this.resultDir = resultDir;
	}

	public void setAssemblyDb(boolean assemblyDb) {
		this.assemblyDb = assemblyDb;
	}

}
