/*
 * A configuration dialog that edits an application's settings through CreatoreppConfigManager.
 * open runs three steps in order: validate checks that a WEB-INF directory exists under the
 * working directory, createContents builds the widgets, and init fills them from the manager's
 * report and poolman config maps. init must run after createContents because it writes into those
 * widgets, and configManager exists only once init has run, which the update and log buttons rely
 * on. The update button gathers every field into one map for updateConfigFiles and then shows the
 * manager's log.
 */
package com.meltano.tools.ui;

import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Description: 报表配置管理界面
 * </p>
 */
public class CreatoreppConfigDialog extends Dialog {
	/**
	 * Parallel to DBLINKS: the combo's selected index picks the matching URL template, so both
	 * arrays must keep the same order and length.
	 */
	private static String[] DBDRIVERS = new String[] {
			"oracle.jdbc.driver.OracleDriver", "com.ibm.db2.jdbc.app.DB2Driver",
			"com.microsoft.jdbc.sqlserver.SQLServerDriver", "com.mysql.jdbc.Driver" };

	/**
	 * Templates hold a [host] placeholder for the user to edit. The array is static and mutable:
	 * init overwrites one entry with the loaded URL, and that change lasts for the life of the
	 * class.
	 */
	private static String[] DBLINKS = new String[] {
			"jdbc:oracle:thin:@[host]:1521:orcl", "jdbc:db2://[host]/50000:rdb",
			"jdbc:microsoft:sqlserver://[host]:1433;DatabaseName=pubs",
			"jdbc:mysql://[host]:3306/pubs" };

	protected Object result;
	protected Shell shell;
	private Text dbURL;
	private Text dbUserName;
	private Text dbPassword;
	private Text appRootDir;
	private Combo dbDriver;
	private CreatoreppConfigManager configManager;
	private Text rmiIpAddress;
	private Text rmiPort;

	public CreatoreppConfigDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * If validate fails, no shell is built and the parent has already been disposed. Otherwise
	 * this blocks in the SWT event loop until the shell is disposed.
	 */
	public Object open() {
		
		if(validate()) {
			createContents();
			init();
			shell.open();
			shell.layout();
			Display display = getParent().getDisplay();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		return result;
	}
	
	/**
	 * 验证路径是否正确
	 */
	private boolean validate() {
		// A relative path resolves against the process working directory, so the tool must be
		// started from the application root.
		File f = new File("WEB-INF");
		if(!f.exists()) {
			MessageBox errorMsgBox = new MessageBox(getParent(), SWT.ICON_ERROR);
			errorMsgBox.setMessage("请将此程序放置应用的根目录！");
			errorMsgBox.open();
			getParent().dispose();
			return false;
		}	
		return true;
	}
	
	/**
	 * Each section returns false at its first failure, so a failure in the report section leaves
	 * the database fields unfilled.
	 */
	private boolean init() {
		//初始化配置管理器
		configManager = new CreatoreppConfigManager();
		File curDir = new File(".");
		try {
			// Backslashes become forward slashes, e.g. C:\apps\web becomes C:/apps/web.
			appRootDir.setText(curDir.getCanonicalPath().replace('\\', '/'));
		} catch (IOException ex) {
			MessageBox errorMsgBox = new MessageBox(getParent(), SWT.ICON_ERROR);
			errorMsgBox.setMessage("获取当前目录时发生异常：\n" + ex.getMessage());
			errorMsgBox.open();
			appRootDir.setText("");
			return false;
		}
		try {
			Map<String, String> reportConfig = configManager.getReportConfig();
			// A missing key gives null, and SWT's setText rejects null with an exception, which
			// lands in the catch below.
			rmiIpAddress.setText(reportConfig.get("RMI_SERVER_IP"));
			rmiPort.setText(reportConfig.get("RMI_SERVER_PORT"));
		} catch (Exception e) {
			MessageBox errorMsgBox = new MessageBox(getParent(), SWT.ICON_ERROR);
			errorMsgBox.setMessage("获取报表配置时发生异常：\n" + e.getMessage());
			errorMsgBox.open();
			rmiIpAddress.setText("");
			return false;
		}
		try {
			Map<String, String> poolmanConfigMap = configManager
					.getPoolmanConfig();
			// Setting text on a read-only combo only selects a matching item. If the stored driver
			// is not in DBDRIVERS, the selection index stays -1 and the DBLINKS lookup below
			// throws, which is reported through the catch.
			dbDriver.setText(poolmanConfigMap.get("driver"));
			dbURL.setText(poolmanConfigMap.get("url"));
			// Stores the loaded URL as the template for its driver, so picking that driver again
			// restores the saved URL instead of the default template.
			DBLINKS[dbDriver.getSelectionIndex()] = poolmanConfigMap
					.get("url");
			dbUserName.setText(poolmanConfigMap.get("username"));
			dbPassword.setText(poolmanConfigMap.get("password"));
		} catch (Exception ex) {
			MessageBox errorMsgBox = new MessageBox(getParent(), SWT.ICON_ERROR);
			errorMsgBox.setMessage("获取poolman配置时发生异常：\n" + ex.getMessage());
			errorMsgBox.open();
			return false;
		}
		return true;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setImage(SWTResourceManager.getImage(CreatoreppConfigDialog.class, "/com/meltano/tools/ui/resources/ireport_icon.png"));
		shell.setSize(680, 460);
		shell.setText("示例应用支撑平台配置工具");
		// With no layout, every widget is placed by the absolute bounds given below.
		shell.setLayout(null);

		Button button_ok = new Button(shell, SWT.NONE);
		button_ok.setBounds(319, 363, 78, 26);
		button_ok.setImage(SWTResourceManager.getImage(CreatoreppConfigDialog.class, "/com/meltano/tools/ui/resources/chk_on.png"));
		button_ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Keys here differ from those read in init (rmiIpAddress rather than
				// RMI_SERVER_IP), so the manager is expected to map them onto its files.
				Map<String, String> config = new HashMap<String, String>();
				config.put("appRoot", appRootDir.getText());
				config.put("driver", dbDriver.getText());
				config.put("url", dbURL.getText());
				config.put("username", dbUserName.getText());
				config.put("password", dbPassword.getText());
				config.put("rmiIpAddress", rmiIpAddress.getText());
				config.put("rmiPort", rmiPort.getText());
				
				//更新配置文件
				try {
					configManager.updateConfigFiles(config);
					// The log is shown only when the update succeeds. On failure the exception
					// message is shown instead.
					showLog();
				} catch(Exception ex) {
					ex.printStackTrace();
					MessageBox errorMsgBox = new MessageBox(getParent(), SWT.ICON_ERROR);
					errorMsgBox.setMessage("更新配置文件发生异常：\n" + ex.getMessage());
					errorMsgBox.open();
				}
			}
		});
		button_ok.setText("\u66F4\u65B0");

		Button button_close = new Button(shell, SWT.NONE);
		button_close.setBounds(565, 363, 78, 26);
		button_close.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// System.exit ends the whole JVM, not just this dialog.
				shell.dispose();
				System.exit(0);
			}
		});
		button_close.setImage(SWTResourceManager.getImage(CreatoreppConfigDialog.class, "/com/meltano/tools/ui/resources/chk_off.png"));
		button_close.setText("\u5173\u95ED");

		final Label label_1 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setBounds(10, 382, 629, 0);

		final Label label_2 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_2.setBounds(60, 395, 607, 7);

		final Label label_3 = new Label(shell, SWT.NONE);
		label_3.setBounds(403, 408, 240, 12);
		label_3.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		label_3.setText("示例软件有限公司 \u7248\u6743\u6240\u6709 2010");

		Group group = new Group(shell, SWT.NONE);
		group.setBounds(34, 10, 612, 93);
		group.setText("\u76EE\u5F55\u914D\u7F6E");

		Label label_7 = new Label(group, SWT.NONE);
		label_7.setBounds(10, 28, 54, 12);
		label_7.setText("\u5E94\u7528\u76EE\u5F55");

		appRootDir = new Text(group, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		appRootDir.setBounds(70, 25, 532, 58);

		Group group_1 = new Group(shell, SWT.NONE);
		group_1.setBounds(34, 192, 612, 151);
		group_1.setText("\u6570\u636E\u5E93\u914D\u7F6E");

		Label lblDriver = new Label(group_1, SWT.NONE);
		lblDriver.setText("\u6570\u636E\u5E93\u9A71\u52A8");
		lblDriver.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		lblDriver.setAlignment(SWT.RIGHT);
		lblDriver.setBounds(104, 21, 65, 18);
		
		dbDriver = new Combo(group_1, SWT.READ_ONLY);
		dbDriver.setBounds(176, 18, 339, 20);
		dbDriver.setItems(DBDRIVERS);
		dbDriver.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The event source is dbDriver, and its index selects the same position in
				// DBLINKS. Any URL the user has typed is replaced.
				dbURL.setText(DBLINKS[((Combo) e.getSource())
						.getSelectionIndex()]);
			}
		});

		Label lblUrl = new Label(group_1, SWT.NONE);
		lblUrl.setText("\u6570\u636E\u5E93\u94FE\u63A5");
		lblUrl.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		lblUrl.setAlignment(SWT.RIGHT);
		lblUrl.setBounds(86, 52, 83, 18);

		dbURL = new Text(group_1, SWT.BORDER);
		dbURL.setBounds(176, 49, 339, 20);
		
		
		dbUserName = new Text(group_1, SWT.BORDER);
		dbUserName.setBounds(176, 82, 339, 20);

		Label label_5 = new Label(group_1, SWT.NONE);
		label_5.setText("\u5BC6\u7801");
		label_5.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		label_5.setAlignment(SWT.RIGHT);
		label_5.setBounds(86, 118, 83, 18);
		
		dbPassword = new Text(group_1, SWT.BORDER);
		dbPassword.setBounds(176, 115, 339, 18);

		Label label_6 = new Label(group_1, SWT.NONE);
		label_6.setText("\u7528\u6237\u540D");
		label_6.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		label_6.setAlignment(SWT.RIGHT);
		label_6.setBounds(86, 85, 83, 18);

		final Button button_log = new Button(shell, SWT.NONE);
		button_log.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Shares showLog with the update button, so the user can view the last log again
				// without updating.
				showLog();
			}
		});
		button_log.setImage(SWTResourceManager.getImage(CreatoreppConfigDialog.class, "/com/meltano/tools/ui/resources/log.jpg"));
		button_log.setBounds(436, 363, 91, 26);
		button_log.setText("\u67E5\u770B\u65E5\u5FD7");

		Group group_2 = new Group(shell, SWT.NONE);
		group_2.setText("\u62a5\u8868\u914d\u7f6e");
		group_2.setBounds(34, 128, 609, 44);

		Label label = new Label(group_2, SWT.NONE);
		label.setText("\u7ed1\u5b9aIP");
		label.setAlignment(SWT.RIGHT);
		label.setBounds(10, 14, 44, 12);

		rmiIpAddress = new Text(group_2, SWT.BORDER);
		rmiIpAddress.setBounds(70, 14, 284, 18);

		final Button button_localIp = new Button(group_2, SWT.NONE);
		button_localIp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				try {
					// Uses the address that the local host name resolves to, so the result depends
					// on the machine's name resolution.
					InetAddress inet = InetAddress.getLocalHost();
					rmiIpAddress.setText(inet.getHostAddress());
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
					MessageBox errorMsgBox = new MessageBox(getParent(), SWT.ICON_ERROR);
					errorMsgBox.setMessage("获取本机IP时发生异常：\n" + e1.getMessage());
					errorMsgBox.open();
				}
			}
		});
		button_localIp.setText("\u83b7\u53d6\u672c\u673aIP");
		button_localIp.setBounds(360, 9, 72, 22);

		Label label_4 = new Label(group_2, SWT.NONE);
		label_4.setText("\u7ed1\u5b9a\u7aef\u53e3");
		label_4.setBounds(472, 14, 54, 12);

		rmiPort = new Text(group_2, SWT.BORDER);
		// The port is free text; this class does no numeric check before passing it on.
		rmiPort.setBounds(532, 14, 70, 18);
	}
	

	/**
	 * 显示日志
	 */
	private void showLog() {
		// Relies on configManager having been created by init. The message is whatever getLog
		// returns at the time of the call.
		MessageBox messageBox = new MessageBox(getParent(), SWT.ICON_INFORMATION);
		messageBox.setMessage(configManager.getLog());
		messageBox.open();
	}
}
