/*
 * Carries one public version number, 0 until assigned, and prints it as Default{version=N}.
 */
package com.dornelor.wifi.manager.analyze.network.connection.entity;

public class Default {
    public int version;

    @Override
    public String toString() {
        return "Default{" +
                "version=" + version +
                '}';
    }
}
