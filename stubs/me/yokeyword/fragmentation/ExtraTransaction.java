// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from the app's callers.
// BaseFragment hands this type out through extraTransaction; no caller uses any of its members.
package me.yokeyword.fragmentation;

public class ExtraTransaction {
}
