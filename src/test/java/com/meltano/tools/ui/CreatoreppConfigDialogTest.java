/*
 * Opens the real CreatoreppConfigDialog over a fresh copy of the stub webapp and checks it from a
 * timer callback that runs inside the dialog's event loop. The callback reads private widgets by
 * reflection, fires the driver combo and the local-IP button, then disposes the dialog shell. The
 * assertions read the collected values only after open() returns.
 */
package com.meltano.tools.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * 在Xvfb下打开真实的对话框：显示配置文件中的值，选择驱动和获取本机IP
 */
public class CreatoreppConfigDialogTest {

	/**
	 * Fields are looked up by name at run time, so renaming a widget field in the dialog breaks
	 * this test with NoSuchFieldException rather than at compile time.
	 */
	private static Object field(CreatoreppConfigDialog dialog, String name) throws Exception {
		Field f = CreatoreppConfigDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(dialog);
	}

	private static String text(CreatoreppConfigDialog dialog, String name) throws Exception {
		return ((Text) field(dialog, name)).getText();
	}

	@Test
	public void showsConfigChoosesDriverAndGetsLocalIp() throws Exception {
		CreatoreppConfigManagerTest.resetWebapp();
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		final CreatoreppConfigDialog dialog = new CreatoreppConfigDialog(parent,
				SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		// There is one slot per value asserted below. A slot stays null if the callback throws
		// before reaching it, so such a failure shows up as a null in an assertion, with the stack
		// trace printed.
		final String[] seen = new String[9];
		display.timerExec(500, () -> {
			try {
				seen[0] = text(dialog, "appRootDir");
				seen[1] = text(dialog, "rmiIpAddress");
				seen[2] = text(dialog, "rmiPort");
				Combo driver = (Combo) field(dialog, "dbDriver");
				seen[3] = driver.getText();
				seen[4] = text(dialog, "dbURL");
				seen[5] = text(dialog, "dbUserName");
				seen[6] = text(dialog, "dbPassword");

				// Calling select() on a Combo fires no Selection event, so the event is sent by
				// hand. The expected URL means item 0 is the Oracle template with an [host]
				// placeholder.
				driver.select(0);
				driver.notifyListeners(SWT.Selection, new Event());
				seen[7] = text(dialog, "dbURL");

				Text ip = (Text) field(dialog, "rmiIpAddress");
				ip.setText("");
				// The button is found by its label among the IP field's siblings. If the label
				// changes or the button moves to another composite, no click happens.
				for (Control c : ip.getParent().getChildren()) {
					if (c instanceof Button && "获取本机IP".equals(((Button) c).getText())) {
						c.notifyListeners(SWT.Selection, new Event());
					}
				}
				seen[8] = text(dialog, "rmiIpAddress");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Being in finally, this closes the dialog's shell even after an exception, so
				// open() can return.
				parent.getShells()[0].dispose();
			}
		});
		dialog.open();
		parent.dispose();

		assertEquals(new File(".").getCanonicalPath(), seen[0]);
		assertEquals("127.0.0.1", seen[1]);
		assertEquals("1099", seen[2]);
		assertEquals("com.mysql.jdbc.Driver", seen[3]);
		assertEquals("jdbc:mysql://127.0.0.1:3306/creatorepp", seen[4]);
		assertEquals("creator", seen[5]);
		assertEquals("creator123", seen[6]);
		assertEquals("jdbc:oracle:thin:@[host]:1521:orcl", seen[7]);
		assertEquals(InetAddress.getLocalHost().getHostAddress(), seen[8]);
	}
}
