/*
 * Factory that Repository's sharedPreference delegate calls to build its storage object. Every
 * invoke constructs a new instance using the name lib_websdk.
 */
package com.evrario.lib.support.websdk;

import e.g.b.c.d.a;

import g.i_2;
import g.z.d.o;

@i_2
final class Repository$sharedPreference$2 extends o<a> implements g.z.c.a<a> {
    public static final Repository$sharedPreference$2 INSTANCE = new Repository$sharedPreference$2();

    Repository$sharedPreference$2() {
        super(0);
    }

    @Override
    public final a invoke() {
        return new a(null, "lib_websdk", 1, null);
    }
}
