/*
 * Request body that names a client by id and name, always with the single role "IPRecode".
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

public class ClientRequest {

    @SerializedName("name")
    final String Name;
    @SerializedName("id")
    final String Id;
    @SerializedName("roles")
    final String[] Roles;

    /**
     * Takes id before name, the reverse of the field order.
     */
    public ClientRequest(String id, String name) {
        Name = name;
        Id = id;
        Roles = new String[]{"IPRecode"};
    }
}
