/*
 * Reads and rewrites a web application's configuration files, each found by a path relative to the
 * process working directory under WEB-INF. getPoolmanConfig and getReportConfig load the current
 * database and RMI settings into maps. updateConfigFiles takes one map (keys driver, url,
 * username, password, appRoot, rmiIpAddress, rmiPort) and pushes it through seven private updaters
 * in a fixed order. XML files are parsed with dom4j, edited in memory and written back
 * pretty-printed, while text files are edited through FileManager line replacement. Every step
 * appends to one shared log that updateConfigFiles clears first, so getLog reports the last run.
 */
package com.meltano.tools.ui;

import com.meltano.tools.util.FileManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 使用creatorepp扩展包时，以下内容需要根据实际修改：
 * 1、数据源
 * 2、项目根目录
 * 3、rmi地址
 * 
 * 本类负责读取和设置配置信息
 */

public class CreatoreppConfigManager {
	// 数据库配置信息主文件
	private static final String POOLMAN_FILE_PATH = "WEB-INF/classes/poolman.xml";
	// shark.conf
	private static final String SHARK_CONF_FILE_PATH = "WEB-INF/classes/shark.conf";
	// manager-provider.xml
	private static final String MANAGER_PROVIDER_FILE_PATH = "WEB-INF/classes/manager-provider.xml";
	// properties-sys.xml
	private static final String PROPERTIES_SYS_FILE_PATH = "WEB-INF/classes/properties-sys.xml";
	// velocity 模板仓库路径
	private static final String VELOCITY_FILE_PATH = "WEB-INF/classes/velocity.properties";
	// 报表数据源配置
	private static final String REPORT_DATASOURCE_FILE_PATH = "WEB-INF/reportconfig/remoteDataSource.xml";
	// 报表RMI服务配置
	private static final String REPORT_CONFIG_FILE_PATH = "WEB-INF/classes/report-config.properties";
	
	/**
	 * Shared by every method of the instance; each log() call adds one line, and only
	 * updateConfigFiles empties it, so reads done before an update are wiped from the report.
	 */
	private StringBuffer log = null;
	
	/**
	 * 构造方法
	 */
	public CreatoreppConfigManager() {
		super();
		// Created here so that log() and getLog() never meet a null buffer.
		this.log = new StringBuffer();
	}

	/**
	 * 返回日志内容
	 * 
	 * @return
	 */
	public String getLog() {
		return this.log.toString();
	}
	
	
	/**
	 * 追加一行日志
	 * @param logText
	 */
	private void log(String logText) {
		// Each entry ends with a newline; the separators from updateConfigFiles already end in
		// "\n", so each one is followed by a blank line.
		this.log.append(logText).append("\n");
	}

	/**
	 * 读取poolman配置文件，获取数据库配置信息，出错时抛出异常
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getPoolmanConfig() throws Exception {
		// The relative path resolves against the working directory, so the tool must be started
		// from the web application root.
		File f = new File(CreatoreppConfigManager.POOLMAN_FILE_PATH);
		Map<String, String> resultMap = null;
		if (!f.exists()) {
			log("！！！" + CreatoreppConfigManager.POOLMAN_FILE_PATH +  "文件不存在！数据库配置读取失败");
			throw new Exception(CreatoreppConfigManager.POOLMAN_FILE_PATH +  "文件不存在！数据库配置读取失败");
		}
		
		resultMap = new HashMap<String, String>();
		
		SAXReader saxReader = new SAXReader();
		log("读取poolman.xml");
		// Root，Root下的首个子节点datasource以及此节点下的子节点
		Document document;
		Element root;
		List<Node> dataSourceNodes;
		
		try {
			// Reads by path string with no forced encoding, unlike updatePoolman, which reads the
			// same file as GB2312.
			document = saxReader.read(CreatoreppConfigManager.POOLMAN_FILE_PATH);
			root = document.getRootElement();
			// The relative XPath matches only datasource elements that are direct children of the
			// root, while updatePoolman searches with //datasource at any depth.
			dataSourceNodes =  root.selectNodes("datasource");
			// 暂时只处理第一个
			if (dataSourceNodes.size() > 0) {
				// Only the first datasource is reported; with no datasource child the method
				// returns an empty map rather than failing.
				Node node = dataSourceNodes.get(0);
				resultMap.put("driver", node.selectSingleNode("driver").getText());
				resultMap.put("url", node.selectSingleNode("url").getText());
				resultMap.put("username", node.selectSingleNode("username").getText());
				resultMap.put("password", node.selectSingleNode("password").getText());
			}	
			log("poolman.xml读取成功。");
			return resultMap;
		} catch (DocumentException dex) {
			// A parse error is printed and logged with its detail, then rethrown as a plain
			// Exception carrying only a short message.
			dex.printStackTrace();
			log("@@ poolman.xml解析时发生错误。" + dex);
			throw new Exception("poolman.xml解析时发生错误。");
		}		
	}
	
	/**
	 * Loads report-config.properties with java.util.Properties and returns RMI_SERVER_IP and
	 * RMI_SERVER_PORT under the same key names; a key absent from the file maps to null. Any
	 * failure, including a missing file, is logged and rethrown as a generic Exception.
	 */
	public Map<String, String> getReportConfig()  throws Exception {
		Properties p = new Properties();
		InputStream in = null;
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			in = new BufferedInputStream(
					new FileInputStream(CreatoreppConfigManager.REPORT_CONFIG_FILE_PATH));
			p.load(in);
			resultMap.put("RMI_SERVER_IP", p.getProperty("RMI_SERVER_IP"));
			resultMap.put("RMI_SERVER_PORT", p.getProperty("RMI_SERVER_PORT"));
			return resultMap;
		} catch (Exception e) {
			log("@@@ 读取" + CreatoreppConfigManager.REPORT_CONFIG_FILE_PATH + "文件失败。" + e);
			throw new Exception(CreatoreppConfigManager.REPORT_CONFIG_FILE_PATH + "解析时发生错误。");
		}
	}

	/**
	 * 根据传入的Map对象调相应的私有方法同时更新项目中的所有配置文件
	 * 
	 * @param config
	 * @throws Exception
	 */
	public void updateConfigFiles(Map<String, String> config) throws Exception {
		// 清空日志
		log.delete(0, log.length());
		
		// 更新poolman.xml
		this.updatePoolman(config);
		// The order matters: poolman.xml goes first, so an exception for a missing or broken file
		// there stops every later file from being touched; the separator lines only format the
		// log.
		log("--------------------------------------------------------\n");
		
		// 更新remoteDataSource.xml
		this.updateReportDatasourceConfig(config);
		log("--------------------------------------------------------\n");
		
		// 更新report-config.properties
		this.updateReportConfig(config);
		// A failure in report-config.properties throws, so shark.conf and the later files are then
		// left unchanged.
		log("--------------------------------------------------------\n");
		
		// 更新shark.conf
		this.updateSharkConf(config);
		// Errors inside updateSharkConf are only logged, so a failure there still lets the
		// remaining files be updated.
		log("--------------------------------------------------------\n");
		
		// 更新manager-provider.xml
		this.updateManagerProvider(config);
		log("--------------------------------------------------------\n");
		
		// 更新properties-sys.xml
		this.updatePropertiesSys(config);
		log("--------------------------------------------------------\n");
		
		// 更新velocity.properties
		this.updateVelocity(config);
				
	}

	/**
	 * 将数据库配置写入poolman配置文件，文件不存在或读写出错时抛出异常
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void updatePoolman(Map<String, String> config) throws Exception{
		// Unlike the other updaters, a missing poolman.xml is an error that aborts the whole
		// update, not a skipped file.
		File f = new File(CreatoreppConfigManager.POOLMAN_FILE_PATH);
		if (!f.exists()) {
			log("！！！" + CreatoreppConfigManager.POOLMAN_FILE_PATH +  "文件不存在！数据库配置写入失败");
			throw new Exception(CreatoreppConfigManager.POOLMAN_FILE_PATH +  "文件不存在！数据库配置写入失败");
		}
		
		SAXReader saxReader = new SAXReader();
		Document document = null;
		XMLWriter output = null;
		try {
			// Parsed as GB2312, and the output format below declares gb2312, so the written file
			// keeps the same declared charset.
			document = saxReader.read(new FileInputStream(
					CreatoreppConfigManager.POOLMAN_FILE_PATH), "GB2312");
			// //datasource matches at any depth; only the first match is edited.
			List<Node> dataSourceNodes = document.selectNodes("//datasource");
			if (dataSourceNodes.size() > 0) {
				Element dataSourceElement = (Element) dataSourceNodes.get(0);
				// Only existing direct children named driver, url, username and password get new
				// text; other children stay, and missing ones are not created.
				Iterator<Element> it = dataSourceElement.elementIterator();
				while (it.hasNext()) {
					Element element = it.next();
					if ("driver".equals(element.getName())) {
						element.setText(config.get("driver"));
					} else if ("url".equals(element.getName())) {
						element.setText(config.get("url"));
					} else if ("username".equals(element.getName())) {
						element.setText(config.get("username"));
					} else if ("password".equals(element.getName())) {
						element.setText(config.get("password"));
					}
				}
				// Pretty printing re-indents the whole document, so the file's original whitespace
				// layout is not preserved.
				OutputFormat format = OutputFormat.createPrettyPrint();
				format.setEncoding("gb2312");
				// FileWriter truncates the file when opened, so it is opened only after parsing
				// and editing succeed; a parse error leaves the original file intact.
				output = new XMLWriter(new FileWriter(
						CreatoreppConfigManager.POOLMAN_FILE_PATH), format);
				output.write(document);
				output.flush(); // 将内存中剩余的数据flush到文件中去
				log("poolman.xml写入成功。");	
			} else {
				// A file without any datasource element is logged and left as is, with no
				// exception.
				log("！！！" + CreatoreppConfigManager.POOLMAN_FILE_PATH + "没有找到datasource节点！数据库配置写入失败");
			}
		} catch (DocumentException dex) {
			dex.printStackTrace();
			log("@@@ poolman.xml写入失败！发生DocumentException：" + dex);
			throw new Exception("poolman.xml解析时发生错误。");
		} catch (IOException e) {
			e.printStackTrace();
			log("@@@ poolman.xml写入失败！发生IOException：" + e);
			throw new Exception("写入poolman.xml时发生IO错误。");
		} finally {
			// output is non-null only once the file was opened; closing it in finally releases the
			// file even when writing fails.
			if (output != null) {
				output.close();
			}
		}
	}
	
	/**
	 * 修改shark.conf文件，完成对各数据库连接，以及logging设置
	 * 
	 * @param config
	 * @throws Exception
	 */
	private void updateSharkConf(Map<String, String> config) throws Exception {
		File f = new File(CreatoreppConfigManager.SHARK_CONF_FILE_PATH);
		if (!f.exists()) {
			log("！！！ shark.conf文件未更新，因为："
					+ CreatoreppConfigManager.SHARK_CONF_FILE_PATH + "文件不存在。");
			return;
		}
		
		// appRoot prefixes every path written below; for example appRoot "/srv/app" gives
		// "EXTERNAL_PACKAGES_REPOSITORY=/srv/app/WEB-INF/repository/external".
		String appRoot = config.get("appRoot");
		
		// keyList fixes the keys (each ending in "=") in order, and valueMap holds the full
		// replacement line for each key; both go to FileManager.replaceTxtByList together, so
		// every key added to one must be added to the other.
		List<String> keyList = new ArrayList<String>();
		Map<String, String> valueMap = new HashMap<String, String>();
		
		// 处理EXTERNAL_PACKAGES_REPOSITORY
		keyList.add("EXTERNAL_PACKAGES_REPOSITORY=");
		valueMap.put("EXTERNAL_PACKAGES_REPOSITORY=",
				"EXTERNAL_PACKAGES_REPOSITORY=" + appRoot + "/WEB-INF/repository/external");

		// 处理DatabaseManager.DB.sharkdb下面的四个数据库连接设置
		keyList.add("DatabaseManager.DB.sharkdb.JdbcDriver=");
		valueMap.put("DatabaseManager.DB.sharkdb.JdbcDriver=",
				"DatabaseManager.DB.sharkdb.JdbcDriver=" + config.get("driver"));
		keyList.add("DatabaseManager.DB.sharkdb.Connection.Url=");
		valueMap.put("DatabaseManager.DB.sharkdb.Connection.Url=",
				"DatabaseManager.DB.sharkdb.Connection.Url=" + config.get("url"));
		keyList.add("DatabaseManager.DB.sharkdb.Connection.User=");
		valueMap.put("DatabaseManager.DB.sharkdb.Connection.User=",
				"DatabaseManager.DB.sharkdb.Connection.User="
						+ config.get("username"));
		keyList.add("DatabaseManager.DB.sharkdb.Connection.Password=");
		valueMap.put("DatabaseManager.DB.sharkdb.Connection.Password=",
				"DatabaseManager.DB.sharkdb.Connection.Password="
						+ config.get("password"));

		// 处理8个logging文件输出
		keyList.add("DatabaseManager.LogFile=");
		// The eight log file settings that follow all point into appRoot/logs, e.g.
		// "/srv/app/logs/databaseManager.log".
		valueMap.put("DatabaseManager.LogFile=",
				"DatabaseManager.LogFile=" + appRoot
						+ "/logs/databaseManager.log");
		keyList.add("log4j.appender.Database.File=");
		valueMap.put("log4j.appender.Database.File=",
				"log4j.appender.Database.File=" + appRoot
						+ "/logs/SharkPersistence.log");
		keyList.add("log4j.appender.XMLOutFormatForPersistence.File=");
		valueMap.put(
				"log4j.appender.XMLOutFormatForPersistence.File=",
				"log4j.appender.XMLOutFormatForPersistence.File=" + appRoot
						+ "/logs/chainsaw-persistence.log");
		keyList.add("log4j.appender.PackageEvents.File=");
		valueMap.put("log4j.appender.PackageEvents.File=",
				"log4j.appender.PackageEvents.File=" + appRoot
						+ "/logs/SharkPackageHandlingEvents.log");
		keyList.add("log4j.appender.DatabaseManager.File=");
		valueMap.put("log4j.appender.DatabaseManager.File=",
				"log4j.appender.DatabaseManager.File=" + appRoot
						+ "/logs/dods.log");
		keyList.add("log4j.appender.XMLOutFormatForPackageEvents.File=");
		valueMap.put(
				"log4j.appender.XMLOutFormatForPackageEvents.File=",
				"log4j.appender.XMLOutFormatForPackageEvents.File=" + appRoot
						+ "/logs/chainsaw-packageevents.log");
		keyList.add("log4j.appender.SharkExecution.File=");
		valueMap.put("log4j.appender.SharkExecution.File=",
				"log4j.appender.SharkExecution.File=" + appRoot
						+ "/logs/SharkExecutionFlow.log");
		keyList.add("log4j.appender.XMLOutFormatForExecution.File=");
		valueMap.put(
				"log4j.appender.XMLOutFormatForExecution.File=",
				"log4j.appender.XMLOutFormatForExecution.File=" + appRoot
						+ "/logs/chainsaw-execution.log");

		try {
			FileManager.replaceTxtByList(
					CreatoreppConfigManager.SHARK_CONF_FILE_PATH, keyList, valueMap);
			log("Shark.conf写入成功。");
		} catch (Exception e) {
			// The failure is logged and swallowed, so despite its throws clause this method never
			// passes FileManager errors on to updateConfigFiles.
			log("@@@ shark.conf写入失败！" + "\n" + e);
		}
	}
	
	/**
	 * 修改manager-provider文件，主要是对menu路径的设置
	 * @param config
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void updateManagerProvider(Map<String, String> config) throws Exception {
		File f = new File(CreatoreppConfigManager.MANAGER_PROVIDER_FILE_PATH);
		if (!f.exists()) {
			log("！！！ manager-provider.xml文件未更新，因为："
					+ CreatoreppConfigManager.MANAGER_PROVIDER_FILE_PATH + "文件不存在。");
			return;
		}
		
		SAXReader saxReader = new SAXReader();
		Document document = null;
		XMLWriter output = null;
		try {
			document = saxReader.read(new FileInputStream(
					CreatoreppConfigManager.MANAGER_PROVIDER_FILE_PATH), "GB2312");
			// Takes the first properties element at any depth; the lookup below is relative to it.
			Node propertiesNode = document.selectSingleNode("//properties");
			if (propertiesNode != null) {
				// Selects the property child whose name attribute is menu.folder.
				Node menuFolderNode = propertiesNode.selectSingleNode("property[@name='menu.folder']");
				if (menuFolderNode != null) {
					Element menuFolderElement = (Element) menuFolderNode;
					// addAttribute overwrites an existing value attribute; appRoot "/srv/app"
					// gives "/srv/app/WEB-INF/menuconfig/", keeping the trailing slash.
					menuFolderElement.addAttribute("value", config.get("appRoot") + "/WEB-INF/menuconfig/");
					OutputFormat format = OutputFormat.createPrettyPrint();
					format.setEncoding("gb2312");
					output = new XMLWriter(new FileWriter(
							CreatoreppConfigManager.MANAGER_PROVIDER_FILE_PATH), format);
					output.write(document);
					output.flush(); // 将内存中剩余的数据flush到文件中去
					log("manager-provider.xml写入成功。");	
				} else {
					// Missing nodes are logged only; the method then returns normally and the file
					// is not rewritten.
					log("！！！" + CreatoreppConfigManager.MANAGER_PROVIDER_FILE_PATH + "在properties节点下未找到属性name为menu.folder的property节点！");
				}
			} else {
				log("！！！" + CreatoreppConfigManager.MANAGER_PROVIDER_FILE_PATH + "没找找到properties节点！");
			}
		} catch (DocumentException dex) {
			dex.printStackTrace();
			log("@@@ manager-provider.xml解析失败！发生DocumentException：" + dex);
			throw new Exception("manager-provider.xml 解析时发生错误。");
		} catch (IOException e) {
			log("@@@ manager-provider.xml写入失败！发生IOException：" + e);
			e.printStackTrace();
			throw new Exception("写入manager-provider.xml时发生IO错误。");
		} finally {
			if (output != null) {
				output.close();
			}
		}
		
	}
	
	/**
	 * 修改properties-sys.xml文件中项目根目录
	 * @param config
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void updatePropertiesSys(Map<String, String> config) throws Exception {
		File f = new File(CreatoreppConfigManager.PROPERTIES_SYS_FILE_PATH);
		if (!f.exists()) {
			log("！！！ properties-sys.xml文件未更新，因为："
					+ CreatoreppConfigManager.PROPERTIES_SYS_FILE_PATH + "文件不存在。");
			return;
		}
		
		SAXReader saxReader = new SAXReader();
		Document document = null;
		XMLWriter output = null;
		try {
			document = saxReader.read(new FileInputStream(
					CreatoreppConfigManager.PROPERTIES_SYS_FILE_PATH), "GB2312");
			Node propertiesNode = document.selectSingleNode("//properties");
			if (propertiesNode != null) {
				// Selects the property child whose name attribute is approot.
				Node appRootNode = propertiesNode.selectSingleNode("property[@name='approot']");
				if (appRootNode != null) {
					Element appRootElement = (Element) appRootNode;
					// Unlike menu.folder, the value is appRoot itself with no suffix appended.
					appRootElement.addAttribute("value", config.get("appRoot"));
					OutputFormat format = OutputFormat.createPrettyPrint();
					format.setEncoding("gb2312");
					output = new XMLWriter(new FileWriter(
							CreatoreppConfigManager.PROPERTIES_SYS_FILE_PATH), format);
					output.write(document);
					output.flush(); // 将内存中剩余的数据flush到文件中去
					log("properties-sys.xml写入成功。");	
				} else {
					log("！！！" + CreatoreppConfigManager.PROPERTIES_SYS_FILE_PATH + "在properties节点下未找到属性name为approot的property节点！");
				}
			} else {
				log("！！！" + CreatoreppConfigManager.PROPERTIES_SYS_FILE_PATH + "没找找到properties节点！");
			}
		} catch (DocumentException dex) {
			dex.printStackTrace();
			log("@@@ properties-sys.xml解析失败！发生DocumentException："
					+ dex);
			throw new Exception(CreatoreppConfigManager.PROPERTIES_SYS_FILE_PATH
					+ "解析时发生错误。");
		} catch (IOException e) {
			e.printStackTrace();
			log("@@@ properties-sys.xml写入失败！发生IOException："
					+ e);
			throw new Exception("写入"
					+ CreatoreppConfigManager.PROPERTIES_SYS_FILE_PATH
					+ "时发生IO错误。");
		} finally {
			if (output != null) {
				output.close();
			}
		}

	}
	
	/**
	 * 将velocity模板仓库路径设为项目根目录下的WEB-INF/templates
	 * @param config
	 * @throws Exception
	 */
	private void updateVelocity(Map<String, String> config) throws Exception {
		File f = new File(CreatoreppConfigManager.VELOCITY_FILE_PATH);
		if (!f.exists()) {
			log("！！！ velocity.properties配置未更新，因为："
					+ CreatoreppConfigManager.VELOCITY_FILE_PATH + "文件不存在。");
			return;
		}
		try {
			// Hands FileManager the key to look for and the full line to write, e.g.
			// "file.resource.loader.path = /srv/app/WEB-INF/templates".
			FileManager.replaceTxtByStr(
					CreatoreppConfigManager.VELOCITY_FILE_PATH,
					"file.resource.loader.path",
					"file.resource.loader.path = " + config.get("appRoot")
							+ "/WEB-INF/templates");
			log("velocity.properties写入成功。");
		} catch (Exception e) {
			log("@@@ velocity.properties写入失败！" + "\n" + e);
			// Unlike shark.conf, a failure here is rethrown unchanged to the caller.
			throw e;
		}
	}
	
	/**
	 * 更新报表数据源文件中reportsource数据源的连接设置
	 * @param config
	 * @throws Exception
	 */
	private void updateReportDatasourceConfig(Map<String, String> config) throws Exception {
		File f = new File(CreatoreppConfigManager.REPORT_DATASOURCE_FILE_PATH);
		if (!f.exists()) {
			log("！！！ remoteDataSource.xml文件未更新，因为："
					+ CreatoreppConfigManager.REPORT_DATASOURCE_FILE_PATH + "文件不存在。");
			return;
		}
		
		SAXReader saxReader = new SAXReader();
		Document document = null;
		XMLWriter output = null;
		try {
			document = saxReader.read(new FileInputStream(
					CreatoreppConfigManager.REPORT_DATASOURCE_FILE_PATH), "GB2312");
			// Only the ds element whose name attribute is reportsource is edited; other data
			// sources in the file stay untouched.
			Node dsNode = document.selectSingleNode("//ds[@name='reportsource']");
			if (dsNode != null) {
				Element dsElement = (Element) dsNode;
				// The four connection attributes are overwritten, or added if absent, from the
				// same keys used for poolman.xml.
				dsElement.addAttribute("user", config.get("username"));
				dsElement.addAttribute("password", config.get("password"));
				dsElement.addAttribute("driverClass", config.get("driver"));
				dsElement.addAttribute("url", config.get("url"));
				// Requires a non-null driver in config. dbType is chosen by substring with the
				// first match winning in the order oracle, db2, mysql, sqlserver;
				// "com.mysql.jdbc.Driver" lowercases to contain "mysql" and gives dbType "mysql",
				// while a driver matching none leaves dbType as it was.
				String driver = config.get("driver").toLowerCase();
				if (driver.indexOf("oracle") != -1) {
					dsElement.addAttribute("dbType", "oracle");
				} else if (driver.indexOf("db2") != -1) {
					dsElement.addAttribute("dbType", "db2");
				} else if (driver.indexOf("mysql") != -1) {
					dsElement.addAttribute("dbType", "mysql");
				} else if (driver.indexOf("sqlserver") != -1) {
					dsElement.addAttribute("dbType", "sqlserver");
				}
				OutputFormat format = OutputFormat.createPrettyPrint();
				// This file is declared GBK on output, whereas the other XML files use gb2312.
				format.setEncoding("GBK");
				output = new XMLWriter(new FileWriter(
						CreatoreppConfigManager.REPORT_DATASOURCE_FILE_PATH), format);
				output.write(document);
				output.flush(); // 将内存中剩余的数据flush到文件中去
				log("remoteDataSource.xml写入成功。");	
			} else {
				log("！！！" + CreatoreppConfigManager.REPORT_DATASOURCE_FILE_PATH + "在根节点下未找到属性name值为reportsource的ds节点！");
			}
		} catch (DocumentException dex) {
			dex.printStackTrace();
			log("@@@ remoteDataSource.xml解析失败！发生DocumentException："
					+ dex);
			throw new Exception(CreatoreppConfigManager.REPORT_DATASOURCE_FILE_PATH
					+ "解析时发生错误。");
		} catch (IOException e) {
			e.printStackTrace();
			log("@@@ remoteDataSource.xml写入失败！发生IOException："
					+ e);
			throw new Exception("写入"
					+ CreatoreppConfigManager.REPORT_DATASOURCE_FILE_PATH
					+ "时发生IO错误。");
		} finally {
			if (output != null) {
				output.close();
			}
		}
	}
	
	/**
	 * Rewrites the RMI address and port lines from the rmiIpAddress and rmiPort keys; keys are
	 * passed without "=", and rmiPort "1099" gives the line "RMI_SERVER_PORT=1099". Failures are
	 * logged and rethrown.
	 */
	private void updateReportConfig(Map<String, String> config) throws Exception {
		File f = new File(CreatoreppConfigManager.REPORT_CONFIG_FILE_PATH);
		if (!f.exists()) {
			log("！！！ report-config.properties文件未更新，因为："
					+ CreatoreppConfigManager.REPORT_CONFIG_FILE_PATH + "文件不存在。");
			return;
		}
		try {
			List<String> keyList = new ArrayList<String>();
			Map<String, String> valueMap = new HashMap<String, String>();
			
			// 处理RMI服务器地址和端口
			keyList.add("RMI_SERVER_IP");
			valueMap.put("RMI_SERVER_IP", "RMI_SERVER_IP="+config.get("rmiIpAddress"));
			
			keyList.add("RMI_SERVER_PORT");
			valueMap.put("RMI_SERVER_PORT", "RMI_SERVER_PORT="+config.get("rmiPort"));
			
			FileManager.replaceTxtByList(
					CreatoreppConfigManager.REPORT_CONFIG_FILE_PATH, keyList, valueMap);
			log("report-config.properties写入成功。");
		} catch (Exception e) {
			log("@@@ report-config.properties写入失败！" + "\n" + e);
			throw e;
		}
	}
	
	/**
	 * Builds a config holding only appRoot, taken as the canonical working directory with
	 * backslashes turned into slashes, e.g. "C:\app" becomes "C:/app".
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put("appRoot", new File(".").getCanonicalPath().replace("\\", "/"));
	}
}
