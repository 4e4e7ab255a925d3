// Stand-in for the AdMob SDK's Ad: there is no ad server here, so no ad is ever delivered.
package com.google.ads;

public interface Ad {
}
