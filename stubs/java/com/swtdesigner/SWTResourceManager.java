/*
 * 替身：com.swtdesigner.SWTResourceManager 是 SWT Designer（WindowBuilder）附带的类，Maven 仓库不提供。
 * 这里只有 CreatoreppConfigDialog 调用的三个方法，创建的图片和字体按参数缓存。
 */
package com.swtdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;

/**
 * SWT资源（图片、颜色、字体）管理
 */
public class SWTResourceManager {
	private static Map<String, Resource> resources = new HashMap<String, Resource>();

	/**
	 * 从类的资源中加载图片，出错时返回null
	 * 
	 * @param clazz 资源所属的类
	 * @param path 资源路径
	 */
	public static Image getImage(Class<?> clazz, String path) {
		// Images are cached by path alone, whereas WindowBuilder's SWTResourceManager keys them by
		// class name and path. So one relative path asked for under two classes returns the first
		// image loaded.
		Image image = (Image) resources.get(path);
		if (image == null) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				image = new Image(Display.getCurrent(), in);
				resources.put(path, image);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	/**
	 * 返回系统颜色
	 * 
	 * @param systemColorID SWT.COLOR_*
	 */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	/**
	 * 返回指定名称、大小和样式的字体
	 */
	public static Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		Font font = (Font) resources.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, size, style);
			resources.put(key, font);
		}
		return font;
	}
}
