/*
 * An empty final class that declares no constants or methods.
 */
package com.brisario.faceauth.view;

public final class FaceAuthViewConstants {
}
