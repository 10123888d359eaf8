// Stand-in for the game's native code, which can't be had here (see README.md).
package org.cocos2dx.lib;

import java.io.BufferedReader;
import java.io.FileReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native code behind GetCpuModel (a Robolectric shadow): the machine's CPU
 * model from /proc/cpuinfo, or its architecture when that names none.
 */
@Implements(GetCpuModel.class)
public class ShadowGetCpuModel {

    @Implementation
    protected static String nativeGetCpuModel() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("model name") || line.startsWith("Hardware")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // no cpuinfo: fall back to the architecture
        }
        return System.getProperty("os.arch");
    }
}
