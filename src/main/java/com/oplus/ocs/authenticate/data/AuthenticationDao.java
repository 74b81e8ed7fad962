/*
 * Declares lookup of one authentication record by uid and capability name, and insertion of a
 * record.
 */
package com.oplus.ocs.authenticate.data;

public interface AuthenticationDao {

    AuthenticationEntity queryAuthentication(int uid, String capabilityName);

    void insertAuthentication(AuthenticationEntity authenticationEntity);
}
