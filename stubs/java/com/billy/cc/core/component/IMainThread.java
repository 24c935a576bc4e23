// Stand-in for the CC component-call library (com.billy.cc), written for this project.
// Only the members this app uses are provided.
package com.billy.cc.core.component;

/** Implemented by components that want some actions to run on the Android main thread. */
public interface IMainThread {
    /** TRUE: run onCall on the main thread; null or FALSE: no preference. */
    Boolean shouldActionRunOnMainThread(String actionName, CC cc);
}
