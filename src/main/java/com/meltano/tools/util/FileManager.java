package com.meltano.tools.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 文本配置文件的读写工具
 * 
 * 文件按ISO-8859-1（properties文件的编码）读写，未替换的行原样保留
 */
public class FileManager {

	/**
	 * 以keyList中某个关键字开头的行，整行替换为valueMap中该关键字对应的新行，其余行（包括注释）不变
	 * 
	 * @param filePath 文件路径
	 * @param keyList 关键字列表
	 * @param valueMap 关键字与新行的对应关系
	 * @throws IOException 文件不存在或读写出错时抛出
	 */
	public static void replaceTxtByList(String filePath, List<String> keyList,
			Map<String, String> valueMap) throws IOException {
		Path path = Paths.get(filePath);
		// ISO-8859-1 maps every byte to exactly one char, so bytes in any other encoding survive
		// the rewrite unchanged.
		List<String> lines = Files.readAllLines(path, StandardCharsets.ISO_8859_1);
		for (int i = 0; i < lines.size(); i++) {
			for (String key : keyList) {
				// This is a prefix match, so a key also matches longer keys that start with it;
				// the first matching key in keyList wins.
				if (lines.get(i).startsWith(key)) {
					lines.set(i, valueMap.get(key));
					break;
				}
			}
		}
		// The whole file is rewritten, and every line, including the last, ends with the platform
		// line separator.
		Files.write(path, lines, StandardCharsets.ISO_8859_1);
	}

	/**
	 * 以key开头的行整行替换为newLine，其余行不变
	 * 
	 * @param filePath 文件路径
	 * @param key 关键字
	 * @param newLine 新行
	 * @throws IOException 文件不存在或读写出错时抛出
	 */
	public static void replaceTxtByStr(String filePath, String key, String newLine)
			throws IOException {
		replaceTxtByList(filePath, Collections.singletonList(key),
				Collections.singletonMap(key, newLine));
	}
}
