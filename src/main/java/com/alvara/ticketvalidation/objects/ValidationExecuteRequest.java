/*
 * Immutable request that names an identification, its numeric type and the id of the action to
 * run.
 */
package com.alvara.ticketvalidation.objects;

public class ValidationExecuteRequest {
    final String identification;
    final int identificationType;
    final String actionId;

    public String getIdentification() {
        return identification;
    }

    public int getIdentificationType() {
        return identificationType;
    }

    public String getActionId() {
        return actionId;
    }

    public ValidationExecuteRequest(String identification, int identificationType, String actionId) {
        this.identification = identification;
        this.identificationType = identificationType;
        this.actionId = actionId;
    }

}
