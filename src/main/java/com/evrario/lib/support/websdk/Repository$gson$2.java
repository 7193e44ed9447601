/*
 * Factory that Repository's gson delegate calls to build its Gson. It takes no input and returns a
 * new default-configured Gson on every invoke.
 */
package com.evrario.lib.support.websdk;

import com.google.gson.Gson;

import g.i_2;
import g.z.c.a;
import g.z.d.o;

@i_2
final class Repository$gson$2 extends o<Gson> implements a<Gson> {
    public static final Repository$gson$2 INSTANCE = new Repository$gson$2();

    Repository$gson$2() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new Gson();
    }
}
