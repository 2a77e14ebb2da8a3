// Stands in for a Bugfender SDK exception type: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.b.b;

public class c extends Exception {
}
