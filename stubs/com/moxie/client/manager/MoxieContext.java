// Stand-in for the Moxie import service's task context (com.moxie.client.manager.MoxieContext),
// handed to the callbacks; the callers use none of its members.
package com.moxie.client.manager;

public class MoxieContext {
    MoxieContext() {
    }
}
