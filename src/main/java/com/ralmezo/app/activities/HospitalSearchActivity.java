/*
 * Declares an empty class with no fields or methods.
 */
package com.ralmezo.app.activities;

public class HospitalSearchActivity {
}
