package com.veldanex.transaction.print;

/**
 * Callers open first to set the head, separator and end lines, then print the body rows. Each call
 * reports success as a boolean.
 */
public interface IPrint {
	/**
	 * 打开打印口
	 * @param head 打印头
	 * @param separator 分隔符
	 * @param end 行尾标识语句
	 * 
	 * @return true 成功, false 失败
	 */
	public boolean openPrint(String head, final String separator, String[] end);
	
	/**
	 * 打开打印口
	 * @param width 宽度
	 * @param height 高度
	 * @param spacing 间距
	 * @param head 打印头
	 * @param separator 分隔符
	 * @param end 行尾标识语句
	 * 
	 * @return true 成功, false 失败
	 */
	public boolean openPrint(final Integer width, final Integer height, final int spacing,
							 String head, final String separator, String[] end);
	
	/**
	 * 打印
	 * @param strMSG 需要打印的信息
	 * 
	 * @return true 成功, false 失败
	 */
	public boolean printString(final Object[] strMSG);
	
	/**
	 * 打印
	 * @param strMSG 需要打印的信息
	 * @param headFontSize 打印头字体大小
	 * @param bodyFontSize 打印票面字体大小
	 * @param endFontSize  标尾字体大小
	 * 
	 * @return true 成功, false 失败
	 */
	public boolean printString(final Object[] strMSG,final int headFontSize, final int bodyFontSize, 
							   final int endFontSize);
	
	/**
	 * 关闭打印口
	 * @return true 成功, false 失败
	 */
	public boolean closePrint();
}
