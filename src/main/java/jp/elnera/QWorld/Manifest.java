/*
 * Holds the app's custom map-receive permission name as a constant.
 */
package jp.elnera.QWorld;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="jp.elnera.QWorld.permission.MAPS_RECEIVE";
    }
}
