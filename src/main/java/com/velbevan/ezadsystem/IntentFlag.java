/*
 * Pairs an Intent flag name with its bit value for AdDatabase.parseFlags.
 */
package com.velbevan.ezadsystem;

final class IntentFlag {
	String name;
	int value;
	
	IntentFlag(String name, int value) {
		this.name = name;
		this.value = value;
	}
}
