/* Stand-in for the store SDK's signed-in user. */
package com.beltetor.sdk;

public class User {
}
