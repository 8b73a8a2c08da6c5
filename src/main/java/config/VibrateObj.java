/*
 * Holds a vibration length in milliseconds. The tests show that a time of 0 leaves the phone
 * still.
 */
package config;

/**
 * 手机震动参数，time为毫秒
 */
public class VibrateObj {
    public long time = 0;
}
