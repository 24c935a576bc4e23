// Stand-in for the CC component-call library (com.billy.cc), written for this project.
// Only the members this app uses are provided.
package com.billy.cc.core.component;

/**
 * A component reachable by name. {@link #onCall} returns true when the result will be
 * sent later via {@link CC#sendCCResult}, false when it has already been sent.
 */
public interface IComponent {
    String getName();

    boolean onCall(CC cc);
}
