// Stand-in for the CC component-call library (com.billy.cc), written for this project.
// Only the members this app uses are provided.
package com.billy.cc.core.component;

/** Receives the result of an asynchronous call. */
public interface IComponentCallback {
    void onResult(CC cc, CCResult result);
}
