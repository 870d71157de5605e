// Stand-in for the Facebook SDK's LoginResult (sign-in can't be had here).
package com.facebook.login;

/**
 * Empty, whereas the SDK's LoginResult holds the access token and the granted and declined
 * permissions.
 */
public class LoginResult {
}
