// Stand-in for the CC component-call library (com.billy.cc), written for this project.
// Only the members this app uses are provided.
package com.billy.cc.core.component;

/** A component registered at run time (e.g. by a screen) rather than at application start. */
public interface IDynamicComponent extends IComponent {
}
