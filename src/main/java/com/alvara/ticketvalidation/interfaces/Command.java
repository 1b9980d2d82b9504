/*
 * Single-method action object; execute runs it with no arguments and no result.
 */
package com.alvara.ticketvalidation.interfaces;

public interface Command {
    public void execute();
}
