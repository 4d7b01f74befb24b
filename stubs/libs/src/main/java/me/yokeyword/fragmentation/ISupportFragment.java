// Replacement for the Fragmentation library (not served): the launch mode the app passes to start.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    /** An existing instance of the started class is brought back to the top instead of a new one. */
    int SINGLETASK = 2;
}
