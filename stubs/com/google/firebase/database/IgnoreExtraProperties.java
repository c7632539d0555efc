/*
 * Stand-in for Firebase Realtime Database's @IgnoreExtraProperties (the database SDK is not
 * served on Maven Central): marks a record class whose unknown keys are skipped when read.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
