// Stands in for a Bugfender SDK exception type: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.g.b.a;

public class a extends Exception {
}
