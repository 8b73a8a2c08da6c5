/*
 * Pairs a platform's result code with its message text; PlatformChannel fills it when channel
 * sign-in fails.
 */
package platforms;

/**
 * 平台返回的消息
 */
public class MsgObj {
    public String msg;
    public int code;
}
