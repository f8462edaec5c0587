/*
 * Reads a block of text lines from a stream in one pass and returns them by index, and also splits
 * text into lines by measured width using GameCanvas.font.
 */
package app.support;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextFile {

	private static String punctuation = ".,;。，；？！?!、)]}>）'`”";

	public int lineCount;

	private String[] lines;

	public TextFile(DataInputStream dis) throws IOException {
		readLines(dis);
	}

	private void readLines(DataInputStream dis) throws IOException {

		// 格式：行数（无符号短整数）、每行长度（无符号字节）、正文字节数（整数）、UTF-8 正文

		lineCount = dis.readUnsignedShort();

		// offsets[i] is the character index where line i starts, built as running sums of the line
		// lengths, with offsets[0] at 0.
		int[] offsets = new int[lineCount + 1];

		for (int i = 1; i <= lineCount; i++)
			offsets[i] = offsets[i - 1] + dis.readUnsignedByte();

		byte[] utf = new byte[dis.readInt()];
		dis.readFully(utf, 0, utf.length);
		String str = new String(utf, 0, utf.length, "UTF-8");
		lines = new String[lineCount];

		for (int i = 0; i < lineCount; i++)
			lines[i] = str.substring(offsets[i], offsets[i + 1]);

		new StringBuffer().append("Text File End, Lines = ").append(lineCount).toString();
		System.gc();
	}

	public final void clear() {
		for (int i = 0; i < lineCount; ++i)
			lines[i] = null;
		lines = null;
	}

	public final String getLine(int i) {
		if (i >= 0 && i < lineCount)
			return lines[i];

		return "";
	}

	/**
	 * Element 0 of the result is the line count and elements 1 to count are line lengths in
	 * characters; a line grows from step characters until one more would pass width, and a
	 * punctuation mark just after the break joins the line.
	 */
	public static byte[] wrapText(String src, int width, int step) {

		int len = src.length();

		byte[] seps = new byte[len / step + 2];
		int count = 0;

		int j = 0;
		int i = step;
		while (len > j + i) {

			// 超出宽度则在此断行，紧随其后的标点并入本行
			if (GameCanvas.font.substringWidth(src, j, i + 1) > width) {

				if (j + i < len && punctuation.indexOf(src.charAt(j + i)) >= 0) {
					++i;
				}

				seps[++count] = (byte) (i);
				j += i;
				i = step;

			}

			// 否则继续延长本行
			else
				i++;
		}

		if (len - j != 0)
			seps[++count] = (byte) (len - j);

		seps[0] = (byte) count;
		return seps;

	}

}
