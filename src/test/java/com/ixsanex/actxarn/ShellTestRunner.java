/*
 * Makes Robolectric read its build-system properties, which name the manifest and resources to
 * use, from shell_config.properties beside this class. Tests under this runner therefore start the
 * shell's application.
 */
package com.ixsanex.actxarn;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Runs a test as Android starts the React Native shell: from the shell's own manifest and
 * resources (src/shell/AndroidManifest.xml and target/shell.ap_, named in shell_config.properties),
 * so its application is the shell's MainApplication. The part of React Native that needs its
 * native libraries is done in Java by the test's {@code @Config} (see ShellStartTest): the
 * shadows ShadowSoLoader, ShadowArguments, ShadowCatalystInstance and ShadowYogaNative, with
 * React Native's soloader, bridge, jscexecutor and yoga packages instrumented.
 */
public class ShellTestRunner extends RobolectricTestRunner {

    public ShellTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        // The name resolves relative to this class's package, so the file sits beside the class on
        // the test class path.
        try (InputStream in = ShellTestRunner.class.getResourceAsStream("shell_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A read failure stops the runner at setup instead of letting it go on with an empty
            // set of properties.
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
