package com.here.android.mpa.common;

import com.nokia.maps.ViewObjectImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.annotation.HybridPlusNative;
import com.nokia.maps.m;

/**
 * Abstract base for view objects backed by a {@link ViewObjectImpl}.
 */
@HybridPlusNative
public abstract class ViewObject {
    // Registers an accessor that lets the implementation side reach the backing impl.
    static {
        // Installs the accessor once, when this class is first loaded, before any instance exists.
        ViewObjectImpl.a(new m() {
            public ViewObjectImpl getImpl(ViewObject viewObject) {
                return viewObject.impl;
            }

            @Override
            public Object get(Object o) {
                return getImpl((ViewObject) o);
            }
        });
    }
    private ViewObjectImpl impl;
    protected ViewObject(ViewObjectImpl viewObjectImpl) {
        impl = viewObjectImpl;
    }


    @Override
    @HybridPlus
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // isInstance also rejects null, so equals(null) returns false; different subclasses
        // holding equal impls compare equal.
        if (!ViewObject.class.isInstance(obj))
            return false;
        ViewObject other = (ViewObject) obj;
        return impl.equals(other.impl);
    }

    /**
     * Get the base type of this object.
     *
     * @return type of base object
     */
    @HybridPlus
    public Type getBaseType() { return impl.n(); }

    @Override
    @HybridPlus
    public int hashCode() {
        // Depends only on impl, matching equals; the constant offset does not affect which objects
        // collide.
        return impl.hashCode() + 31;
    }

    /**
     * Base type of a view object.
     */
    @HybridPlus
    public enum Type {
        USER_OBJECT,
        PROXY_OBJECT,
        UNKNOWN_OBJECT
    }

}
