// Stand-in for Facebook Audience Network's Ad (no ad service can be reached here).
package com.facebook.ads;

public interface Ad {
}
