/*
 * Saves and loads arbitrary objects under string keys by converting them to and from JSON with
 * Gson and passing the text to a key-value store. The Gson instance and the store come from
 * delegate fields built from the Repository$gson$2 and Repository$sharedPreference$2 factories.
 * Calling write and then read with the same key and a matching class gives the object back.
 */
package com.evrario.lib.support.websdk;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import e.g.b.c.d.a;

import g.e_2;
import g.f_2;
import g.i_2;
import g.z.d.n;
import g.z.d.o;

@i_2
public final class Repository {
    public static final Repository INSTANCE = new Repository();
    private static final e_2 sharedPreference$delegate = f_2.a(Repository$sharedPreference$2.INSTANCE);
    private static final e_2 gson$delegate = f_2.a(Repository$gson$2.INSTANCE);

    private final Gson getGson() {
        return (Gson) gson$delegate.getValue();
    }

    private final a getSharedPreference() {
        return (a) sharedPreference$delegate.getValue();
    }

    private Repository() {
    }

    /**
     * Only JsonSyntaxException is caught. In that case the error is logged and null is returned,
     * so callers cannot tell unreadable data apart from a null result.
     */
    public final <T> T read(String str, Class<T> clazz) {
        n.d(str, "key");
        n.d(clazz, "clazz");
        a sharedPreference = getSharedPreference();
        Object obj = null;
        String value = a.a(sharedPreference, str, null, 2, null);
        try {
            obj = getGson().fromJson(value, clazz);
        } catch (JsonSyntaxException e2) {
            e2.printStackTrace();
            Log.e("Repository read error", String.valueOf(e2.getMessage()));
        }
        return (T) obj;
    }

    /**
     * The value is serialized by Gson before it is stored, so write("k", 5) stores the text 5 and
     * writing a String stores it with JSON quotes. read must be given a class that can parse that
     * text.
     */
    public final <T> void write(String str, T t) {
        n.d(str, "key");
        String json = getGson().toJson(t);
        getSharedPreference().b(str, json);
    }

    /*
     * Factory that Repository's gson delegate calls to build its Gson. It takes no input and returns a
     * new default-configured Gson on every invoke.
     */
    @i_2
    static final class Repository$gson$2 extends o<Gson> implements g.z.c.a<Gson> {
        public static final Repository$gson$2 INSTANCE = new Repository$gson$2();

        Repository$gson$2() {
            super(0);
        }

        @Override
        public final Gson invoke() {
            return new Gson();
        }
    }

    /*
     * Factory that Repository's sharedPreference delegate calls to build its storage object. Every
     * invoke constructs a new instance using the name lib_websdk.
     */
    @i_2
    static final class Repository$sharedPreference$2 extends o<a> implements g.z.c.a<a> {
        public static final Repository$sharedPreference$2 INSTANCE = new Repository$sharedPreference$2();

        Repository$sharedPreference$2() {
            super(0);
        }

        @Override
        public final a invoke() {
            return new a(null, "lib_websdk", 1, null);
        }
    }
}
