package com.seldelor.smarttransceiversetting.Network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds the MAC address of a host on the local network from the kernel's ARP table.
 */
public class HardwareAddress {

    public HardwareAddress(Context context) {
        // The ARP table is read from a file, so the context is not needed.
    }

    /**
     * The MAC of ip as "xx:xx:xx:xx:xx:xx", or null when the ARP table has no such entry or cannot
     * be read (newer Android versions refuse apps /proc/net/arp).
     */
    public String getHardwareAddress(String ip) {
        String hardwareAddress = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                // Fields are separated by runs of spaces: 0 is the IP, 3 is the MAC. The header
                // line's fourth field does not match the MAC pattern.
                String[] split = line.split(" +");
                if (split.length >= 4 && split[0].equals(ip) && split[3].matches("..:..:..:..:..:..")) {
                    hardwareAddress = split[3];
                    break;
                }
            }
        } catch (IOException e) {
            Log.d("TEST", "HardwareAddress: " + e.toString());
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                Log.d("TEST", "HardwareAddress: " + e.toString());
            }
        }
        return hardwareAddress;
    }
}
