// Stand-in for the maker's library.
package ru.redstonegroup.geo.assembler.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AssemblerConfiguration {

	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	public static void logToConsole() {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
	}

}
