/*
 * Declares no methods; UserManager implements it as its service type.
 */
package com.norsato.zuoche.user;

public interface UserService {
}
