/*
 * An empty class with no fields or methods.
 */
package com.renberio.symasdcard;

public class SdPhotoInfo {
}
