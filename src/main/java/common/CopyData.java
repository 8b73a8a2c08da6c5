/*
 * Carries the text the game asks to copy and whether copying worked. The tests see it sent back as
 * {"data":...,"isSuccess":true}.
 */
package common;

/**
 * 拷贝到剪贴板的数据及结果
 */
public class CopyData {
    public String data;
    public boolean isSuccess;
}
