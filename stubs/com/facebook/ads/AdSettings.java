// Stand-in for Facebook Audience Network's AdSettings (no ad service can be reached here).
package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdSettings {

    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevices(Collection<String> devices) {
        testDevices.addAll(devices);
    }
}
