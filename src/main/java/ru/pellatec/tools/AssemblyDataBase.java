/*
 * Command-line tool that builds an assembled SQLite database for one branch. main parses the -b,
 * -v, -d and -f options into static fields and requires all four. It then opens an EntityManager
 * and DataSource from desktop-assembler.properties, and assemblyDataBase passes them with the
 * options to a DatabaseCopier that writes into the output folder. When advertisements are enabled,
 * the copied resource folder is renamed and each zip archive in it is replaced by its extracted
 * contents. parseOptions must run before assemblyDataBase, because the two share data only through
 * the static fields.
 */
package ru.pellatec.tools;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pellatec.tools.validators.OptionsValidationException;
import ru.pellatec.tools.validators.OptionsValidator;
import ru.redstonegroup.geo.assembler.copiers.DatabaseCopier;
import ru.redstonegroup.geo.assembler.utils.AssemblerConfiguration;
import ru.redstonegroup.geo.assembler.utils.AssemblerConst;
import ru.redstonegroup.utils.EntityManagerFactoryHelper;
import ru.redstonegroup.utils.ZipUtils;

public class AssemblyDataBase {
	
	private static final Logger logger = LoggerFactory.getLogger(AssemblyDataBase.class);
	
	private static Long branch = null;
	private static Integer version = null;
	private static Date date = null;
	private static String folder = null;

	private static EntityManager entityManager;
	private static DataSource dataSource;
	
	public static void main(String[] args) throws ParseException, FileNotFoundException, IOException {
		parseOptions(args);
		try {
			// Any unset option prints the usage text and exits before a database connection is
			// opened.
			OptionsValidator.notNull(branch, version, date, folder);
		} catch (OptionsValidationException e) {
			printUsage();
			return;
		}
		
		AssemblerConfiguration.logToConsole();
		
		try {
			EntityManagerFactoryHelper helper = new EntityManagerFactoryHelper();
			helper.initializeFromPropertiesFile("desktop-assembler.properties");
			entityManager = helper.getFactory().createEntityManager();
			dataSource = helper.getDataSource();
			assemblyDataBase();
		} finally {
			// The manager is still null if helper setup failed before it was created, so only a
			// manager that exists is closed.
			if (entityManager != null) {
				entityManager.close();
			}
		}
		
		logger.info("Well done...");
	}
		
	private static void assemblyDataBase() throws FileNotFoundException, IOException {
		
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("desktop-assembler.properties")) {
			properties.load(in);
		}
		
		// Only the exact string "true" enables advertisements; a missing property counts as false.
		boolean assemblyAdvertisment = "true".equals(properties.getProperty("assembler.advertisment"));
		
		File dbFolder = new File(folder);
		dbFolder.mkdirs();
		
		// Creation Sqlite database file		
		AssemblerConst.INSTANCE.USE_SQLITE = true;
		
		DatabaseCopier cp = new DatabaseCopier();
		cp.setDataSourceFrom(dataSource);
		cp.setCatalogFrom(AssemblerConst.INSTANCE.getServerCatalogName());
		cp.setEmFrom(entityManager);
		cp.setAssemblyAdvertisment(assemblyAdvertisment);
		cp.setBranchId(branch);
		// The statistics file sits beside the folder, not inside it: folder "out/db" gives an
		// absolute path ending in "out/db-adv.xml".
		cp.setStatisitcsFile(new File(dbFolder + "-adv.xml").getAbsolutePath());
		cp.setVersionNumber(version);
		// The single -d date serves as both the next update date and the assembly date.
		cp.setNextUpdateDate(date);
		cp.setAssemblyDate(date);
		cp.setResultDir(dbFolder.getAbsolutePath());
		cp.setAssemblyDb(true);
		cp.copy();
		
		if (assemblyAdvertisment) {
			logger.info("Unpacking advertisment");
			FileUtils.moveDirectory(new File(dbFolder, "resource"), new File(dbFolder, "resources"));
			unpackAllZips(new File(dbFolder, "resources"));
		}
	}
	
	private static void parseOptions(String[] args) throws ParseException {
		// Each of the four letters takes an argument; unrecognised options match no case in the
		// switch and have no effect.
		Getopt options = new Getopt("AssemblyDatabase", args, "b:v:d:f:");
		int option;
		while ((option = options.getopt()) != -1) {
			switch (option) {
			case 'b':
				branch = Long.parseLong(options.getOptarg());
				break;
			case 'v':
				version = Integer.parseInt(options.getOptarg());
				break;
			case 'd':
				// A date that does not match AssemblerConfiguration.DATE_FORMAT throws
				// ParseException out of main.
				date = AssemblerConfiguration.DATE_FORMAT.parse(options.getOptarg());
				break;
			case 'f':
				folder = options.getOptarg();
				break;
			}
		}
	}
	
	private static void printUsage() {
		System.out.println("Usage:");
		System.out.println("\t-b branch id");
		System.out.println("\t-d date");
		System.out.println("\t-v version");
		System.out.println("\t-f output dir");
	}
	
	/**
	 * A file counts as an archive only if it opens as a zip, so a non-zip file is skipped whatever
	 * its name.
	 */
	private static void unpackAllZips(File targetDir) {
		for(File candidate : targetDir.listFiles()) {
			boolean isZip = true;
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(candidate);
			} catch (Throwable t) {
				isZip = false;
			}
			
			if (!isZip) {
				continue;
			}
			
			try {
				zipFile.close();
			} catch (Exception e) {
			}
			
			// Extracts into a sibling "name.d" directory, then deletes the archive and renames the
			// directory to the archive's name, so "a.zip" ends up as a directory called "a.zip".
			File extDirectory = new File(targetDir, candidate.getName() + ".d");
			extDirectory.mkdir();
			try {
				ZipUtils.unZip(candidate, extDirectory);
			} catch (Throwable t) {
				logger.error("Unable to unzip advertisment file " + candidate.toString());
				logger.error(t.getMessage(), t);
				// A failed extraction aborts the whole run and leaves the archive and its partly
				// filled ".d" directory in place.
				throw new IllegalStateException(t);
			}
			candidate.delete();
			extDirectory.renameTo(new File(targetDir, candidate.getName()));
		}
	}
	
}
