// Stand-in for a HERE SDK internal accessor type, written from the first commit's com/here/android/mpa/common/ViewObject.java.
package com.nokia.maps;

public interface m {
    Object get(Object o);
}
