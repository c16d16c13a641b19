/*
 * Starts the configuration tool by creating an SWT display and parent shell and opening
 * CreatoreppConfigDialog on them as a modal dialog.
 */
package com.meltano.tools.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Creatorepp项目配置工具主入口
 */
public class CreatoreppConfigTools {

	/**
	 * 启动入口
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// 创建显示对象和主窗口
		Display display = new Display();
		Shell shell = new Shell(display);
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open; DIALOG_TRIM gives it a title bar and close box.
		CreatoreppConfigDialog dialog = new CreatoreppConfigDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialog.open();
	}
}
