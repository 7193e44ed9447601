package com.evrario.extmse.driver;

/** The build's constants (a Gradle build generates this class; the Maven build keeps it here). */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
