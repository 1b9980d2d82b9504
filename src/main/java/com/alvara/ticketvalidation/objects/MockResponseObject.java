/*
 * Pairs a response body string with a numeric response code.
 */
package com.alvara.ticketvalidation.objects;

public class MockResponseObject {
    public String response;
    public int responseCode;

    /**
     * Renders as MockResponseObject {response='…', responseCode=…}, with the body in quotes. A
     * null body shows as null.
     */
    @Override
    public String toString() {
        return "MockResponseObject {" +
                "response='" + response + '\'' +
                ", responseCode=" + responseCode +
                '}';
    }
}
