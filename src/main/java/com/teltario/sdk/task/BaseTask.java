/*
 * Contract for a unit of work that begins when start is called.
 */
package com.teltario.sdk.task;

public interface BaseTask {

    public void start();

}
