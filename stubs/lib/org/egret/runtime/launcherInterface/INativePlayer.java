// Stand-in for the Egret Native runtime's INativePlayer interface (engine: plain stand-in).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
