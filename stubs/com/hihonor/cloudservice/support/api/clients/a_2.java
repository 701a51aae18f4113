// Stand-in for the Honor cloud-service SDK: the base of its API clients (obfuscated name); answers as a phone without the
// Honor services (the client's connection is never available).
package com.hihonor.cloudservice.support.api.clients;

public abstract class a_2 {

    /** The client's connection to the Honor services. */
    public a_2 a() {
        return this;
    }

    /** Whether the services answer: never, here. */
    public boolean f() {
        return false;
    }
}
