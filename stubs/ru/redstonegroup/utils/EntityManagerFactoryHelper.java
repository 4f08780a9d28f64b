// Stand-in for the maker's library.
package ru.redstonegroup.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;

import com.zaxxer.hikari.HikariDataSource;

public class EntityManagerFactoryHelper {

	private HikariDataSource dataSource;
	private EntityManagerFactory factory;

	public void initializeFromPropertiesFile(String file) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		dataSource = new HikariDataSource();
		dataSource.setDriverClassName(properties.getProperty("javax.persistence.jdbc.driver"));
		dataSource.setJdbcUrl(properties.getProperty("javax.persistence.jdbc.url"));
		dataSource.setUsername(properties.getProperty("javax.persistence.jdbc.user"));
		dataSource.setPassword(properties.getProperty("javax.persistence.jdbc.password"));
		properties.put(AvailableSettings.DATASOURCE, dataSource);
		factory = new Configuration().addProperties(properties).buildSessionFactory();
	}

	public EntityManagerFactory getFactory() {
		return factory;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

}
