/*
 * Stand-in for Cloud Functions for Firebase's HttpsCallableResult (the functions SDK is not served
 * on Maven Central): the answer of a callable function. The app reads nothing from it.
 */
package com.google.firebase.functions;

public class HttpsCallableResult {
    HttpsCallableResult() {
    }
}
