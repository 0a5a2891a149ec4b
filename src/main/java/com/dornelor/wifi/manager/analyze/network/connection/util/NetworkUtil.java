/*
 * A single static helper that walks each interface's address list in the order the platform
 * enumerates them and stops at the first match. On a SocketException it prints the stack trace and
 * falls through to the empty result.
 */
package com.dornelor.wifi.manager.analyze.network.connection.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtil {

    /**
     * The device's first IPv4 address that is not a loopback one, or "" when it has none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The instanceof check skips IPv6 addresses, so a device with only IPv6 or
                    // loopback addresses falls through to the empty result.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
