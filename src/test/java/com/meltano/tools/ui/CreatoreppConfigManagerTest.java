/*
 * Tests CreatoreppConfigManager against copies of the stub webapp placed in the working directory.
 * setUp restores those copies before each test and builds the parameter map the dialog sends. The
 * tests read poolman and report settings back, check that updateConfigFiles rewrites and logs
 * seven files, and check the difference between a missing required file (exception) and a missing
 * optional one (logged and skipped).
 */
package com.meltano.tools.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * 配置管理器的读取、更新和出错处理，工作目录是stubs/webapp的新副本
 */
public class CreatoreppConfigManagerTest {

	/**
	 * 把stubs/webapp的文件复制到当前目录，覆盖上个测试的修改
	 */
	static void resetWebapp() throws IOException {
		// The source folder comes from the webapp.stub system property. If the build does not set
		// it, Paths.get throws NullPointerException.
		Path stub = Paths.get(System.getProperty("webapp.stub"));
		// Files.walk yields a directory before its contents, so each target directory exists
		// before files are copied into it. Try-with-resources closes the stream.
		try (Stream<Path> files = Files.walk(stub)) {
			for (Path from : (Iterable<Path>) files::iterator) {
				// The path is relativized to the stub root and reused relative to the current
				// directory, e.g. stub/WEB-INF/classes/poolman.xml becomes
				// WEB-INF/classes/poolman.xml.
				Path to = Paths.get(stub.relativize(from).toString());
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					// REPLACE_EXISTING undoes a previous test's edits, and files a test deleted
					// are copied back. Extra files in the working directory are left alone.
					Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static String read(String path) throws IOException {
		// Decoding as ISO-8859-1, the charset FileManager writes with, maps each byte to one char,
		// so contains() compares the exact file text.
		return new String(Files.readAllBytes(Paths.get(path)), "ISO-8859-1");
	}

	private CreatoreppConfigManager manager;
	private Map<String, String> config;

	@Before
	public void setUp() throws IOException {
		resetWebapp();
		manager = new CreatoreppConfigManager();
		// 与“更新”按钮一样的参数
		config = new HashMap<String, String>();
		config.put("appRoot", "/srv/app");
		config.put("driver", "oracle.jdbc.driver.OracleDriver");
		config.put("url", "jdbc:oracle:thin:@dbhost:1521:orcl");
		config.put("username", "scott");
		config.put("password", "tiger");
		config.put("rmiIpAddress", "127.0.0.2");
		config.put("rmiPort", "2099");
	}

	@Test
	public void readsPoolmanAndReportConfig() throws Exception {
		Map<String, String> poolman = manager.getPoolmanConfig();
		assertEquals("com.mysql.jdbc.Driver", poolman.get("driver"));
		assertEquals("jdbc:mysql://127.0.0.1:3306/creatorepp", poolman.get("url"));
		assertEquals("creator", poolman.get("username"));
		assertEquals("creator123", poolman.get("password"));
		Map<String, String> report = manager.getReportConfig();
		assertEquals("127.0.0.1", report.get("RMI_SERVER_IP"));
		assertEquals("1099", report.get("RMI_SERVER_PORT"));
	}

	@Test
	public void updateWritesAllSevenFiles() throws Exception {
		manager.updateConfigFiles(config);

		// Fresh managers re-read the files from disk, so these checks prove the values were
		// written and not just kept in memory.
		Map<String, String> poolman = new CreatoreppConfigManager().getPoolmanConfig();
		assertEquals("oracle.jdbc.driver.OracleDriver", poolman.get("driver"));
		assertEquals("jdbc:oracle:thin:@dbhost:1521:orcl", poolman.get("url"));
		assertEquals("scott", poolman.get("username"));
		assertEquals("tiger", poolman.get("password"));

		String ds = read("WEB-INF/reportconfig/remoteDataSource.xml");
		// The map has no dbType entry, yet "oracle" is expected, so the manager must set it from
		// the Oracle driver or URL it was given.
		assertTrue(ds, ds.contains("dbType=\"oracle\""));
		assertTrue(ds, ds.contains("driverClass=\"oracle.jdbc.driver.OracleDriver\""));
		assertTrue(ds, ds.contains("url=\"jdbc:oracle:thin:@dbhost:1521:orcl\""));
		assertTrue(ds, ds.contains("user=\"scott\"") && ds.contains("password=\"tiger\""));

		Map<String, String> report = new CreatoreppConfigManager().getReportConfig();
		assertEquals("127.0.0.2", report.get("RMI_SERVER_IP"));
		assertEquals("2099", report.get("RMI_SERVER_PORT"));

		String shark = read("WEB-INF/classes/shark.conf");
		// Both the commented (#) and the active JdbcDriver lines must carry the new driver. Each
		// check is wrapped in newlines so it matches a whole line.
		assertTrue(shark.contains("\n#DatabaseManager.DB.sharkdb.JdbcDriver=oracle.jdbc.driver.OracleDriver\n"));
		assertTrue(shark.contains("\nDatabaseManager.DB.sharkdb.JdbcDriver=oracle.jdbc.driver.OracleDriver\n"));
		assertTrue(shark.contains("\nDatabaseManager.DB.sharkdb.Connection.Url=jdbc:oracle:thin:@dbhost:1521:orcl\n"));
		assertTrue(shark.contains("\nDatabaseManager.DB.sharkdb.Connection.User=scott\n"));
		assertTrue(shark.contains("\nDatabaseManager.DB.sharkdb.Connection.Password=tiger\n"));
		assertTrue(shark.contains("\nEXTERNAL_PACKAGES_REPOSITORY=/srv/app/WEB-INF/repository/external\n"));
		assertTrue(shark.contains("\nlog4j.appender.XMLOutFormatForExecution.File=/srv/app/logs/chainsaw-execution.log\n"));
		// No path under /opt/creatorepp may remain, so every root-based line in shark.conf must be
		// rewritten with the new appRoot.
		assertFalse(shark, shark.contains("/opt/creatorepp"));

		assertTrue(read("WEB-INF/classes/manager-provider.xml")
				.contains("name=\"menu.folder\" value=\"/srv/app/WEB-INF/menuconfig/\""));
		assertTrue(read("WEB-INF/classes/properties-sys.xml")
				.contains("name=\"approot\" value=\"/srv/app\""));
		assertTrue(read("WEB-INF/classes/velocity.properties")
				.contains("\nfile.resource.loader.path = /srv/app/WEB-INF/templates\n"));

		// Each file is logged with 写入成功 on success. The Shark.conf spelling in this list must
		// match the log, not the lower-case file on disk.
		String log = manager.getLog();
		for (String file : new String[] { "poolman.xml", "remoteDataSource.xml",
				"report-config.properties", "Shark.conf", "manager-provider.xml",
				"properties-sys.xml", "velocity.properties" }) {
			assertTrue(log, log.contains(file + "写入成功"));
		}
	}

	@Test
	public void missingPoolmanThrows() throws Exception {
		// poolman.xml is required: both reading and updating must throw, and the log records
		// 文件不存在. The catch blocks accept any Exception type.
		Files.delete(Paths.get("WEB-INF/classes/poolman.xml"));
		try {
			manager.getPoolmanConfig();
			fail();
		} catch (Exception expected) {
		}
		try {
			manager.updateConfigFiles(config);
			fail();
		} catch (Exception expected) {
		}
		assertTrue(manager.getLog().contains("文件不存在"));
	}

	@Test
	public void missingOptionalFileIsLoggedAndSkipped() throws Exception {
		// shark.conf is optional: the update goes on and logs 文件未更新 with the reason. It does not
		// recreate the file, and it still writes manager-provider.xml and velocity.properties.
		Files.delete(Paths.get("WEB-INF/classes/shark.conf"));
		manager.updateConfigFiles(config);
		String log = manager.getLog();
		assertTrue(log, log.contains("shark.conf文件未更新"));
		assertTrue(log, log.contains("文件不存在"));
		assertFalse(new File("WEB-INF/classes/shark.conf").exists());
		assertTrue(log, log.contains("manager-provider.xml写入成功"));
		assertTrue(read("WEB-INF/classes/velocity.properties").contains("/srv/app/WEB-INF/templates"));
	}
}
