/*
 * Stands in for Facebook Audience Network's AdError. The stand-in's loads never fail, so none is
 * ever made.
 */
package com.facebook.ads;

public class AdError {
}
