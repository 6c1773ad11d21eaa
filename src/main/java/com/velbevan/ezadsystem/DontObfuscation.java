package com.velbevan.ezadsystem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that keeps its name in a shrunk build.
 */
@Retention(RetentionPolicy.CLASS)
@interface DontObfuscation {
}
