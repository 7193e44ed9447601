// Stand-in for a Play Core internal class, written from the app's caller (app/broadcast/ListenerRegistry), which only holds it.
package com.google.android.play.core.internal;

public class a_2 {
}
