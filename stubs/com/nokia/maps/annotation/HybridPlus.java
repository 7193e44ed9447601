// Stand-in for a HERE SDK marker annotation, written from the first commit's ViewObject.java.
package com.nokia.maps.annotation;

public @interface HybridPlus {
}
