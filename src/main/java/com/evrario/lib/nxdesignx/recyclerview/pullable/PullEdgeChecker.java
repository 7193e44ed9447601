/*
 * Reports whether content may currently be pulled down or pulled up.
 */
package com.evrario.lib.nxdesignx.recyclerview.pullable;

public interface PullEdgeChecker {

    boolean canPullDown();

    boolean canPullUp();

}
