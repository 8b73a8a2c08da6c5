/*
 * Stand-in for the Egret runtime's launcher interface (the engine is not served and is not rebuilt):
 * only the callback type that the app hands to the engine.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String value);
    }
}
